/*
 * Keeps one shared MediaPlayer for background music behind a lazily created singleton. setRes
 * releases any earlier player, then builds and prepares a new one from a URI on the calling
 * thread. play, pause and stop do nothing unless that preparation succeeded. The play/stop status
 * is a static field that the completion listener, close and outside callers update; play, pause
 * and stop leave it alone. destroy closes the instance and drops it, so the next getIns builds a
 * fresh manager with no player.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;

import java.io.FileInputStream;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookBgmManager {
	private final String TAG = "EBookBgmManager";

	private MediaPlayer mMediaPlayer;
	private static EBookBgmManager mIns;

	/**
	 * Set by setRes even when preparation fails, and cleared by close.
	 */
	private String mUrl;
	/**
	 * Static and readable without an instance, and it starts as STOP; callers set PLAY themselves
	 * because play() does not change it.
	 */
	private static AudioStatus mAudioStatus = AudioStatus.STOP;

	public static AudioStatus getAudioStatus() {
		return mAudioStatus;
	}

	public static void setAudioStatus(AudioStatus mAudioStatus) {
		EBookBgmManager.mAudioStatus = mAudioStatus;
	}

	/**
	 * True only once setPrepare has succeeded for the current player; play, pause and stop check
	 * it before touching the player.
	 */
	private boolean mIsSet;
	
	FileInputStream mFileStream;


	/**
	 * Status is set to STOP at every end of track. The track is replayed through stop() then
	 * play() only when EBookDataViewer reports isCurBgmRepeat.
	 */
	private OnCompletionListener mOnCompleteListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			EBookUtil.LogI(TAG, "OnCompletionListener");
			setAudioStatus(AudioStatus.STOP);
			if(EBookDataViewer.getIns().isCurBgmRepeat()) {
				EBookUtil.LogI(TAG, "refeat bgm!!!");
				stop(); 
				play();
				setAudioStatus(AudioStatus.PLAY);
			}
		}
	};
	
	public enum AudioStatus {
		PLAY,STOP
	}
	
	private EBookBgmManager() {
		
	}
	
	/**
	 * Sets the URI source, the music stream and the completion listener, then blocks in prepare().
	 * Any exception is logged and gives false, and the player is left unprepared but not released.
	 */
	private boolean setPrepare(Context cx, String url) {
		try {
			Uri urlParsed = Uri.parse(url);
			mMediaPlayer.setDataSource(cx, urlParsed);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(mOnCompleteListener);

			mMediaPlayer.prepare();
			return true;
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error setPrepare : " + e.getMessage());
			return false;
		}
	}

	public boolean isSet() {
		return mIsSet;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * close() runs first, so the previous player is stopped and released and the status is reset
	 * to STOP before the new player is made.
	 */
	public void setRes(Context cx, String url) {
		close();
		mIsSet = false;
		// Assigned after close(), because close() sets mUrl to null.
		mUrl = url;
		mMediaPlayer = new MediaPlayer();
		mIsSet = setPrepare(cx, url);
	}

	public void play() {
		if (mMediaPlayer == null || !mIsSet) {
			return;
		}
		if (!mMediaPlayer.isPlaying()) {
			EBookUtil.LogI(TAG, "start");
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer == null || !mIsSet) {
			return;
		}
		if (mMediaPlayer.isPlaying()) {
			EBookUtil.LogI(TAG, "pause");
			mMediaPlayer.pause();
		}
	}
	
	public void stop() {
		if (mMediaPlayer == null || !mIsSet) {
			return;
		}
		// Acts only while playing. When a track has ended, isPlaying is false, so the repeat path
		// in the completion listener goes straight to play() with the player still completed, and
		// start() plays the track again from the beginning.
		if (mMediaPlayer.isPlaying()) {
			EBookUtil.LogI(TAG, "stop");
			mMediaPlayer.stop();
		}
	}

	/**
	 * Each step checks for null first, so calling close twice, or before any setRes, does nothing
	 * harmful. mIsSet is cleared last.
	 */
	public void close() {
		mAudioStatus = AudioStatus.STOP;
		mUrl = null;
		if (mFileStream != null) {
			try {
				mFileStream.close();
			} catch (Exception e) {
			}
			mFileStream = null;
		}
		if (mMediaPlayer != null) {
			EBookUtil.LogI(TAG, "close");
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		mIsSet = false;
	}

	/**
	 * The instance is created on the first call and reused until destroy.
	 */
	public static EBookBgmManager getIns() {
		if(mIns == null) {
			mIns = new EBookBgmManager();
		}
		return mIns;
	}
	
	/**
	 * Closes the current player if there is an instance, then drops the instance.
	 */
	public static void destroy() {
		if(mIns != null) {
			mIns.close();
		}
		mIns = null;
	}

}

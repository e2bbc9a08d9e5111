/*
 * Keeps one shared MediaPlayer that plays one clip at a time, using a copy in the current audio
 * directory when one exists and streaming the URL otherwise. setRes closes any previous player,
 * builds a new one and prepares it at once; play, pause and stop act only when that preparation
 * succeeded. When a clip ends, the static status becomes STOP and the attached ViewTouchImage gets
 * MSG_AUDIO_CHANGE. The status is static and close resets it. destroy closes the instance and
 * drops it, so the next getIns builds a fresh one.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * EBookオーディオ
 */
public class EBookAudioManager {
	
	private final String TAG = "EBookAudioManager";
	private boolean mIsSet = false;
	private String mUrl;
	/**
	 * Shared status, reset to STOP by close and on completion; other values arrive only through
	 * setAudioStatus.
	 */
	private static AudioStatus mAudioStatus = AudioStatus.STOP; 
	
	public enum AudioStatus{
		FIRST_PLAY, SECOND_PLAY, STOP
	}
	
	private EBookAudioManager() {
		
	}
	
	private MediaPlayer mMediaPlayer;
	
	ViewTouchImage mImage;
	
	private Context mContext;
	
	public static AudioStatus getAudioStatus()
	{
		return mAudioStatus;
	}
	
	public static void setAudioStatus(AudioStatus s)
	{
		mAudioStatus = s;
	}
	
	private MediaPlayer.OnCompletionListener mOnCompleteListener = new MediaPlayer.OnCompletionListener(){

		@Override
		public void onCompletion(MediaPlayer mp) {
			EBookUtil.LogI(TAG, "OnCompletionListener");
			setAudioStatus(AudioStatus.STOP);
			if(mImage != null) {
				mImage.getImgHandler().sendEmptyMessage(ViewTouchImage.MSG_AUDIO_CHANGE);
			}
		}
		
	};
	
	private boolean setPrepare(Context c, String url)
	{
		try {	
			int idx = url.lastIndexOf("/");
			String name;
			if(idx > -1) {
				name = url.substring(idx);
			}else {
				EBookUtil.LogE(TAG, "set audio prepare error bad url ");
				return false;
			}
			// ローカルに保存済みならファイルから、なければURLから再生
			File f = new File(EBookTask.getCurrentAudioDir(), name);
			if(f.exists()) {
				// Kept in a field because the player reads through its descriptor; close() closes
				// it.
				mFileStream = new FileInputStream(f);
				mMediaPlayer.setDataSource(mFileStream.getFD());
				mMediaPlayer.setOnCompletionListener(mOnCompleteListener);
				// prepare is synchronous, so setRes returns only after the clip is ready or
				// preparation fails.
				mMediaPlayer.prepare();
				return true;
			}else {
				Uri uri = Uri.parse(url);
				mMediaPlayer.setDataSource(c, uri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnCompletionListener(mOnCompleteListener);
				mMediaPlayer.prepare();
				return true;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error setPrepare : " + e.getMessage());
			return false;
		}
	}
	
	public boolean isSet()
	{
		return mIsSet;
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	FileInputStream mFileStream;
	public void setRes(Context c, String url, ViewTouchImage img)
	{
		// Releases the previous player and file stream and resets the status before anything new
		// is built.
		close();
		mIsSet = false;
		mContext = c;
		mImage =img;
		mUrl = url;
		mMediaPlayer = new MediaPlayer();
		// False when preparation failed, which turns play, pause and stop into no-ops.
		mIsSet = setPrepare(c, url);
	}
	
	public void play()
	{
		if(mMediaPlayer != null && mIsSet == true) {
			if(!mMediaPlayer.isPlaying()) {
				EBookUtil.LogI(TAG, "start");
				mMediaPlayer.start();
			}
		}
	}
	
	public void pause()
	{
		if(mMediaPlayer != null && mIsSet == true) {
			if(mMediaPlayer.isPlaying()) {
				EBookUtil.LogI(TAG, "pause");
				mMediaPlayer.pause();
			}
		}
	}
	
	public void stop()
	{
		if(mMediaPlayer != null && mIsSet == true) {
			if(mMediaPlayer.isPlaying()) {
				EBookUtil.LogI(TAG, "stop");
				mMediaPlayer.stop();
			}
		}
	}

	public void close()
	{
		mAudioStatus = AudioStatus.STOP;
		mUrl = null;
		if(mFileStream != null) {
			try {
				mFileStream.close();
			} catch(Exception e) {}
			mFileStream = null;
		}
		if(mMediaPlayer != null) {
			EBookUtil.LogI(TAG, "close");
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// Set to null afterwards so the control methods skip it until setRes runs again.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsSet = false;
	}
	
	private static EBookAudioManager mIns;
	
	static public EBookAudioManager getIns() {
		if(mIns == null) {
			mIns = new EBookAudioManager();
		}
		return mIns;
	}
	
	/**
	 * Closes before clearing the reference, so the player and file stream are released too.
	 */
	static public void destroy() {
		if(mIns !=null) {
			mIns.close();
		}
		mIns = null;
	}
}

package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Downloads one thumbnail on its own thread and passes it to EBookTask.getNextThumb(). EBookTask
 * keeps a single thread slot for these downloads.
 */
public class NextThumbRun implements Runnable, MultiTask{
	private final static String TAG = "NextThumbRun";
	
	/**
	 * These are static and shared by all instances. They describe the instance that last began,
	 * until it finishes or is interrupted.
	 */
	private static boolean mIsGetting;	// サムネイル取得中か
	private static int mGettingIdx = -1;	// サムネイル取得中のIndex
	
	int mIdx;
	
	private boolean mIsInterrupt = false;
	
	/**
	 * Registers itself at construction. Removal happens only in run()'s finally, so an instance
	 * that never runs stays in the list.
	 */
	public NextThumbRun(int _idx){
		
		mIdx =_idx;
		
		// マルチに登録
		EBookDataViewer.getMultiList().add(this);
	}
	
	/**
	 * サムネイル取得
	 */
	@Override
	public void run() {
		Bitmap thumb = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		BitmapFactory.Options opt = null;
		try{
			opt = EBookDataViewer.getIns().getBitmapOptPort();
			// Webから読込む
			String thumbnailUrl;		
			// In offline mode the agent thumbnail URL is used instead of the normal one.
			if(EBookDataViewer.isOffline()){
				thumbnailUrl = EBookDataViewer.getIns().getCurrentAgentThumbnailUrl(mIdx);		// サムネイルURLを取得
			} else {
				thumbnailUrl = EBookDataViewer.getIns().getCurrentThumbnailUrl(mIdx);		// サムネイルURLを取得
			}
			conn = EBookDataViewer.getIns().makeConnection(thumbnailUrl, "POST");
			EBookUtil.LogI(TAG, "NEXTTHUMB getThumbNail img url : " + thumbnailUrl);
			if(conn != null){
				// The interrupt flag is checked only once, before connect. Setting it after this
				// point does not stop the download.
				if(mIsInterrupt){	// キャンセルされたらreturn
					return;
				}
				conn.connect();
				int result = conn.getResponseCode();
				if(result == HttpURLConnection.HTTP_OK){
					is = conn.getInputStream();
					thumb = BitmapFactory.decodeStream(is, null, opt);
					is.close();
					conn.disconnect();
					EBookUtil.LogI(TAG, "NEXTTHUMB getThumbNail success " + mIdx);
				} else {
					EBookUtil.LogE(TAG, "NEXTTHUMB getThumbNail img " + mIdx + " error : ");
				}
			} else {				
				EBookUtil.LogE(TAG, "NEXTTHUMB getThumbNail num " + mIdx + " conn is null ");
			}
		} catch(Exception e){
			EBookUtil.LogE(TAG, "NEXTTHUMB error get thumb " + e.getMessage());
		} finally{
			try{
				if(conn != null){
					conn.disconnect();
				}
			}catch(Exception e){
				
			}
			try{
				if(thumb != null){
					// Only a decoded bitmap is stored. A failed or non-200 response leaves the
					// previous entry untouched.
					EBookTask.getNextThumb().setNext(mIdx, thumb);
				}
			}catch(Exception e){
				
			}
			try{
				// Each cleanup step has its own try, so a failure while storing the bitmap cannot
				// skip resetting the flags. Only the thread that began last resets them; an older,
				// interrupted one leaves them to the newer download.
				if(EBookTask.getNextThumbTh() == Thread.currentThread()){
					mIsGetting = false;
					mGettingIdx = -1;
				}
				EBookDataViewer.getMultiList().remove(this);
			}catch(Exception e){
				
			}
			EBookUtil.LogI(TAG, "NEXTTHUMB run() finally set getting false");
		}
	}
	
	/*
	 * サムネイル取得開始
	 */
	public void begin(){
		// Interrupts and drops any earlier thread before this one is registered.
		close();
		mIsGetting = true;
		mGettingIdx = mIdx;
		mIsInterrupt = false;
		EBookUtil.LogI(TAG, "NEXTTHUMB begin() set getting true");
		// The thread is stored before it starts so that the next begin() can find it through
		// close().
		EBookTask.setNextThumbTh(new Thread(this));
		EBookTask.getNextThumbTh().start();
	}
	
	/*
	 * サムネイル取得終了
	 */
	private void close(){
		if(EBookTask.getNextThumbTh() != null){
			EBookTask.getNextThumbTh().interrupt();
			EBookTask.setNextThumbTh(null);
		}
		mIsGetting = false;
		mGettingIdx = -1;
		EBookUtil.LogI(TAG, "NEXTTHUMB close() set getting false");

	}

	/**
	 * サムネイル取得中か
	 */
	public static boolean isGetting(){
		return mIsGetting;
	}
	
	public static int getGettingIdx(){
		return mGettingIdx;
	}
	
	@Override
	public void setInterrupt(){
		// Only sets flags. The running thread is not interrupted here.
		mIsInterrupt = true;
		mIsGetting = false;
		mGettingIdx = -1;
	}
}

/*
 * Routes a book-open request to the right viewer screen. onCreate reads the book code, type and
 * start page from the launching Intent. It picks a viewer mode from the shared book list and sets
 * it on EBookTask, then posts message 5001 to mHandler after 1.5 seconds. The handler either opens
 * EPubViewer for an EPUB or runs a JsonTask whose reply (stream, download or fail) opens the image
 * viewer and clears the shared data. Returning from EPubViewer schedules a package restart and a
 * return to the library top screen, unless MSG_CHECK_VIEWER has already forced this screen to
 * finish.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookBridgeSingle extends EBookBaseActivity{
	
	final String TAG = "EBookBridgeSingle";
	/**
	 * Holds the message code (stream or download) passed to the JsonTask, so a later failure retry
	 * knows which kind of viewer launch to repeat.
	 */
	int mViewerType;
	/**
	 * True when the launching Intent asked for the downloaded copy rather than streaming; defaults
	 * to false when the extra is absent.
	 */
	boolean mIsDown;
	
	public static final String EXTRA_URL_SCHEME_PAGE = "url_page";
	boolean mIsEpub = false;
	/**
	 * Set only by MSG_CHECK_VIEWER when the viewer is no longer running; it stops onActivityResult
	 * from scheduling the restart message 6002.
	 */
	private boolean mIsForceFinish = false;
	
	/**
	 * Request code for the EPubViewer launch; onActivityResult acts only on this code.
	 */
	static final int REQUEST_CODE_FROM_BRIDGE = 10001;
	
	private final int MSG_CHECK_VIEWER = 9009;
	
	private String mCode;
	
	/**
	 * Page to open in the viewer, forwarded unchanged to every viewer Intent; 1 when the Intent
	 * carries no page extra.
	 */
	int mSchemePage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBookUtil.LogI(TAG,"onCreate()");
		setContentView(R.layout.act_bridge);
		
		Intent intent = this.getIntent();
		mSchemePage = intent.getIntExtra(EXTRA_URL_SCHEME_PAGE, 1);
		
		mCode = intent.getStringExtra("bookcodekey");
		String bookType = intent.getStringExtra("bookType");
		if("EPUB".equals(bookType)){
			mIsEpub = true;
		}
		
		EBookTask.VIEWER_MODE viewMode = null;
		// May be null when the code is not in the book list; the try blocks below then catch the
		// resulting exception and fall back to defaults.
		HashMap<String,String> map = EBookData.getIns().getBookList().get(mCode);
		
		if(!mIsEpub){
			try{
				// Landscape books use LAND_1 when landpagecount is "1" and LAND_2 otherwise (for
				// example "2"); any other islandhold value gives PORT.
				if(map.get(EBookData.BookListElement.islandhold.toString()).equals("Y")){
					if(map.get(EBookData.BookListElement.landpagecount.toString()).equals("1")){
						viewMode = EBookTask.VIEWER_MODE.LAND_1;
					}else{
						viewMode = EBookTask.VIEWER_MODE.LAND_2;
					}
				}else{
					viewMode = EBookTask.VIEWER_MODE.PORT;
				}
			}catch(Exception e){
				EBookUtil.LogE(TAG,"error view mode set " + e.getMessage());
			}
			
			if(viewMode == null){
				viewMode = EBookTask.VIEWER_MODE.PORT;
				try{
					// The stored mode is an ordinal into VIEWER_MODE.values(), so a stored "1"
					// picks the element at index 1; a non-numeric or out-of-range value throws and
					// leaves PORT.
					int mode = Integer.parseInt(EBookTask.getViewerMode(mCode));
					EBookTask.VIEWER_MODE modes[] = EBookTask.VIEWER_MODE.values();
					viewMode = modes[mode];
				}catch(Exception e){
					EBookUtil.LogE(TAG,"error get viewer mode " + e.getMessage());
					viewMode = EBookTask.VIEWER_MODE.PORT;
				}
			}
		}else{
			viewMode = EBookTask.VIEWER_MODE.PORT;
		}
		
		
		EBookTask.setViewerMode(viewMode);	
		
		// Reset first so that a missing map or per value leaves per-1 mode off rather than keeping
		// an earlier book's setting.
		EBookTask.setIsPer1Mode(false);
		try{
			if(map.get(EBookData.BookListElement.per.toString()).equals("1")){
				EBookTask.setIsPer1Mode(true);
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG,"per loading error : "+e.getMessage());
		}
		
		EBookDataViewer.getIns().setBitmapOptPort(1);
		EBookDataViewer.getIns().setBitmapOptLand(2);
		EBookDataViewer.getIns().setBitmapOptDown(1);

		mIsDown = intent.getBooleanExtra("libisdownkey", false);
		Message msg = Message.obtain();
		msg.what = 5001;
		msg.obj = mCode;
		// The book code travels in msg.obj and comes back as the code read in case 5001, 1.5
		// seconds later.
		mHandler.sendMessageDelayed(msg, 1500);
	}
	
	@Override
	protected void onResume() {
		EBookUtil.LogI(TAG, "onResume()");
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		EBookUtil.LogI(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		EBookUtil.LogI(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		EBookUtil.LogI(TAG, "onDestroy()");
		super.onDestroy();
		// Drops any pending 5001, 6002 or MSG_CHECK_VIEWER message so none of them runs against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		
		try{
			System.gc();
		}catch(Exception e){
			EBookUtil.LogE(TAG,"error destroy " + e.getMessage());
		}
	}
	
	/**
	 * Tears down the database manager and empties and nulls the EBookData singleton before
	 * finishing, so callers must read everything they need from the book list first.
	 */
	private void clearData(){
		EBookDBManager.destroy();
		
		if(EBookData.getIns() != null){
			EBookData.getIns().clearAllData();
			EBookData.setInsNull();
		}
		finish();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 5001:
				String code = (String)msg.obj;
				
				// The EPUB path keeps this activity alive and waits for a result, while the
				// image-viewer paths finish it through clearData.
				if(mIsEpub){
					try{
						// A book missing from the list, or a null or empty title, falls back to
						// EBookTask.getTitle.
						String title = EBookData.getIns().getBookList().get(code).get(EBookData.BookListElement.title.toString());
						if(title != null && !"".equals(title)){
							EPubTask.setCurrentTitle(title);
						}else{
							EPubTask.setCurrentTitle(EBookTask.getTitle(code));
						}
					}catch(Exception e){
						EPubTask.setCurrentTitle(EBookTask.getTitle(code));
					}

					EBookCommonData.finishEBookMain();

					EPubTask.checkDir(EBookBridgeSingle.this, code);

					Intent intent = new Intent(getApplicationContext(), EPubViewer.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra(EXTRA_URL_SCHEME_PAGE, mSchemePage); 

					// Books not in the book list get the not-log extra on the viewer Intent; the
					// same check appears on every viewer launch below.
					if(EBookData.getIns().getBookList().get(mCode) == null)
						intent.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);

					startActivityForResult(intent,REQUEST_CODE_FROM_BRIDGE);
				}else{
					if(mIsDown){
						// mViewerType records which branch nextProcessViewer takes when
						// MSG_PROCESS_VIEWER_FAIL arrives.
						new JsonTask(EBookBridgeSingle.this, mHandler, EBookDataViewer.MSG_PROCESS_VIEWER_DOWN).execute(new String[]{mCode});
						mViewerType = EBookDataViewer.MSG_PROCESS_VIEWER_DOWN;
					}else{
						new JsonTask(EBookBridgeSingle.this, mHandler, EBookDataViewer.MSG_PROCESS_VIEWER_STREAM).execute(new String[]{mCode});
						mViewerType = EBookDataViewer.MSG_PROCESS_VIEWER_STREAM;
					}
				}
				break;
			// Ends this screen without opening anything.
			case 6001:
				System.gc();
				finish();
				break;
			case 7001:
				EBookUtil.LogI(TAG, "success down");
				
				EBookTask.checkDir(EBookBridgeSingle.this, mCode);
				EBookDataViewer.setCurDownViewer(true);
				Intent intent = new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.putExtra(EXTRA_URL_SCHEME_PAGE, mSchemePage); 

				if(EBookData.getIns().getBookList().get(mCode) == null)
					intent.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
				
				startActivity(intent);
				
				clearData();
				System.gc();
				
				break;
			// Shows the download error and leaves the screen open until the user dismisses the
			// dialog.
			case 7002:
				showAlertDialog(R.string.msg_download_error);
				EBookUtil.LogI(TAG, "success fail");
				System.gc();
				break;
			case EBookDataViewer.MSG_PROCESS_VIEWER_STREAM:
				EBookTask.checkDir(EBookBridgeSingle.this, mCode);
				EBookTask.setStream(true);
				EBookTask.setPlusMode(true);
				EBookCommonData.finishEBookMain();
				
				System.gc();
				
				EBookUtil.LogI(TAG, "START VIEWER");
				
				EBookDataViewer.setCurDownViewer(false);
				
				Intent initStream = new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
				initStream.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				initStream.putExtra(EXTRA_URL_SCHEME_PAGE, mSchemePage); 

				if(EBookData.getIns().getBookList().get(mCode) == null)
					initStream.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
		        
				// clearData runs before startActivity here but after it in the download case; the
				// Intent is already fully built, so the order does not change its extras.
				clearData();
				
				startActivity(initStream);
				
				break;
			case EBookDataViewer.MSG_PROCESS_VIEWER_DOWN:
				EBookTask.setStream(false);
				EBookTask.setPlusMode(true);
				EBookCommonData.finishEBookMain();
				
				EBookUtil.LogI(TAG, "success down");
				
				EBookTask.checkDir(EBookBridgeSingle.this, mCode);
				EBookDataViewer.setCurDownViewer(true);
				Intent intentDownload = new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
				intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intentDownload.putExtra(EXTRA_URL_SCHEME_PAGE, mSchemePage); 

				if(EBookData.getIns().getBookList().get(mCode) == null)
					intentDownload.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);

				startActivity(intentDownload);
				
				clearData();
				System.gc();
				
				break;
			// Reached 1.5 seconds after EPubViewer returns: restarts the app package, then opens
			// EBookMainTop with CLEAR_TOP and finishes this screen.
			case 6002:
				
				android.app.ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
		        am.restartPackage(EBookBridgeSingle.this.getPackageName()); 
				
				EBookUtil.LogI(TAG, "start lib on MSG_MAIN_START");
				startLib();
				finish();
				
				break;
			case EBookDataViewer.MSG_PROCESS_VIEWER_FAIL:
	    		nextProcessViewer();
	    		break;
			case MSG_CHECK_VIEWER:
				// Polls every 300 ms while the viewer reports itself started; once it stops, this
				// screen finishes and marks the finish as forced.
				if(EBookDataViewer.isViewerStart()){
					mHandler.sendEmptyMessageDelayed(MSG_CHECK_VIEWER, 300);
				}else{
					mIsForceFinish = true;
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the library top screen; CLEAR_TOP lets an existing instance in the task be brought
	 * forward instead of stacking a new one.
	 */
	void startLib(){
		Intent intent = new Intent(EBookBridgeSingle.this,EBookMainTop.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Opens the viewer once the stream view has been processed.
	 */
	private void nextProcessViewer() {
		// Retries through processStreamView; when it returns false nothing is launched and this
		// screen stays open with no further message queued.
		if(mViewerType == EBookDataViewer.MSG_PROCESS_VIEWER_STREAM){
    		if(EBookDataViewer.getIns().processStreamView(EBookBridgeSingle.this, mCode)){
    			EBookTask.checkDir(EBookBridgeSingle.this, mCode);
    			EBookTask.setStream(true);
    			EBookTask.setPlusMode(true);
    			EBookCommonData.finishEBookMain();
			
    			System.gc();	
			
    			EBookUtil.LogI(TAG, "START VIEWER");
			
    			EBookDataViewer.setCurDownViewer(false);
    			
    			Intent initStream = new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
    			initStream.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			
    			initStream.putExtra(EXTRA_URL_SCHEME_PAGE, mSchemePage); 
    			
    			if(EBookData.getIns().getBookList().get(mCode) == null)
					initStream.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);

    			startActivity(initStream);
			
    			clearData();
    		}
    	}else{
    		// Any mViewerType other than stream, including the default 0, takes the download
    		// branch.
    		if(EBookDataViewer.getIns().processStreamView(EBookBridgeSingle.this, mCode)){
    			EBookTask.setStream(false);
    			EBookTask.setPlusMode(true);
    			EBookCommonData.finishEBookMain();
    			
    			EBookUtil.LogI(TAG, "success down");
    			
    			EBookTask.checkDir(EBookBridgeSingle.this, mCode);
    			EBookDataViewer.setCurDownViewer(true);
    			Intent intentDownload = new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
    			intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    			intentDownload.putExtra(EXTRA_URL_SCHEME_PAGE, mSchemePage); 

    			if(EBookData.getIns().getBookList().get(mCode) == null)
					intentDownload.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
    			
    			startActivity(intentDownload);
    			
    			clearData();
    			System.gc();
    		}
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EBookUtil.LogI(TAG, "onActivityResult "+requestCode+" result "+resultCode);
		switch(requestCode){
		case REQUEST_CODE_FROM_BRIDGE:
			// A forced finish means the viewer was already gone, so no restart is scheduled.
			if(!mIsForceFinish)
				mHandler.sendEmptyMessageDelayed(6002, 1500);
			break;
		}
	}
	
	public void showAlertDialog(int id){
		new AlertDialog.Builder(this).setCancelable(false).
					setMessage(id).
					setNegativeButton(R.string.yes, null).show();
	}

	/**
	 * Deletes the app cache directory, including the directory itself, and ignores any exception.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, returning false and
	 * leaving the rest in place; for cache/a/b.txt it removes b.txt, then a, then cache. A plain
	 * file is just deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
}

/*
 * Starts a book after the library picks it, choosing and launching the right viewer. onCreate
 * works out the page orientation mode, the one-page mode and bitmap sample sizes from the book
 * list and stored memory data, then posts MSG_START_IMAGE_VIEWER after 1.5 seconds. The handler
 * opens an EPUB viewer directly, or runs a JsonTask whose reply message (stream or download)
 * launches EBookViewer for a result. When a viewer returns, MSG_MAIN_START restarts the library
 * top screen and closes the bridge. mIsForceFinish decides whether onDestroy relaunches the
 * library.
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
import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.BookListElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.EBookTask.VIEWER_MODE;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * EBook Viewer継続用ブリッジ
 * モード確認分岐
 * 通常->EBookViewer / EPub->EPubViewer
 */
public class EBookBridge extends EBookBaseActivity{
	
	final String TAG = "EBookBridge";
	
	/**
	 * Marks viewer launches, so onActivityResult reacts only to results from the viewers started
	 * here.
	 */
	static final int REQUEST_CODE_FROM_BRIDGE = 10001;
	private String mCode;
	/**
	 * Taken from the "libisdownkey" extra; picks the download path when true and the stream path
	 * when false.
	 */
	boolean mIsDown;
	boolean mIsEpub = false;
	/**
	 * Set at the moment a JsonTask starts, to the same message code that task was given;
	 * nextProcessViewer reads it to pick its branch.
	 */
	int mViewerType; 
	/**
	 * When true, onDestroy starts the library top screen again; finishFromTop clears it first so
	 * that no relaunch happens.
	 */
	private boolean mIsForceFinish = false;
	
	public static final String EXTRA_IS_FROM_BRIDGE = "isFromBridge";
	
	// handler
	private final int MSG_CHECK_VIEWER = 9009;
	private static final int MSG_START_IMAGE_VIEWER = 5001;
	private static final int MSG_FINISH = 6001;
	private static final int MSG_MAIN_START = 6002;
	private static final int EBOOK_BRIDGE_DOWNLOAD_SUCCESS = 7001;
	private static final int EBOOK_BRIDGE_DOWNLOAD_ERROR = 7002;
	/**
	 * These codes are handed to JsonTask as the reply message and also stored in mViewerType.
	 */
	private static final int EBOOK_BRIDGE_STREAM = 8001;
	private static final int EBOOK_BRIDGE_DOWNLOAD = 8002;
	private static final int EBOOK_BRIDGE_PROGRESS = 8003;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EBookUtil.LogI(TAG, "onCreate()");
		this.setContentView(R.layout.act_bridge);
		
		// Lets other screens reach this bridge through EBookCommonData; onDestroy sets it back to
		// null.
		EBookCommonData.setBridgeAct(this);
		
		mIsForceFinish = false;
		
		// 特異点
		if(EBookDataViewer.getIns() == null) {
			EBookUtil.LogE(TAG, "force finish()");
			mIsForceFinish = true;
			mHandler.sendEmptyMessage(MSG_CHECK_VIEWER);
			return;
		}

		Intent intent = getIntent();
		this.mCode = intent.getStringExtra("bookcodekey");
		
		String bookType = intent.getStringExtra("bookType");
		if("EPUB".equals(bookType)) {
			this.mIsEpub = true;
		}
		
		VIEWER_MODE mode = null;
		// info is null when the code is not in the book list; the info.get calls below then throw,
		// the catch leaves mode null, and the fallback that follows runs.
		HashMap<String,String> info = EBookData.getIns().getBookList().get(this.mCode);
		if(!this.mIsEpub) {
			// モード設定確認
			
			try {
				// islandhold "Y" with landpagecount "1" gives LAND_1, with any other count LAND_2;
				// any other islandhold value gives PORT.
				if(info.get(BookListElement.islandhold.toString()).equals("Y")) {
					if(info.get(BookListElement.landpagecount.toString()).equals("1")) {
						mode = VIEWER_MODE.LAND_1;
					} else {
						mode = VIEWER_MODE.LAND_2;
					}
				} else {
					mode = VIEWER_MODE.PORT;	
				}				
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error view mode set " + e.getMessage());
			}
			
			
			if(mode == null) {
				mode = VIEWER_MODE.PORT;
				try {
					// The stored value is used as an ordinal: "1" selects values()[1]. A value
					// that is not a number or is out of range ends in the catch, which sets PORT.
					int step = Integer.parseInt(EBookTask.getViewerMode(mCode));
					mode = EBookTask.VIEWER_MODE.values()[step];
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error get viewer mode " + e.getMessage());
					mode = VIEWER_MODE.PORT;
				}
			}		
		}else {
			// EPUBは縦固定
			mode = VIEWER_MODE.PORT;
		}
		// Stored globally, so whichever viewer is launched later uses this mode.
		EBookTask.setViewerMode(mode);
		
		// モード1ページ表示（DP用）設定
		EBookTask.setIsPer1Mode(false);
		// per equal to "1" turns on one-page mode; a missing book entry or key throws into the
		// catch and leaves the false set just above.
		try {
			if(info.get(BookListElement.per.toString()).equals("1")) {
				EBookTask.setIsPer1Mode(true);
			} 						
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "per loading error : " + e.getMessage());
		}

		
		EBookTask.checkMemIssue(this, mCode);
		// Defaults are 1 for portrait, 2 for landscape and 1 for download; the block below may
		// replace the first two.
		EBookDataViewer.getIns().setBitmapOptPort(1);
		EBookDataViewer.getIns().setBitmapOptLand(2);
		EBookDataViewer.getIns().setBitmapOptDown(1);
		//-------------- check memory issue 
		int memIssue = EBookDataViewer.getIns().getMemIssueCode();
		if(memIssue == EBookDataViewer.MEM_ISSUE_CODE_PORT_MIMG ||
				memIssue == EBookDataViewer.MEM_ISSUE_CODE_LAND_MIMG ||
				memIssue == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_DOWN ||
				memIssue == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_STREAM) {
			// -1 means no stored value and keeps the defaults; a stored 2 sets portrait to 2 and
			// landscape to 4.
			int sampleSize = EBookDBManager.getInstance(this).getMemIssueValueDB(mCode);
			if(sampleSize != -1) {
				EBookDataViewer.getIns().setBitmapOptPort(sampleSize);
				EBookDataViewer.getIns().setBitmapOptLand(sampleSize * 2);
				EBookUtil.LogI(TAG, "set bitmap option : " + sampleSize);
			}
		}
		//----------------------------------------------------------
		
		EBookDataViewer.getIns().setFromMyLibName(this, intent.getStringExtra("libnamekey"));
		
		mIsDown = intent.getBooleanExtra("libisdownkey", false);
		
		Message msg = Message.obtain();
		msg.what = MSG_START_IMAGE_VIEWER;
		msg.obj = mCode;
		
		// The 1.5-second delay comes before the viewer choice; msg.obj carries the book code to
		// the handler.
		mHandler.sendMessageDelayed(msg, 1500L);
		
		EBookDataViewer.getIns().setBridgeHandler(mHandler); // 本体の初期化待ちハンドラー
		// Cleared again, together with the handler, in onDestroy.
		EBookDataViewer.setBridgeStart(true);
	    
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
	
	/**
	 * Clearing the flag before finish stops onDestroy from starting the library a second time.
	 */
	public void finishFromTop() {
		mIsForceFinish = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		EBookUtil.LogI(TAG, "onDestroy()");
		super.onDestroy();
		// Drops pending delayed messages (viewer start, MSG_MAIN_START, MSG_CHECK_VIEWER) so none
		// of them runs after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);

		EBookCommonData.setBridgeAct(null);
		// In the force-finish path EBookDataViewer.getIns() is null, so setBridgeHandler throws
		// here and the catch logs it.
		try {
			EBookDataViewer.setBridgeStart(false);
			EBookDataViewer.getIns().setBridgeHandler(null);
			System.gc();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error destroy " + e.getMessage());
		}
		
		if(mIsForceFinish) {
			EBookUtil.LogI(TAG, "start lib on destory");
			startLib();
		}
	}
	
	/**
	 * CLEAR_TOP brings back an EBookMainTop already in the task and drops the screens above it.
	 */
	void startLib() {
		Intent intent = new Intent(this,EBookMainTop.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	/**
	 * 準備完了後の画面生成
	 */
	private void nextProcessViewer() {
		
		if(mViewerType == EBOOK_BRIDGE_STREAM) {
			// イメージ
			if(EBookDataViewer.getIns().processStreamView(this, this.mCode)) {
		    	EBookTask.checkDir(this, this.mCode);
		    	EBookTask.setStream(true);
		    	EBookTask.setPlusMode(true);
		    	
		    	EBookCommonData.finishEBookMain();
				
				System.gc();
				
		    	EBookUtil.LogI(TAG, "START VIEWER");
		    	EBookDataViewer.setCurDownViewer(false);
		    	
		    	// The viewer class comes from EBookViewer.getClassByViewerMode, called after the
		    	// mode was set in onCreate.
		    	Intent intent = new Intent(this.getApplicationContext(),EBookViewer.getClassByViewerMode());
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    
			    // Marks books missing from the book list with EXTRA_VIEWER_NOT_LOG.
			    if(EBookData.getIns().getBookList().get(mCode) == null) {
			    	intent.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
			    }		    
			    
			    this.startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
			}

		}else {
			// ダウンロード
			if(EBookDataViewer.getIns().processStreamView(this, this.mCode)) {
				EBookTask.setStream(false);
				EBookTask.setPlusMode(true);
				
				EBookCommonData.finishEBookMain();
				
				EBookUtil.LogI(TAG, "success down");
		    
		    	EBookTask.checkDir(this, this.mCode);
		    	EBookDataViewer.setCurDownViewer(true);
		    	
		    	Intent intent = new Intent(this.getApplicationContext(),EBookViewer.getClassByViewerMode());
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    if(EBookData.getIns().getBookList().get(mCode) == null) {
			    	intent.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
			    }
			  this.startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
			    
			    System.gc();
			}
		}
	}

	
	/**
	 * ブリッジハンドラー
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_IMAGE_VIEWER:
		    	String code = (String)msg.obj;
		    	// EPUB books skip JsonTask and open a viewer directly from here.
		    	if(mIsEpub) {
		    		if(EPubDataViewer.getIns() == null) {
		    			EPubDataViewer.initIns();
		    		}
		    		try {
		    			HashMap<String,String> info = EBookData.getIns().getBookList().get(code);
		    			String temptitle = info.get(BookListElement.title.toString());
		    			// An empty or missing title falls back to EBookTask.getTitle; a missing
		    			// book entry reaches the same fallback through the catch.
		    			if(temptitle == null || "".equals(temptitle)) {
		    				temptitle = EBookTask.getTitle(code);
		    				EPubTask.setCurrentTitle(temptitle);
		    			} else {
		    				EPubTask.setCurrentTitle(temptitle);
		    			}
		    			
		    		} catch (Exception e) {
		    			EPubTask.setCurrentTitle(EBookTask.getTitle(code));
		    		}
		    		
		    		EBookCommonData.finishEBookMain();
		    		
		    		EPubTask.checkDir(EBookBridge.this, code);
		    		if(EPubDBManager.getInstance(EBookBridge.this).isLand(mCode)) {
		    	    	// 横表示のみ
		    	    	EPubDataViewer.setScreenMode(10001);
		    	    } else {
		    	    	// その他はすべて縦
		    	    	EPubDataViewer.setScreenMode(10002);
		    	    }
		    		// Books that are not fixed-layout open in EPubViewer, and fixed-layout books
		    		// open in EPubImgViewer.
		    		if(!EPubDBManager.getInstance(EBookBridge.this).isFixedLay(mCode)) {
		    			Intent intent = new Intent(EBookBridge.this.getApplicationContext(),EPubViewer.class);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    		EBookBridge.this.startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
		    		}else {
		    			Intent intent = new Intent(EBookBridge.this.getApplicationContext(),EPubImgViewer.class);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    		EBookBridge.this.startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
		    		}		
				}else {
					if(mIsDown) {
						// Any message JsonTask posts to mHandler is handled only after this one
						// returns, so mViewerType is already set when the reply arrives.
						new JsonTask(EBookBridge.this, mHandler, EBOOK_BRIDGE_DOWNLOAD).execute(mCode);
						mViewerType = EBOOK_BRIDGE_DOWNLOAD;
					} else {
						new JsonTask(EBookBridge.this, mHandler, EBOOK_BRIDGE_STREAM).execute(mCode);
						mViewerType = EBOOK_BRIDGE_STREAM;	
					}
				}				
				break;
			// The same viewer launch as the stream branch of nextProcessViewer, but without the
			// processStreamView check.
			case EBOOK_BRIDGE_STREAM:
				
				EBookTask.checkDir(EBookBridge.this, mCode);
		    	EBookTask.setStream(true);
		    	EBookTask.setPlusMode(true);
		    	
		    	EBookCommonData.finishEBookMain();
				
				System.gc();
				
		    	EBookUtil.LogI(TAG, "START VIEWER");
		    	EBookDataViewer.setCurDownViewer(false);
		    	
		    	Intent intent = new Intent(EBookBridge.this.getApplicationContext(),EBookViewer.getClassByViewerMode());
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    
			    if(EBookData.getIns().getBookList().get(mCode) == null) {
			    	intent.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
			    }
			    
			    EBookBridge.this.startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
			    
				break;
				
			case EBOOK_BRIDGE_DOWNLOAD:
				
				EBookTask.setStream(false);
				EBookTask.setPlusMode(true);
				
				EBookCommonData.finishEBookMain();
				
				EBookUtil.LogI(TAG, "success down");
		    
		    	EBookTask.checkDir(EBookBridge.this, mCode);
		    	EBookDataViewer.setCurDownViewer(true);
		    	
		    	Intent intent2 = new Intent(EBookBridge.this.getApplicationContext(),EBookViewer.getClassByViewerMode());
			    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent2.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    if(EBookData.getIns().getBookList().get(mCode) == null) {
			    	intent2.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
			    }
			    EBookBridge.this.startActivityForResult(intent2, REQUEST_CODE_FROM_BRIDGE);
	
			    System.gc();
			    
				break;
			// Unlike EBOOK_BRIDGE_DOWNLOAD, this case does not set stream or plus mode and does
			// not finish the top screen.
			case EBOOK_BRIDGE_DOWNLOAD_SUCCESS:
				EBookUtil.LogI(TAG, "success down");
		    
		    	EBookTask.checkDir(EBookBridge.this, mCode);
		    	EBookDataViewer.setCurDownViewer(true);
		    	
		    	Intent intent3 = new Intent(EBookBridge.this.getApplicationContext(),EBookViewer.getClassByViewerMode());
			    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent3.putExtra(EXTRA_IS_FROM_BRIDGE, true);
			    if(EBookData.getIns().getBookList().get(mCode) == null) {
			    	intent3.putExtra(EBookDataViewer.EXTRA_VIEWER_NOT_LOG, true);
			    }
			    
			    EBookBridge.this.startActivityForResult(intent3, REQUEST_CODE_FROM_BRIDGE);
	
			    System.gc();
				break;
			case EBOOK_BRIDGE_DOWNLOAD_ERROR:
				// The bridge stays open behind the dialog; the button only dismisses it.
				showAlertDialog(R.string.msg_download_error);
				EBookUtil.LogI(TAG, "success fail");
				System.gc();
				break;
			case EBOOK_BRIDGE_PROGRESS:
				nextProcessViewer();
				break;
			case MSG_FINISH:
				System.gc();
				EBookBridge.this.finish();
				break;
			// Runs 1.5 seconds after a viewer returns. The bridge then relaunches the library and
			// finishes without the force flag, so onDestroy does not start the library again.
			case MSG_MAIN_START:
				// 初期化分岐
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            	am.restartPackage(getPackageName());
            	
				EBookUtil.LogI(TAG, "start lib on MSG_MAIN_START");
            	startLib();
            	EBookBridge.this.finish();
				break;
			case MSG_CHECK_VIEWER:
				// Checks again every 300 ms while a viewer is still being created.
				if(EBookDataViewer.isViewerStart()) {
					// まだ生成途中
					mHandler.sendEmptyMessageDelayed(MSG_CHECK_VIEWER, 300);
					return;
				}
				mIsForceFinish = true;
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	    super.onActivityResult(requestCode, resultCode, data);
	    EBookUtil.LogI(TAG, "onActivityResult " + requestCode + " result " + resultCode);
	    
	    switch(requestCode) {
	    case REQUEST_CODE_FROM_BRIDGE:
	    	// A forced finish is already in progress, so no library restart is queued.
	    	if(mIsForceFinish) {
	    		// 画面破棄の可能性あり
	    	}else {
	    		mHandler.sendEmptyMessageDelayed(MSG_MAIN_START, 1500L);	
	    	}
	    	break;
	    }
	    
    }
	
	
	/**
	 * Cannot be cancelled with Back; only the button closes it.
	 */
	public void showAlertDialog(int mess) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(false)
	    .setMessage(mess)
	    .setNegativeButton(R.string.yes, null)
	    .show();
    }
	
	
	
	// -------------------------------------------------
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
	 * Deletes depth-first, because a directory can be removed only once it is empty; it stops at
	 * the first failure and returns false, leaving the remaining entries. A plain file skips the
	 * loop and is deleted directly.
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
		// The directory is now empty so delete it
		return dir.delete();
	}

}

/*
 * Prepares viewer data for one content code on a background thread while a non-cancelable spinner
 * covers the screen, then tells the handler how it went. When the viewer singleton already exists
 * and the type is the stream type, doInBackground first sends a count hit. It then creates the
 * singleton if absent and returns processViewer(code). onPostExecute dismisses the dialog that
 * onPreExecute created and sends either the viewer type or MSG_PROCESS_VIEWER_FAIL.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class JsonTask extends AsyncTask<String, Integer, Boolean>{
	private String TAG = "JsonTask";
	private Context mContext;
	// 進捗ダイアログ
	private ProgressDialog mProgress;
	// メインハンドラ
	private Handler mHandler;
	// viewer表示タイプ
	private int mViewerType;

	
	/**
	 * _viewerType both decides whether a count hit is sent and becomes the message what sent on
	 * success.
	 */
	public JsonTask(Context _context, Handler _handler, int _viewerType){
		mContext = _context;
		mHandler = _handler;
		mViewerType = _viewerType;
	}
	
	
	//実行前に呼び出されるメソッド
	@Override
	protected void onPreExecute() {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPreExecute()");
		
		// 「通信中・・・ダイアログ」を出す
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		
		super.onPreExecute();
	}

	
	// 実行中に呼び出されるメソッド
	@Override
	protected Boolean doInBackground(String... _code) {
		// 裏スレッド
		// 今sviewerをダウンロードしたのだとマークを付ける
		if(EBookDataViewer.getIns() != null){
			// No hit is sent on the first run, while the singleton is still null. The return value
			// of connectServer is ignored, so a failed hit does not stop the viewer work that
			// follows.
			if(mViewerType == EBookDataViewer.MSG_PROCESS_VIEWER_STREAM){
				// タブレットか
				if(EBookDataViewer.isLargeScreen()){
					// hit(URL、端末種別とコードを指定)
					EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_tab" + "&code=" + _code[0], new BaseHandler());
				EBookUtil.LogI(TAG, "hit count tab");
				} else {
					// フォン端末				
					// hit(URL、端末種別とコードを指定)
					EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_phone" + "&code=" + _code[0], new BaseHandler());
				EBookUtil.LogI(TAG, "hit url " + EBookAddData.getIns().getUrlCount() + " device=android_phone" + "&code=" + _code[0]);
				
				EBookUtil.LogI(TAG, "hit count phone");
			}
			}
		}
		
		// 新規dataViewer
		if(EBookDataViewer.getIns() == null){
			EBookDataViewer.initIns();
		}
		
		// dataviewer作成
		return EBookDataViewer.getIns().processViewer(_code[0]);
		
	}

	
	// AsyncTaskの処理完了時に実行されるメソッド
	@Override
	protected void onPostExecute(Boolean _success) {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPostExecute()");
		// ダイアログを消す
		mProgress.dismiss();
		mProgress = null;
		
		if(_success == true){
			mHandler.sendEmptyMessage(mViewerType);
		} else {
			mHandler.sendEmptyMessage(EBookDataViewer.MSG_PROCESS_VIEWER_FAIL);
		}
		
		super.onPostExecute(_success);
	}

}

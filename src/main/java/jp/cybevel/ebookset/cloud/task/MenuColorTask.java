/*
 * Downloads the menu color settings in the background, with MenuColorHandler parsing the reply,
 * while a non-cancelable spinner shows the book-list loading message. onPreExecute acquires the
 * wake lock through EBookDataViewer and onPostExecute releases it, so the two must stay paired.
 * The handler gets 410004 when connectServer returns true and 410005 otherwise.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.MenuColorHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class MenuColorTask extends AsyncTask<String, Integer, Boolean>{
	private String TAG = "MenuColorTask";
	// コンテキスト
	private Context mContext;
	// 進捗ダイアログ
	private ProgressDialog mProgress;
	
	// メインハンドラ
	private Handler mHandler;

	
	public MenuColorTask(Context _context, Handler _handler){
		mContext = _context;
		mHandler = _handler;
	}
	
	
	//実行前に呼び出されるメソッド
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		
		// 「通信中・・・ダイアログ」を出す
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
		mProgress.setCancelable(false);
		mProgress.show();
		
		EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();	
	}

	
	// 実行中に呼び出されるメソッド
	@Override
	protected Boolean doInBackground(String... param) {
		// The task arguments are ignored and an empty parameter string is sent.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlColorMenu(), "", new MenuColorHandler(mContext));
	}

	
	// AsyncTaskの処理完了時に実行されるメソッド
	@Override
	protected void onPostExecute(Boolean _success) {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPostExecute()");
		// ダイアログを消す
		mProgress.dismiss();
		mProgress = null;
		
		// Released after the dialog is gone and before the message goes out, matching the acquire
		// in onPreExecute on both outcomes.
		EBookDataViewer.releaseWake();
		
		if(_success){
			mHandler.sendEmptyMessage(410004);
		} else {
			mHandler.sendEmptyMessage(410005);
		}
		
		super.onPostExecute(_success);
	}
}

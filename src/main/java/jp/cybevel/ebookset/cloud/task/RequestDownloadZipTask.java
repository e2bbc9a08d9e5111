/*
 * Requests the image zip location for a content code and, if one is returned, hands the code to
 * DownloadZipTask with the same context and handler; otherwise the handler gets 7002. The dialog
 * is built in the constructor and shown in onPreExecute. Success is read from
 * EBookTask.getImgZipUrl() once connectServer with ImgZipHandler has run.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.ImgZipHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class RequestDownloadZipTask extends AsyncTask<String, Integer, Boolean>{
	private String TAG = "RequestDownloadZipTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	
	String mCode;
	
	public RequestDownloadZipTask(Context _context, Handler _handler){
		mContext = _context;
		mHandler = _handler;

		// 「通信中・・・ダイアログ」を出す
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.wait_msg));
		mProgress.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... param) {
		boolean ret = false;	
		try{
			// Kept for onPostExecute. With no argument, param[0] throws, the catch turns it into
			// false, and the chain stops with 7002.
			mCode = param[0];
			
			// ディレクトリのチェック、作成
			EBookTask.checkDir(mContext, param[0]);

			EBookUtil.connectServer(EBookAddData.getIns().getUrlImgZip(), EBookAddData.getIns().getParamImgZip() + param[0], new ImgZipHandler());
	
			// Only null and "" fail here; unlike the audio request, "N" is not treated as failure.
			if(EBookTask.getImgZipUrl() != null && !EBookTask.getImgZipUrl().equals("")){
				ret = true;
			}
			
		} catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			ret = false;
		}
		
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPostExecute()");
		// ダイアログを消す
		mProgress.dismiss();
		mProgress = null;
		
		EBookUtil.LogI(TAG, "IMG ZIP URL : " + EBookTask.getImgZipUrl());
		
		if(_success){
			
			// AsyncTaskの起動
			new DownloadZipTask(mContext, mHandler).execute(mCode);
		} else {
			mHandler.sendEmptyMessage(7002);
		}
		super.onPostExecute(_success);
	}

}

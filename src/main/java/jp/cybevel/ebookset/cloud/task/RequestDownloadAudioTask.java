/*
 * Requests the audio zip location for a content code and, if one is returned, hands the code to
 * DownloadAudioTask with the same context and handler; otherwise the handler gets 7001. The
 * spinner is built in the constructor and only shown in onPreExecute, so the constructor needs a
 * context that can host a dialog. Success is read from EBookTask.getAudioZipUrl() after
 * connectServer runs, not from connectServer's own return.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.AudioZipHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class RequestDownloadAudioTask extends AsyncTask<String, Integer, Boolean>{
	private String TAG = "RequestDownloadAudioTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	
	String mCode;
	
	public RequestDownloadAudioTask(Context _context, Handler _handler){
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
			// Saved so onPostExecute can pass the code on. Calling execute with no argument throws
			// here, and the catch turns that into false.
			mCode = param[0];
			
			// ディレクトリのチェック、作成
			EBookTask.checkDir(mContext, param[0]);

			EBookUtil.connectServer(EBookAddData.getIns().getUrlAudioZip(), EBookAddData.getIns().getParamImgZip() + param[0], new AudioZipHandler());
	
			// A URL of null, "" or "N" counts as failure; for example "N" leads to 7001.
			if(EBookTask.getAudioZipUrl() != null && !EBookTask.getAudioZipUrl().equals("") && !EBookTask.getAudioZipUrl().equals("N")){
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
		
		EBookUtil.LogI(TAG, "IMG ZIP URL : " + EBookTask.getAudioZipUrl());
		
		if(_success){
			
			// AsyncTaskの起動
			new DownloadAudioTask(mContext, mHandler).execute(mCode);
		} else {
			mHandler.sendEmptyMessage(7001);
		}
		super.onPostExecute(_success);
	}

}

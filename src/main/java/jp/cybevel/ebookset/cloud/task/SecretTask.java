/*
 * Checks a password against the server on a background thread while a non-cancelable spinner
 * covers the activity. doInBackground clears the login flag before posting, so only SecretHandler
 * can set it again while it parses. onPostExecute copies that flag into secret mode and always
 * notifies the handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.SecretHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 暗証番号の認証。認証できればシークレットモードにしてライブラリーを表示。結果に関わらず 11000
 */
public class SecretTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "SecretTask";
	private EBookMainTop mAct;
	private Handler mHandler;
	private ProgressDialog mProgress;

	public SecretTask(EBookMainTop _act, Handler _handler) {
		mAct = _act;
		mHandler = _handler;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mAct, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _word) {
		// Cleared first so that a failed request, or a response that sets nothing, leaves secret
		// mode off.
		EBookDataViewer.setSecretLogin(false);
		// The word is URL-encoded because it travels inside a form body.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlSecret(), "word=" + Uri.encode(_word[0]),
				new SecretHandler());
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		// Only the flag decides the outcome; the Boolean from connectServer is not consulted.
		EBookDataViewer.setSecretMode(EBookDataViewer.isSecretLogin());
		if (EBookDataViewer.isSecretMode()) {
			mAct.goMenu(DataManager.MENU.make, null, true);
		}
		mHandler.sendEmptyMessage(11000);
		super.onPostExecute(_success);
	}
}

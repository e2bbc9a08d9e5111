/*
 * Fetches the footer menu behind a spinner and sends a success or failure message to the Handler.
 * When no argument is given, the request carries no code.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.FooterMenuHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * フッターメニューを EBookData.getFooterList() へ取得 (410001 成功 / 410003 失敗)。
 * URLスキーム起動ではブックコードを送る
 */
public class FooterMenuTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "FooterMenuTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;

	public FooterMenuTask(Context _context, Handler _handler) {
		mContext = _context;
		mHandler = _handler;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _code) {
		// The code is appended without URL encoding, unlike the search value in BookListTask. An
		// empty argument list sends an empty parameter string.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlFooterMenu(),
				_code.length > 0 ? "code=" + _code[0] : "", new FooterMenuHandler(mContext));
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		// The message reports only whether the request and parse completed. The menu itself is
		// read from shared data.
		mHandler.sendEmptyMessage(_success ? 410001 : 410003);
		super.onPostExecute(_success);
	}
}

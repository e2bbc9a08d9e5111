/*
 * Fetches the image-menu list for a title behind a spinner and sends a success or failure message
 * to the Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.ImageMenuListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * イメージメニュー一覧を EBookData.getEnterDataList() へ取得 (20001 成功 / 50009 失敗)
 */
public class ImageMenuListTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "ImageMenuListTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;

	public ImageMenuListTask(Context _context, Handler _handler) {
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
	protected Boolean doInBackground(String... _title) {
		// The title is URL-encoded, so Japanese or other non-ASCII text is sent as percent
		// escapes.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlImageMenu(), "title=" + Uri.encode(_title[0]),
				new ImageMenuListHandler());
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		// Only the outcome is sent. The list itself is read from shared data.
		mHandler.sendEmptyMessage(_success ? 20001 : 50009);
		super.onPostExecute(_success);
	}
}

/*
 * Fetches one page of the NEWS board in the background while a spinner blocks input. The shared
 * board page number is set only after a successful load. The caller's handler then gets 50008 or
 * 50009. load is static, so other code in the package can fetch a page without the dialog.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 掲示板 (CheckUptimeTask.CheckType.NEWS の番号 1:お知らせ 2:お知らせ2) の1ページを
 * EBookData.getBoardList() へ取得 (50008 成功 / 50009 失敗)
 */
public class BoardListTask extends AsyncTask<Integer, Integer, Boolean> {
	private String TAG = "BoardListTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;

	public BoardListTask(Context _context, Handler _handler) {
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
	protected Boolean doInBackground(Integer... _page) {
		// The board number always comes from CheckUptimeTask.CheckType.NEWS; only the page comes
		// from execute.
		return load(CheckUptimeTask.CheckType.NEWS.mNumber, _page[0]);
	}

	/**
	 * 掲示板 _number の _page ページを読み込み、現在ページにする
	 */
	static boolean load(int _number, int _page) {
		// The board and page go to the board address as form parameters, and BoardListHandler
		// parses the response. A failed request leaves the current board page unchanged.
		boolean isOK = EBookUtil.connectServer(EBookAddData.getIns().getUrlBoard(),
				"board=" + _number + "&page=" + _page, new BoardListHandler());
		if (isOK) {
			EBookData.setCurBoardPage(_page);
		}
		return isOK;
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		// The spinner is dismissed before the result code is sent, on both success and failure.
		mHandler.sendEmptyMessage(_success ? 50008 : 50009);
		super.onPostExecute(_success);
	}
}

/*
 * Loads a single book by its code, for a URL-scheme launch, through the same parser that fills the
 * full book list. It shows a spinner while it runs and sends a success or failure message to the
 * Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * URLスキーム起動の1冊を EBookData の書籍一覧へ取得 (310001 成功 / 310003 失敗)
 */
public class BookSingleTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "BookSingleTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;

	public BookSingleTask(Context _context, Handler _handler) {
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
		// Success needs the request to complete and the code to appear in the shared book list
		// afterwards. A server answer that omits the book still fails. Because && short-circuits,
		// the list is not consulted at all when the connection fails.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlBookSingle(), "code=" + _code[0],
				new BookListHandler(mContext)) && EBookData.getIns().getBookList().containsKey(_code[0]);
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		mHandler.sendEmptyMessage(_success ? 310001 : 310003);
		super.onPostExecute(_success);
	}
}

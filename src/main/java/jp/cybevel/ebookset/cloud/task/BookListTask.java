/*
 * Fetches the book list in the background behind a spinner that cannot be cancelled, then reports
 * the outcome to the caller's Handler as one empty message. doInBackground picks the mode from the
 * first argument and records it in mIsNormal. onPostExecute reads that field on the UI thread to
 * choose between the full-list message and the code-only-list message. In the full mode,
 * categories, movies and the first notice page are also loaded once the list itself has succeeded,
 * but only the list request decides success.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.parser.BookListLightHandler;
import jp.cybevel.ebookset.cloud.parser.BookListLightSecretHandler;
import jp.cybevel.ebookset.cloud.parser.CategoryHandler;
import jp.cybevel.ebookset.cloud.parser.MovieHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 書籍一覧の取得。
 * "normal": 全書籍 (+カテゴリー、動画、お知らせ1ページ目) → 10001。
 * "date" / "title" / "pop" (並び順)、("category", idx)、("search", "no"+語): コードだけの一覧 → 10002。
 * 失敗 → 10003
 */
public class BookListTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "BookListTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	private boolean mIsNormal;

	public BookListTask(Context _context, Handler _handler) {
		mContext = _context;
		mHandler = _handler;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _params) {
		String url = EBookAddData.getIns().getUrlBookList();
		// Only the exact string normal selects the full mode. Any other first argument is sent as
		// the type of a light list request.
		mIsNormal = "normal".equals(_params[0]);
		if (mIsNormal) {
			if (!EBookUtil.connectServer(url, "type=normal", new BookListHandler(mContext))) {
				return false;
			}
			// ダウンロード済み情報 (isdown, updowntime) を一覧へ
			EBookDBManager.getInstance(mContext).initDownInfo();
			// The category, movie and notice loads are not checked, so a failure in any of them
			// still ends in the full-list success message.
			EBookUtil.connectServer(EBookAddData.getIns().getUrlCategory(), "", new CategoryHandler());
			EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), "", new MovieHandler());
			BoardListTask.load(1, 1);
			return true;
		}
		String param = "type=" + _params[0];
		if (_params.length > 1) {
			// The value is URL-encoded so that a word with spaces or an ampersand stays a single
			// parameter. For example, a b is sent as value=a%20b.
			param += "&value=" + Uri.encode(_params[1]);
		}
		// シークレットモードではシークレット本だけの一覧
		if (EBookDataViewer.isSecretMode()) {
			return EBookUtil.connectServer(url, param + "&secret=Y", new BookListLightSecretHandler());
		}
		return EBookUtil.connectServer(url, param, new BookListLightHandler());
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		// Failure is checked before mode, so a failed normal load sends the failure message and
		// never the full-list one.
		mHandler.sendEmptyMessage(!_success ? 10003 : mIsNormal ? 10001 : 10002);
		super.onPostExecute(_success);
	}
}

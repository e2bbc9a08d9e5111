/*
 * Asks the server for the current uptime of either the notice board or the movie list. It reloads
 * that content only when the uptime differs from the one the caller holds, then has EBookMainTop
 * show the content or an alert. The board number rides on the CheckType constant itself, set with
 * setNumber before the task runs. That number is read both for the uptime request and for the
 * reload.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.CheckUptimeHandler;
import jp.cybevel.ebookset.cloud.parser.MovieHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * お知らせ・動画のuptimeをサーバーと比べ、変わっていれば読み直してから表示する
 * (お知らせは1ページ目から)
 */
public class CheckUptimeTask extends AsyncTask<String, Integer, Boolean> {

	public enum CheckType {
		NEWS, MOVIE;

		/** お知らせの掲示板番号 (1:お知らせ 2:お知らせ2)。BoardListTask のページ送りも使う */
		int mNumber = 1;

		/**
		 * The number lives on the enum constant, so every holder of NEWS shares it and it persists
		 * until the next call. The constant is returned for chaining, as in NEWS.setNumber(2).
		 */
		public CheckType setNumber(int _number) {
			mNumber = _number;
			return this;
		}
	}

	private String TAG = "CheckUptimeTask";
	private EBookMainTop mAct;
	private CheckType mType;
	private String mUptime;
	private ProgressDialog mProgress;

	public CheckUptimeTask(EBookMainTop _act, CheckType _type, String _uptime) {
		mAct = _act;
		mType = _type;
		mUptime = _uptime;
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
	protected Boolean doInBackground(String... _param) {
		CheckUptimeHandler handler = new CheckUptimeHandler();
		boolean isMovie = mType == CheckType.MOVIE;
		if (!EBookUtil.connectServer(EBookAddData.getIns().getUrlUptime(),
				isMovie ? "type=movie" : "type=news&board=" + mType.mNumber, handler)) {
			return false;
		}
		// A null held uptime never matches, so the content is always reloaded in that case.
		if (mUptime != null && mUptime.equals(handler.getNewUptime())) {
			return true;
		}
		EBookUtil.LogI(TAG, "uptime changed " + mUptime + " -> " + handler.getNewUptime());
		if (isMovie) {
			return EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), "", new MovieHandler());
		}
		// The board reload starts again from page 1, whatever page was shown before.
		return BoardListTask.load(mType.mNumber, 1);
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		if (!_success) {
			// A board failure is reported as a network problem, while any movie failure uses the
			// server-failure message.
			mAct.showAlertDialog(mType == CheckType.NEWS ? R.string.msg_bad_network_board : R.string.msg_server_fail);
		} else if (mType == CheckType.NEWS) {
			// 表示するページに合わせてページ送りボタンを出す
			mAct.getBoardHandler().sendEmptyMessage(50008);
			mAct.showBoard(mType.mNumber);
		} else {
			// The movie list is shown after both an unchanged uptime and a successful reload.
			mAct.showMovieList();
		}
		super.onPostExecute(_success);
	}
}

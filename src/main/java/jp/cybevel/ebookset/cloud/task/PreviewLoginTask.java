/*
 * Performs a preview login: the id and password become query parameters appended to the preview
 * login URL, and PreivewLoginHandler, given the id, handles the reply. The outcome is judged not
 * by connectServer's return value but by whether the static login uid is non-null afterwards,
 * which sends 21000000 or 21000001. The uid and emid are cleared in onPreExecute, before the
 * background step, so a uid left from an earlier login cannot count as success here.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.PreivewLoginHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class PreviewLoginTask extends AsyncTask<String, Integer, Boolean> {

	private String TAG = "LoginTask";
	private Context mContext;
	// 進捗ダイアログ
	private ProgressDialog mProgress;
	// メインハンドラ
	private Handler mHandler;

	public PreviewLoginTask(Context _context, Handler _handler) {
		mContext = _context;
		mHandler = _handler;
	}

	// 実行前に呼び出されるメソッド
	@Override
	protected void onPreExecute() {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPreExecute()");

		// 「通信中・・・ダイアログ」を出す
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// With cancel disabled the spinner stays until onPostExecute dismisses it, so the back key
		// cannot leave the screen mid-login.
		mProgress.setCancelable(false);
		mProgress.show();

		// STATIC TOKEN&UID
		EBookDataViewer.setLoginUid(null);
		EBookDataViewer.setLoginEmid(null);
		super.onPreExecute();
	}

	// 実行中に呼び出されるメソッド
	@Override
	protected Boolean doInBackground(String... _idAndPw) {
		// 裏スレッド
		// サーバログイン処理
		String uri = EBookAddData.getIns().getUrlLoginPreview()
				+ EBookAddData.getIns().getParamPreview(_idAndPw[0],
						_idAndPw[1]);
		// isOK is passed to onPostExecute but is not used to choose the message.
		boolean isOK = EBookUtil.connectServer(uri, "",
				new PreivewLoginHandler(_idAndPw[0]));
		// ログイン情報はログに出さない
		Log.i(TAG, "주소 : " + EBookAddData.getIns().getUrlLoginPreview());

		return isOK;
	}

	// AsyncTaskの処理完了時に実行されるメソッド
	@Override
	protected void onPostExecute(Boolean _success) {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPostExecute()");
		// ダイアログを消す
		mProgress.dismiss();
		mProgress = null;

		// UIDがnullになっていたらエラー
		if (EBookDataViewer.getLoginUid() != null) {
			mHandler.sendEmptyMessage(21000000);
		} else {
			mHandler.sendEmptyMessage(21000001);
		}

		super.onPostExecute(_success);
	}
}

package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.LoginHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Expects two parameters. Both go to getParamLogin, and the first is also given to LoginHandler.
 */
public class LoginTask extends AsyncTask<String, Integer, Boolean>{
	private String TAG = "LoginTask";
	private Context mContext;
	// 進捗ダイアログ
	private ProgressDialog mProgress;
	// メインハンドラ
	private Handler mHandler;
	// 新規ログインフラグ
	private boolean mIsNew;
	
	public LoginTask(Context _context, Handler _handler, boolean _isNew){
		mContext = _context;
		mHandler = _handler;
		mIsNew = _isNew;
	}
	
	
	//実行前に呼び出されるメソッド
	@Override
	protected void onPreExecute() {
		// UIスレッド
		EBookUtil.LogI(TAG, "onPreExecute()");

		// 「通信中・・・ダイアログ」を出す
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();

		// STATIC TOKEN&UID
		EBookDataViewer.setLoginUid(null);
		// The uid is cleared before the request so that onPostExecute can judge the result by
		// whether the handler set it again.
		EBookDataViewer.setLoginEmid(null);
		super.onPreExecute();
	}

	
	// 実行中に呼び出されるメソッド
	@Override
	protected Boolean doInBackground(String..._idAndPw) {
		// 裏スレッド
		// サーバログイン処理
		
		// ログインパラメータ
		String params = EBookAddData.getIns().getParamLogin(_idAndPw[0], _idAndPw[1]);
		// 端末シリアル付与
		params += "&login_key=" + EBookUtil.getDeviceSn(mContext);
		// This boolean reaches onPostExecute but does not decide which message is sent.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlLoginNew(), params, new LoginHandler(_idAndPw[0]));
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
		if(EBookDataViewer.getLoginUid() != null){
			// Success depends only on a non-null login uid. A connection that returns true without
			// setting the uid still sends 21000001.
			// The login is kept where the usage logs read it.
			EBookDataViewer.setLoginUId(mContext, EBookDataViewer.getLoginUid());
			EBookDataViewer.setLoginEmId(mContext, EBookDataViewer.getLoginEmid());
			mHandler.sendEmptyMessage(21000000);
		} else {
			mHandler.sendEmptyMessage(21000001);
		}
		
		super.onPostExecute(_success);
	}

	
}

/*
 * Downloads the current book's audio zip into its audio directory, unpacks it there and removes
 * the leftovers. A spinner is shown and a wake lock is held from onPreExecute to onPostExecute.
 * The directory and the URL both come from EBookTask's static state, so EBookTask.checkDir and
 * setAudioZipUrl must already have run for the current book.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 音声zip (EBookTask.getAudioZipUrl) を音声ディレクトリへダウンロードして解凍 (7001 成功 / 7002 失敗)
 */
public class DownloadAudioTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "DownloadAudioTask";
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;

	public DownloadAudioTask(Context _context, Handler _handler) {
		mContext = _context;
		mHandler = _handler;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);
		mProgress.show();
		EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _code) {
		File dir = EBookTask.getCurrentAudioDir();
		File zip = new File(dir, EBookDataViewer.FILE_AUDIO_ZIP);
		try {
			HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(EBookTask.getAudioZipUrl(), "GET");
			// Any answer other than 200, redirects included, ends the task as failed before the
			// zip file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(zip)) {
				byte[] buf = new byte[2048];
				// Copies in 2 KB chunks until read returns -1 at the end of the stream. The
				// try-with-resources block closes both streams even when a write throws.
				for (int len; (len = in.read(buf)) != -1; ) {
					out.write(buf, 0, len);
				}
			}
			conn.disconnect();
			// The unzip result is captured before cleanup, so the cleanup step cannot change the
			// reported outcome.
			boolean flg = EBookUtil.unzip(zip, dir);
			// 残ったzipを削除
			EBookUtil.delFiles(dir);
			return flg;
		} catch (Exception e) {
			// Any exception, from the network or the file system, is logged and reported as
			// failure.
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean _success) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		EBookDataViewer.releaseWake();
		// The wake lock is released before the result message is sent.
		mHandler.sendEmptyMessage(_success ? 7001 : 7002);
		super.onPostExecute(_success);
	}
}

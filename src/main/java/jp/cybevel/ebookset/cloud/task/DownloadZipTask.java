/*
 * Downloads the image zip for a code from the URL held by EBookTask, unzips it into the current
 * image directory and, on success, starts RequestDownloadAudioTask for the same code; on failure
 * it sends 7002 to the Handler. During download a horizontal bar shows bytes received.
 * publishProgress(-1) then swaps it for a spinner while unzipping. The wake lock is held from
 * onPreExecute to onPostExecute. As with the PDF task, an existing partial zip is resumed with a
 * Range request and appended on a 206 answer.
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
 * Zipimgダウンロードunzip
 */
public class DownloadZipTask extends AsyncTask<String, Integer, Boolean> {

	private Context mContext;
	private ProgressDialog mProgress;
	private Handler mHandler;
	private String mCode;
	private String TAG = "DownloadTaskZip";
	/**
	 * Stays 0 when the server reports no positive length, so the bar then has a maximum of 0.
	 */
	private int mMax = 0;//MAXレベル
	
	boolean mIsStartedProgress = false;
	
	public DownloadZipTask(Context c, Handler handler) {
		mContext = c;
		mHandler = handler;
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);
		mIsStartedProgress =false;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _code) {
		boolean flg = false;
		mCode = _code[0];
		try {
			// A null or empty URL fails without any network call and ends in message 7002.
			if(EBookTask.getImgZipUrl() == null || EBookTask.getImgZipUrl().equals("")) {
				EBookUtil.LogI(TAG, "do not get img zip url : " + "".equals(EBookTask.getImgZipUrl()));
				flg = false;
			}
			else {
				EBookUtil.LogI(TAG, "start down img zip");
				flg = downloadImgZip(EBookTask.getImgZipUrl(), _code[0]);
				if(flg) {
					EBookUtil.LogI(TAG, "start unzip img");
					// -1 is a sentinel, not a byte count: it tells onProgressUpdate that unzipping
					// has begun.
					publishProgress(-1);
					flg =EBookUtil.unzip(EBookTask.getCurrentImgZipFile(),
							EBookTask.getCurrentImgDir());
					// Runs whatever unzip returned; flg carries only the unzip result.
					EBookUtil.delFiles(EBookTask.getCurrentImgDir());
				}
			}
		} catch(Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		} 
		return flg;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		/*unzip中は不定プログレス表示*/
		if(values[0] == -1) {
			// The bar is replaced by a spinner in the pro_trans style, and the early return keeps
			// -1 from ever reaching setProgress.
			mProgress.dismiss();
			mProgress = null;
			mProgress = new ProgressDialog(mContext, R.style.pro_trans);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(mContext.getString(R.string.wait_msg));
			mProgress.setCancelable(false);
			mProgress.show();
			super.onProgressUpdate(values);
			return;
		}
		
		if(!mIsStartedProgress) {
			// mMax is read here on the UI thread; downloadImgZip sets it before publishing 0, so
			// the first update sees the response size.
			mProgress.setMax(mMax);
			mProgress.show();
			mIsStartedProgress =true;
		}
		mProgress.setProgress(values[0]);
		super.onProgressUpdate(values);
	}
	
	 @Override
    protected void onPostExecute(Boolean result) {
	    EBookUtil.LogI(TAG, "onPostExecute()");
	    // Dismisses whichever dialog is current, the bar or the spinner, or the never-shown
	    // original if no progress was published.
	    mProgress.dismiss();
	    mProgress = null;
	    EBookDataViewer.releaseWake();
	    if(result) {
	    	/*音声データダウンロード*/
	    	RequestDownloadAudioTask task = new RequestDownloadAudioTask(mContext, mHandler);
	        task.execute(new String[]{mCode});
	    }else {
	    	mHandler.sendEmptyMessage(7002);
	    } 
        super.onPostExecute(result);
    }

	/**
	 * Returns true only for a 200 or 206 response with the whole body written; any other status
	 * leaves false without a log line. Streams and the connection are closed in the finally block.
	 */
	private boolean downloadImgZip(String url, String code){
	    boolean flg = false;
		InputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection conn = null;
		try {
			// Called with the code before getCurrentImgZipFile is read, so the zip path is taken
			// only after this step.
			EBookTask.checkDir(mContext, code);
			conn = EBookDataViewer.getIns().makeConnection(url,
				    "POST");
			int status = -1;
			if(conn == null) {
				EBookUtil.LogE(TAG, "imgZip connect is null");
			}else {
				File file = EBookTask.getCurrentImgZipFile();
				/*--------------------レスュームダウンロードチェック*/
				if(file.exists()) {
					// Requests only the bytes after those already saved, e.g. "bytes=10240-" for a
					// 10240-byte partial zip.
					conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
				}
				conn.connect();
				status = conn.getResponseCode();
				if(status == HttpURLConnection.HTTP_OK) {//全部ダウンロード
					int max = conn.getContentLength();
					if(max > 0) {
						mMax = max;
					}
					publishProgress(0);
					// A 200 carries the whole file, so the partial copy is removed before writing
					// anew.
					if(file.exists()) file.delete(); 
					
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					int lenReadTotal = 0;
					int lenRead = 0;
					byte[] buf = new byte[2048];
					while((lenRead = in.read(buf)) !=-1) {
						out.write(buf, 0, lenRead);
						lenReadTotal += lenRead;
						publishProgress(lenReadTotal);
					}
					out.flush();
					EBookUtil.LogI(TAG, "make img zip file");
					flg = true;
				}else if (status == HttpURLConnection.HTTP_PARTIAL){//レスュームダウンロード
					EBookUtil.LogI(TAG, "continue download");
					
					int max = conn.getContentLength();
					if(max > 0) {
						mMax = max;
					}
					publishProgress(0);
					
					in = conn.getInputStream();
					// Append mode, so the 206 body follows the partial bytes already saved.
					out = new FileOutputStream(file, true);
					int lenReadTotal = 0;
					int lenRead = 0;
					byte[] buf = new byte[2048];
					while((lenRead = in.read(buf)) !=-1) {
						out.write(buf, 0, lenRead);
						lenReadTotal += lenRead;
						publishProgress(lenReadTotal);
					}
					out.flush();
					EBookUtil.LogI(TAG, "make img zip file");
					flg = true;
				}
			}
		} catch(Exception e) {
			EBookUtil.LogE(TAG, "downloadImgZip error : " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "downloadImgZip stream close error : " + e.getMessage());
			} 
		}
        return flg;
    }
}

/*
 * Downloads a PDF from the link given to the constructor into the local file for the code passed
 * to execute, then reports the outcome to the Handler. onPreExecute acquires the wake lock.
 * doInBackground stores the code, prepares directories, runs downloadPdf and, on success, posts a
 * count hit to the server. onProgressUpdate shows the horizontal dialog on its first call, and
 * onPostExecute dismisses it, releases the lock and sends 7003 or 7004. If a partial file already
 * exists, the request asks for the remaining bytes and appends them when the server answers 206.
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
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * PDFダウンロード
 */
public class DownloadTaskPdf extends AsyncTask<String, Integer, Boolean>{

	private Context mContext;
	private ProgressDialog mProgress;
	private Handler mHandler;
	private String mLink;
	String mCode;

	private String TAG = "DownloadTaskPdf";
	
	private boolean mIsStartedProgress = false;
	/**
	 * Dialog maximum of 100000, kept only when the response reports no positive Content-Length;
	 * downloadPdf overwrites it before the first publishProgress, so the dialog picks up the real
	 * size.
	 */
	int mMax = 100 * 1000;
	
	public DownloadTaskPdf(Context c, Handler handler, String link) {
		mContext = c;
		mHandler = handler;
		mLink = link;
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		// Not cancelable, so the dialog stays until onPostExecute; it is built here but shown only
		// by the first progress update.
		mProgress.setCancelable(false);
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		// Paired with releaseWake in onPostExecute; both run on the UI thread around the
		// background work.
		EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _code) {
		Boolean flg = false;
		try {
			// downloadPdf reads mCode to find the target file, so it must be set before that call.
			mCode = _code[0];
			EBookTask.checkDir(mContext, _code[0]);
			flg = downloadPdf();
		} catch(Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		}
		// The count hit is sent only after a successful download, and the device value follows
		// screen size: code "A1" on a large screen sends "device=android_tab&code=A1".
		if(flg) {
			if(EBookDataViewer.isLargeScreen()) {
				EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_tab&code=" + _code[0],
						new BaseHandler());
				EBookUtil.LogI(TAG, "hit count tab");
			}else {
				EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_phone&code=" + _code[0],
						new BaseHandler());
				EBookUtil.LogI(TAG, "hit count phone");
			}
		}
		return flg;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// The first update sets the maximum and shows the dialog; later updates only move the bar.
		if(!mIsStartedProgress) {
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
	    mProgress.dismiss();
	    mProgress = null;
	    EBookDataViewer.releaseWake();
	    // 7003 signals success and 7004 failure to the Handler.
	    if(result) {
	    	mHandler.sendEmptyMessage(7003);
	    	
	    }else {
	    	mHandler.sendEmptyMessage(7004);
	    } 
        super.onPostExecute(result);
    }
	 
	/**
	 * Returns true only for a 200 or 206 response whose whole body was written; a null connection,
	 * any other status or any exception gives false. The finally block closes both streams and
	 * disconnects.
	 */
	private boolean downloadPdf(){
	    boolean flg = false;
		InputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection conn = null;
		try {
			File d = EBookUtil.getPdfLocalDir();
			if(!d.exists()) {
				d.mkdirs();
			}
			conn = EBookDataViewer.getIns().makeConnection(mLink,
				    "POST");
			File file = EBookUtil.getPdfFile(mCode);
			if(conn == null) {
				EBookUtil.LogE(TAG, "pdf content conn is null ");
			}else {
				if(file.exists()) {/*レスュームダウンロード*/
					// Asks only for bytes after those already stored: a 4096-byte partial file
					// sends "bytes=4096-".
					conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
				}
				conn.connect();
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// A 200 carries the full body, so any partial file is deleted and written from
					// the start.
					if(file.exists()) {file.delete();}
					// getContentLength gives -1 when the size is unknown, and mMax then keeps its
					// earlier value.
					int max = conn.getContentLength();
					if(max > 0) {
						mMax = max;
					}
					publishProgress(0);
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					int lenReadTotal = 0;
					int lenRead = 0;
					byte[] buf = new byte[2048];
					while((lenRead = in.read(buf)) !=-1) {
						out.write(buf, 0, lenRead);
						lenReadTotal += lenRead;
						// The total counts only bytes of this response, so on a resumed download
						// it starts from 0.
						publishProgress(lenReadTotal);
					}
					out.flush();
					EBookUtil.LogI(TAG, " make pdf file");
					flg = true;
				}else if(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {/*レスュームダウンロード*/
					
					int max = conn.getContentLength();
					if(max > 0) {
						mMax = max;
					}
					publishProgress(0);
					
					in = conn.getInputStream();
					// Append mode, so the 206 body continues after the bytes already on disk.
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
					EBookUtil.LogI(TAG, " make pdf file");
					flg = true;
				}else {
					EBookUtil.LogE(TAG, " make pdf result is not ok");
				}
			}
		} catch(Exception e) {
			EBookUtil.LogE(TAG, "make pdf file error : " + e.getMessage());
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
				EBookUtil.LogE(TAG, "DownloadTaskPdf stream close error : " + e.getMessage());
			} 
		}
        return flg;
    }
}

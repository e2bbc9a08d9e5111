package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EPubVideoTask extends AsyncTask<File, Integer, Boolean> {
    private String TAG = "EPubVideoTask";
    private ProgressDialog mProgress;
    private Context mContext;
    File mSdFile;

    /**
     * The dialog is shown on the first progress update, after copyFile has set mMax.
     */
    boolean mIsStartedProgress = false;
    /**
     * Set from input.available() before the copy starts and used as the bar's maximum.
     */
    private int mMax = 0;


    public EPubVideoTask(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");

        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage(mContext.getString(R.string.init_wait_msg));
        mProgress.setCancelable(false);
        mIsStartedProgress = false;
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!mIsStartedProgress) {
            mIsStartedProgress = true;
            mProgress.setMax(mMax);
            mProgress.show();
        }
        mProgress.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    /**
     * Needs two files: the source, then the destination. Returns whether the copy is there, and
     * only then is the viewer launched.
     */
    @Override
    protected Boolean doInBackground(File... params) {
        mSdFile = params[1];
        copyFile(params[0], params[1]);
        return mSdFile.exists();
    }


    public void copyFile(File src, File dest) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int bytesRead;
            int readBytesCount = 0;

            // available() is the number of bytes readable without blocking, read once before
            // copying.
            mMax = input.available();
            publishProgress(0);
            // Progress is the total bytes written so far, published after each 1024-byte read.
            while ((bytesRead = input.read(buf)) > 0) {
                readBytesCount += bytesRead;
                output.write(buf, 0, bytesRead);
                publishProgress(readBytesCount);
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error copyFile " + e.getMessage());
            // A partly written destination is removed, so it is copied again the next time.
            dest.delete();

        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isCopied) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;

        if (isCopied) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(mSdFile), "video/*");
            mContext.startActivity(i);
        }

        super.onPostExecute(isCopied);
    }
}

/*
 * Runs on an AsyncTask worker and fetches each image that is not yet cached with a blocking GET.
 * The handler message is sent on the UI thread from onPostExecute.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Loads the images of one slide show (their URLs joined by commas) into EBookTask's slide cache,
 * then tells the viewer: MSG_SLIDE_FIRST_SUCCESS or MSG_SLIDE_SECOND_SUCCESS for the view's first
 * or second slide slot, MSG_SLIDE_GET_FAIL.
 */
public class SlideCheckTask extends AsyncTask<String, Void, Boolean> {

	private Handler mHandler;
	private boolean mIsFirst;

	public SlideCheckTask(Handler handler, boolean isFirst) {
		mHandler = handler;
		mIsFirst = isFirst;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// Only urls[0] is read.
		for (String url : urls[0].split(",")) {
			// Cached URLs are skipped, so running again for the same show fetches only what is
			// missing.
			if (EBookTask.getSlideCache().containsKey(url)) {
				continue;
			}
			Bitmap bmp = EBookUtil.getBitmapResponseFromThread(url, null, null, true);
			if (bmp == null) {
				// Stops at the first failed image. Images fetched before it stay in the cache.
				return false;
			}
			EBookTask.getSlideCache().put(url, bmp);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (!success) {
			mHandler.sendEmptyMessage(EBookDataViewer.MSG_SLIDE_GET_FAIL);
		} else {
			mHandler.sendEmptyMessage(mIsFirst ? EBookDataViewer.MSG_SLIDE_FIRST_SUCCESS : EBookDataViewer.MSG_SLIDE_SECOND_SUCCESS);
		}
	}
}

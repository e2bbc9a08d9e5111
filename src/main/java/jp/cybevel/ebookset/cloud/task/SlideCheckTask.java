package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**
 * Loads the images of one slide show ("a.jpg,b.jpg", from the book's slide folder) into
 * EBookTask's slide cache, then tells the viewer: MSG_SLIDE_FIRST_SUCCESS or
 * MSG_SLIDE_SECOND_SUCCESS for the view's first or second slide slot, MSG_SLIDE_GET_FAIL.
 */
public class SlideCheckTask extends AsyncTask<String, Void, Boolean> {

	private static final String DIR_SLIDE = "slide/";

	private Handler mHandler;
	private boolean mIsFirst;

	public SlideCheckTask(Handler handler, boolean isFirst) {
		mHandler = handler;
		mIsFirst = isFirst;
	}

	@Override
	protected Boolean doInBackground(String... files) {
		for (String name : files[0].split(",")) {
			if (EBookTask.getSlideCache().containsKey(name)) {
				continue;
			}
			Bitmap bmp = EBookTask.getBookBitmap(DIR_SLIDE + name, null);
			if (bmp == null) {
				return false;
			}
			EBookTask.getSlideCache().put(name, bmp);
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

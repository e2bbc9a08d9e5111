/*
 * Captures web-rendered maps as bitmaps for chosen link rects of the current page. runTask must be
 * called first, on a thread with a Looper, because it adds WebViews to the view tree and schedules
 * the capture on the Handler made with this task. It creates one WebView per index and schedules a
 * single capture after a fixed delay. The capture assumes mWebViews and mRectIdx line up one to
 * one by position. setInterrupt cancels a capture that is still pending but leaves the WebViews
 * where they are.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Pictures of the maps on the shown page: each map rect's map_url is loaded into a WebView of the
 * rect's size, tagged "map" and put behind the viewer's fixed children, and getMapDelay() later
 * drawn into a bitmap kept in EBookDataViewer.getMapBitmapTable() under the rect's index.
 * ViewTouchImage.checkMap removes the WebViews at the next page.
 */
public class MapViewTask {

	private static final String TAG = "MapViewTask";

	private Context mContext;
	private int[] mRectIdx;
	private ViewTouchImage mView;
	/**
	 * Bound to the looper of the thread that constructs the task, so the capture runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private ArrayList<WebView> mWebViews = new ArrayList<WebView>();

	public MapViewTask(Context context, int[] rectIdx, ViewTouchImage view) {
		mContext = context;
		mRectIdx = rectIdx;
		mView = view;
	}

	public void runTask() {
		FrameLayout layViewer = EBookCommonData.getViewer().getLayViewer();
		for (int idx : mRectIdx) {
			RectF rect = mView.getLinkRect()[idx];
			WebView web = new WebView(mContext);
			web.setTag("map");
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient());
			layViewer.addView(web, 0, new FrameLayout.LayoutParams((int) rect.width(), (int) rect.height()));
			web.loadUrl(mView.getLinkUrl()[idx]);
			mWebViews.add(web);
		}
		mHandler.postDelayed(mCapture, EBookDataViewer.getIns().getMapDelay());
	}

	private Runnable mCapture = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < mRectIdx.length; i++) {
				WebView web = mWebViews.get(i);
				try {
					// The size comes from the layout params set in runTask, which match the rect.
					// RGB_565 keeps no alpha channel.
					Bitmap bmp = Bitmap.createBitmap(web.getLayoutParams().width, web.getLayoutParams().height, Bitmap.Config.RGB_565);
					web.draw(new Canvas(bmp));
					EBookDataViewer.getIns().getMapBitmapTable().put(mRectIdx[i], bmp);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "map capture error " + e.getMessage());
				}
			}
			// Redraws the view so that it can use the new bitmaps.
			mView.invalidate();
		}
	};

	public void setInterrupt() {
		mHandler.removeCallbacks(mCapture);
	}
}

package jp.cybevel.ebookset.cloud.data;

import android.graphics.RectF;

import jp.cybevel.ebookset.cloud.task.EBookTask;

/**
 * One highlighted glyph box. It comes in the page's link coordinates and is kept in the
 * coordinates of the portrait page bitmap, scaled as EBookDataViewer.checkLink scales link rects.
 */
public class SearchRect {
	private RectF mRect;

	public SearchRect(float left, float top, float right, float bottom) {
		float scale = (!EBookTask.isPer1Mode() && EBookTask.isPlusMode() ? 1.5f : 1f) / EBookDataViewer.getIns().getBitSizePort();
		mRect = new RectF(left * scale, top * scale, right * scale, bottom * scale);
	}

	public RectF getRect() {
		return mRect;
	}
}

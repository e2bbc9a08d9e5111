/*
 * Converts the box once, at construction, by dividing every edge by the viewer's portrait bit
 * size.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.RectF;

/**
 * One highlighted glyph box, given in XL image pixels and kept in the coordinates of the portrait
 * page bitmap (the XL image decoded with getBitSizePort()).
 */
public class SearchRect {
	private RectF mRect;

	public SearchRect(float left, float top, float right, float bottom) {
		float bitSize = EBookDataViewer.getIns().getBitSizePort();
		// Example: with a bit size of 2, a box from 100 to 300 becomes 50 to 150; the divisor is
		// read only here, so later changes to it do not rescale existing boxes.
		mRect = new RectF(left / bitSize, top / bitSize, right / bitSize, bottom / bitSize);
	}

	public RectF getRect() {
		return mRect;
	}
}

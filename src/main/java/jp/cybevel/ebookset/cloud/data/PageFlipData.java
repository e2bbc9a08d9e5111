/*
 * Holds everything one page flip needs, set in a single call and then read through getters. Before
 * setPageFlipData runs, the getters return null, false or zero.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;

import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * What one page flip works on: the flipper, its hidden child to load, the page shown now and the
 * direction (true = to the next page).
 */
public class PageFlipData {
	private ViewTouchImage mTarget;
	private boolean mIsNext;
	private int mStartPage;
	private ImgFlipper mFlipper;
	private int mTargetIdx;

	/**
	 * Overwrites every field at once, so one instance can be reused for successive flips.
	 */
	public void setPageFlipData(Context context, ViewTouchImage target, boolean isNext, int startPage, ImgFlipper flipper, int targetIdx) {
		mTarget = target;
		mIsNext = isNext;
		mStartPage = startPage;
		mFlipper = flipper;
		mTargetIdx = targetIdx;
	}

	public ViewTouchImage getTarget() {
		return mTarget;
	}

	public boolean isNext() {
		return mIsNext;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public ImgFlipper getFlipper() {
		return mFlipper;
	}

	public int getTargetIdx() {
		return mTargetIdx;
	}
}

/*
 * Every change of fit, zoom or pan ends in scrollBy(x, y), which rebuilds mImgMatrix, clamps the
 * pan against the view's edges and redraws. fit() runs again on a new image, on a display-type
 * reset and on each size change, and it leaves the supplementary matrix alone, so a resize keeps
 * the user's zoom. The timed scrollBy and zoomTo variants post runnables to the view's queue and
 * step by elapsed wall-clock time; only the zoom variant calls onZoomAnimationCompleted, once, at
 * its end.
 */
package jp.cybevel.ebookset.cloud.view.viewutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView showing mImgBitmap fitted to the view, which subclasses zoom and pan. The fit (base)
 * matrix and the user's zoom and pan (supplementary matrix) are kept apart; mImgMatrix, their
 * product, is what the bitmap is drawn with. getScale() is the user's zoom: 1 = fitted.
 */
public class ViewTouchImageBase extends ImageView {

	public enum DisplayType {
		FIT_TO_SCREEN
	}

	protected Bitmap mImgBitmap;
	protected Matrix mImgMatrix = new Matrix();
	protected boolean mIsUserScaled;
	protected RectF mScrollRect = new RectF();
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues, shared by getScale and zoomTo.
	 */
	private float[] mValues = new float[9];
	private float mMinZoom = 1f;
	private float mMaxZoom = 1f;

	public ViewTouchImageBase(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ViewTouchImageBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// Keeps ImageView from applying a fit of its own, so placement comes only from the
		// matrices kept here.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * FIT_TO_SCREEN is the only type: drops the user's zoom and fits the bitmap again.
	 */
	public void setDisplayType(DisplayType type) {
		mSuppMatrix.reset();
		fit();
	}

	/**
	 * Shows the bitmap fitted to the view, zoomable from 1 to maxZoom, then checks its maps.
	 */
	public void setImageBitmap(Bitmap bitmap, float maxZoom) {
		mImgBitmap = bitmap;
		// minZoom is always 1 here, so the fitted size is the smallest zoom reported.
		_setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), null, 1f, maxZoom);
		checkMap();
	}

	protected void _setImageDrawable(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
		super.setImageDrawable(drawable);
		mMinZoom = minZoom;
		// A maxZoom below minZoom is raised to it: min 1 and max 0.5 give max 1.
		mMaxZoom = Math.max(minZoom, maxZoom);
		// A null initialMatrix resets the supplementary matrix to identity, dropping any earlier
		// zoom and pan.
		mSuppMatrix.set(initialMatrix);
		fit();
	}

	/**
	 * Hook after a new image is set, for the page's maps.
	 */
	protected void checkMap() {
	}

	/**
	 * Hook at the end of an animated zoom.
	 */
	protected void onZoomAnimationCompleted(float scale) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		mBaseMatrix.reset();
		// Without a bitmap, or before the view has a width, the base stays identity; onSizeChanged
		// fits again once the view is laid out.
		if (mImgBitmap != null && getWidth() > 0) {
			float width = mImgBitmap.getWidth();
			float height = mImgBitmap.getHeight();
			// The smaller ratio fits the whole bitmap: a 1000×2000 bitmap in a 500×800 view gets
			// min(0.5, 0.4) = 0.4, is drawn 400×800 and is shifted (500 - 400) / 2 = 50 to the
			// right.
			float scale = Math.min(getWidth() / width, getHeight() / height);
			mBaseMatrix.setScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		}
		// Rebuilds mImgMatrix and clamps the pan again against the new fit.
		scrollBy(0f, 0f);
	}

	private void concat() {
		mImgMatrix.set(mBaseMatrix);
		// postConcat applies the fit first and the user's zoom and pan after it, so the pan is in
		// view pixels.
		mImgMatrix.postConcat(mSuppMatrix);
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads the X scale only; zoomTo always sets X and Y to the same value.
		return mValues[Matrix.MSCALE_X];
	}

	public float getMinScale() {
		return mMinZoom;
	}

	public float getMaxScale() {
		return mMaxZoom;
	}

	/**
	 * The bitmap's bounds on the view, or null without a bitmap.
	 */
	public RectF getBitmapRect() {
		if (mImgBitmap == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, mImgBitmap.getWidth(), mImgBitmap.getHeight());
		mImgMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Clamps the shift in scrollRect.left/top so that the moved bitmap leaves no gap at the view's
	 * edges; on an axis where it is smaller than the view, the shift centres it.
	 */
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
		if (bitmapRect == null) {
			return;
		}
		scrollRect.left = clampShift(bitmapRect.left, bitmapRect.right, getWidth(), scrollRect.left);
		scrollRect.top = clampShift(bitmapRect.top, bitmapRect.bottom, getHeight(), scrollRect.top);
	}

	private static float clampShift(float start, float end, int size, float shift) {
		if (end - start <= size) {
			// Centres on this axis and ignores the requested shift: a bitmap spanning 100 to 300
			// in a 500-wide view gets (500 - 300 - 100) / 2 = 50 and moves to 150 to 350.
			return (size - end - start) / 2;
		}
		// Keeps the start at or before 0 and the end at or after size: start -50 and end 650 in a
		// 500-wide view allow shifts from -150 to 50.
		return Math.max(size - end, Math.min(-start, shift));
	}

	protected void scrollBy(float x, float y) {
		// concat runs first so that getBitmapRect measures with the current matrices.
		concat();
		// left and top carry the requested shift in; updateRect overwrites them with the allowed
		// shift.
		mScrollRect.set(x, y, 0, 0);
		updateRect(getBitmapRect(), mScrollRect);
		mSuppMatrix.postTranslate(mScrollRect.left, mScrollRect.top);
		concat();
		invalidate();
	}

	protected void scrollBy(final float x, final float y, final double durationMs) {
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			float mDoneX;
			float mDoneY;

			@Override
			public void run() {
				// t goes from 0 to 1 with elapsed time, and each frame asks only for the part not
				// yet requested, so the requests add up to x, y however the frames fall.
				float t = (float) Math.min(1, (System.currentTimeMillis() - start) / durationMs);
				scrollBy(x * t - mDoneX, y * t - mDoneY);
				mDoneX = x * t;
				mDoneY = y * t;
				if (t < 1) {
					// Posts itself again on the view's queue until the duration has passed.
					post(this);
				}
			}
		});
	}

	/**
	 * Sets the zoom to exactly scale, keeping the point (centerX, centerY) of the view in place.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		mSuppMatrix.getValues(mValues);
		// delta is the change from the current zoom. Scaling each translation's distance from the
		// centre by delta keeps the point under (centerX, centerY) in place: zooming from 1 to 2
		// about x 100 with translation 0 gives 100 - 100 * 2 = -100.
		float delta = scale / mValues[Matrix.MSCALE_X];
		mValues[Matrix.MTRANS_X] = centerX - (centerX - mValues[Matrix.MTRANS_X]) * delta;
		mValues[Matrix.MTRANS_Y] = centerY - (centerY - mValues[Matrix.MTRANS_Y]) * delta;
		mValues[Matrix.MSCALE_X] = scale;
		mValues[Matrix.MSCALE_Y] = scale;
		mSuppMatrix.setValues(mValues);
		// Zooming about a point can open gaps at the edges, so the pan is clamped again.
		scrollBy(0f, 0f);
	}

	protected void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long start = System.currentTimeMillis();
		final float from = getScale();
		post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (System.currentTimeMillis() - start) / durationMs);
				// Interpolates linearly from the zoom read when the animation started, and lands
				// exactly on scale at the end.
				zoomTo(t < 1f ? from + (scale - from) * t : scale, centerX, centerY);
				if (t < 1f) {
					post(this);
				} else {
					// Passes the zoom that is actually set, which is read after the final clamp.
					onZoomAnimationCompleted(getScale());
				}
			}
		});
	}
}

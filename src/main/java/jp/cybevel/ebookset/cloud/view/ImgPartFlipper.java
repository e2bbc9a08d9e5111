/*
 * Tracks horizontal swipes the same way as the page flipper but only logs their direction: it
 * applies no animation and starts no task. A gesture is measured only when mIsBlock is true, and
 * all interception decisions are left to the superclass. The Handler returned by getHandler
 * accepts messages but acts on none of them. The four slide animations are loaded at construction.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class ImgPartFlipper extends ViewFlipper {
	private Context mContext;
	final String TAG = "ImgPartFlipper";
	final long TIMEGAP = 250;
	/**
	 * Minimum swipe length in pixels; here the test is strict, so a move of exactly 100 is not
	 * logged.
	 */
	float mDeltaGap = 100;
	private float mStartP;
	private float mEndP;
	private boolean mIsBlock = false;
	private Animation mPushLeftOut;
	private Animation mPushRightOut;
	private Animation mPushLeftIn;
	private Animation mPushRightIn;
	private EBookViewerInterface mSingleViewer;

	boolean mIsFlipping = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// no messages are handled
		}
	}; 

	public ImgPartFlipper(Context context) {
		super(context);
		init(context);
	}

	public ImgPartFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		mContext = context;
		mPushRightIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
		mPushRightOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
		mPushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		mPushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
	}

	public void setDeltaGap(float deltaGap) {
		this.mDeltaGap = deltaGap;
	}

	public void setViewer(EBookViewerInterface viewer) {
		this.mSingleViewer = viewer;
	}

	public EBookViewerInterface getViewer() {
		return mSingleViewer;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		EBookUtil.LogI(TAG, "onInterceptTouchEvent");

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only while mIsBlock is true. If blocking is enabled
			// between DOWN and UP, the UP measures against the previous gesture's start, or 0
			// after setBlockFlip.
			if (!mIsBlock) {
				break;
			}
			EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
			mStartP = ev.getX();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBlock) {
				mEndP = ev.getX();
				// Positive deltaX is a rightward move; for example, 200 to 350 gives 150 and logs
				// "Flip right".
				float deltaX = mEndP - mStartP;
				if (deltaX > 0) {
					if (Math.abs(deltaX) > mDeltaGap) {
						EBookUtil.LogI(TAG, "Flip right");
					}
				} else {
					if (Math.abs(deltaX) > mDeltaGap) {
						EBookUtil.LogI(TAG, "Flip left");
					}
				}
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
			}
			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setFlipping(boolean isFlipping) {
		mIsFlipping = isFlipping;
	}

	@Override
	public boolean isFlipping() {
		return mIsFlipping;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	public boolean isBlock() {
		return mIsBlock;
	}

	public void setIsBlock(boolean isBlock) {
		EBookUtil.LogI(TAG, "set Block : " + isBlock);
		mIsBlock = isBlock;
	}

	/**
	 * Zeroes both recorded coordinates without changing mIsBlock.
	 */
	public void setBlockFlip() {
		mEndP = 0;
		mStartP = 0;
	}
}

/*
 * Turns a horizontal swipe into a page flip between two child views that take turns being shown.
 * On ACTION_UP, a swipe is acted on only if it is long enough, flipping is enabled (mIsBlock) and
 * no flip is in progress (mIsFlipping). The code then picks slide animations by direction and
 * refills the shared PageFlipData with the hidden child, the reverse flag and the shown child's
 * tag. It hands that data to one of four flip tasks, chosen by screen mode and streaming. Messages
 * posted to the Handler that getHandler returns enable flipping and end the in-progress state.
 * Every path returns the superclass's interception result.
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
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.FlipTask;
import jp.cybevel.ebookset.cloud.task.FlipTaskLand;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiFlipTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipTaskLand;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class ImgFlipper extends ViewFlipper {
	private Context mContext;
	final String TAG = "ImgFlipper";
	final long TIMEGAP = 250;
	/**
	 * Minimum horizontal travel, in pixels, that counts as a swipe; with the default 100, a move
	 * of 80 is ignored and a move of exactly 100 flips.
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
	FlipTask mFlipTask = null;
	FlipTaskLand mFlipTaskLand = null;

	boolean mIsDoubleFlip = false;
	private boolean mIsBlockDblFlip = false;
	
	boolean mIsFlipping = false;
	

	/**
	 * A single instance is created in init() and refilled by setPageFlipData on every flip rather
	 * than allocated per flip.
	 */
	PageFlipData mFlipData;

	/**
	 * MSG_FLIP_HOLD_OFF sets mIsBlock, which must be true before a swipe can flip. MSG_FLIP_TOUCH_HOLD_OFF
	 * clears mIsFlipping so the next swipe is accepted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EBookDataViewer.MSG_FLIP_HOLD_OFF: // enables flipping
				mIsBlock = true;
				break;

			case EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF: // touch hold off
				EBookUtil.LogI(TAG, "EBookDataViewer.MSG_FLIP_TOUCH_HOLD_OFF");
				mIsFlipping = false;
				EBookDataViewer.getIns().setGettingImg(false);
				System.gc();

				break;

			default:
				break;
			}
		}
	};

	public ImgFlipper(Context context) {
		super(context);
		init(context);
	}

	public ImgFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		mContext = context;
		mPushRightIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
		mPushRightOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
		mPushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		mPushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
		mFlipData = new PageFlipData();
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

	public void setDoubleFlip(boolean isDouble) {
		mIsDoubleFlip = isDouble;
	}

	public boolean isDoubleFlip() {
		return mIsDoubleFlip;
	}

	public void setBlockDblFlip(boolean isBlock) {
		mIsBlockDblFlip = isBlock;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		EBookUtil.LogI(TAG, "onInterceptTouchEvent");
		// In pen mode the swipe logic is bypassed entirely, so strokes never start a flip.
		if (EBookDataViewer.isPen()) {
			return super.onInterceptTouchEvent(ev);
		}

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The start is taken even while blocked or flipping, so the ACTION_UP that may come
			// after the hold-off measures this gesture and not an earlier one.
			mStartP = ev.getX();
			if (!mIsBlock || mIsFlipping) {
				break;
			}
			EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN normal flip");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			mEndP = ev.getX();
			// A positive value means the finger moved right. For example, down at x=300 and up at
			// x=450 gives 150, which passes the default gap and flips right.
			float deltaX = mEndP - mStartP;
			if (mDeltaGap > Math.abs(deltaX)) {
				return super.onInterceptTouchEvent(ev);
			}

			if (mIsBlock && !mIsFlipping) {
				if (deltaX > 0) {
					EBookUtil.LogI(TAG, "Flip right");
					setInAnimation(mPushRightIn);
					setOutAnimation(mPushRightOut);
					
					Integer startitem =0;
					int showIdx = getDisplayedChild();
					// XOR with 1 alternates between children 0 and 1 (shown 0 gives next 1, shown
					// 1 gives next 0), so the flipper must hold exactly these two children.
					int nextIdx = (showIdx ^ 1);
					// The shown child's tag must be an Integer or null, otherwise this cast throws
					// ClassCastException.
					startitem = (Integer) getChildAt(showIdx).getTag();
					
					// A right swipe passes the current reverse flag as-is, while the left branch
					// passes it negated. The flip direction is therefore the swipe direction
					// combined with the book's reading direction.
					mFlipData.setPageFlipData(mContext, (ViewTouchImage) getChildAt(nextIdx), EBookDataViewer.getIns().isCurReverse(), startitem, this, nextIdx);
					
					// SCREEN_MODE_PORT: portrait screen mode
					if (EBookDataViewer.getIns().getScreenMode() == EBookDataViewer.SCREEN_MODE_PORT) {
						if (EBookTask.isStream()) {
							MultiFlipInterface mbi = new MultiFlipTask(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mbi);
							mbi.preFlip();
							// The status from checkFlip is either one of the two failure codes
							// handled below or the value handed on to startFlip.
							int sts = mbi.checkFlip();

							// 2002: flipped past the last page, 2001: flipped before the first page
							if (sts == EBookDataViewer.FLIP_FAIL_MSG_LAST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								// A failed check never starts a flip, so both the flipping and
								// image-fetch flags are reset here; otherwise later swipes would
								// be refused.
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (sts == EBookDataViewer.FLIP_FAIL_MSG_FIRST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								mbi.startFlip(sts);
							}
							
						} else {
							// The non-streaming path builds a new task for each flip around the
							// shared mFlipData.
							mFlipTask = new FlipTask(mFlipData);
							mFlipTask.execute(0);
						}
					} else {
						// Every screen mode other than SCREEN_MODE_PORT uses the landscape task variants.
						if (EBookTask.isStream()) {
							MultiFlipInterface mbi = new MultiFlipTaskLand(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mbi);
							mbi.preFlip();
							int sts = mbi.checkFlip();
							if (sts == EBookDataViewer.FLIP_FAIL_MSG_LAST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (sts == EBookDataViewer.FLIP_FAIL_MSG_FIRST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								mbi.startFlip(sts);
							}
						} else {
							mFlipTaskLand = new FlipTaskLand(mFlipData);
							mFlipTaskLand.execute(0);
						}
					}
					EBookUtil.LogI(TAG, "show idx : " + showIdx + " next idx : " + nextIdx);

				} else {
					EBookUtil.LogI(TAG, "Flip left");
					setInAnimation(mPushLeftIn);
					setOutAnimation(mPushLeftOut);
					
					Integer startitem =0;
					int showIdx = getDisplayedChild();
					int nextIdx = (showIdx ^ 1);
					startitem = (Integer) getChildAt(showIdx).getTag();
					
					mFlipData.setPageFlipData(mContext, (ViewTouchImage) getChildAt(nextIdx), !EBookDataViewer.getIns().isCurReverse(), startitem, this, nextIdx);
					
					if (EBookDataViewer.getIns().getScreenMode() == EBookDataViewer.SCREEN_MODE_PORT) {
						if (EBookTask.isStream()) {
							MultiFlipInterface mbi = new MultiFlipTask(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mbi);
							mbi.preFlip();

							int sts = mbi.checkFlip();
							if (sts == EBookDataViewer.FLIP_FAIL_MSG_LAST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else if (sts == EBookDataViewer.FLIP_FAIL_MSG_FIRST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								mbi.startFlip(sts);
							}
						} else {
							mFlipTask = new FlipTask(mFlipData);
							mFlipTask.execute(0);
						}
					} else {
						if (EBookTask.isStream()) {
							MultiFlipInterface mbi = new MultiFlipTaskLand(mFlipData, false);
							EBookDataViewer.getIns().setCurMultiBitmap(mbi);
							mbi.preFlip();

							int sts = mbi.checkFlip();
							if (sts == EBookDataViewer.FLIP_FAIL_MSG_LAST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);

							} else if (sts == EBookDataViewer.FLIP_FAIL_MSG_FIRST) {
								EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
								setFlipping(false);
								EBookDataViewer.getIns().setGettingImg(false);
							} else {
								mbi.startFlip(sts);
							}
							
						} else {
							mFlipTaskLand = new FlipTaskLand(mFlipData);
							mFlipTaskLand.execute(0);
						}
					}
					
					EBookUtil.LogI(TAG, "show idx : " + showIdx + " next idx : " + nextIdx);
				}
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
			}
			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Besides the handler's hold-off message, the failed flip checks above call this with false to
	 * re-enable swipes.
	 */
	public void setFlipping(boolean isFlipping) {
		mIsFlipping = isFlipping;
	}

	@Override
	public boolean isFlipping() {
		return mIsFlipping;
	}

	/**
	 * This overrides View.getHandler, so any code asking this view for its Handler gets mHandler.
	 * Its no-argument constructor binds it to the Looper of the thread that created the view.
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Forwards the page number to the common viewer's seek bar.
	 */
	public void setSeekProgress(int pageNo) {
		EBookCommonData.getViewer().setSeekProgress(pageNo);
	}

	public boolean isBlock() {
		return mIsBlock;
	}

	public void setIsBlock(boolean isBlock) {
		EBookUtil.LogI(TAG, "set Block : " + isBlock);
		mIsBlock = isBlock;
	}

	/**
	 * Only the recorded coordinates are zeroed; mIsBlock and mIsFlipping are left unchanged.
	 */
	public void setBlockFlip() {
		mEndP = 0;
		mStartP = 0;
	}
	
	public boolean isBlockDblFlip()
	{
		return true;
	}
}

/*
 * Displays one page bitmap with pinch and double-tap zoom, and layers over it audio buttons,
 * search highlights, link rectangles, inline slide shows and freehand pen strokes. onDraw sets the
 * canvas to mImgMatrix, so every overlay rect and pen point is kept in bitmap coordinates, and
 * touch points are mapped between the two spaces through that matrix. In pen mode onTouchEvent
 * builds strokes into three lists that share an index; otherwise it feeds the scale and gesture
 * detectors and treats an unmoved release as a tap on an audio icon or link rect. mHandler drives
 * the timed parts: the link-rect blink, the slide reveal animation, pen redraws and search
 * refreshes. Zoom changes block or unblock the surrounding ImgFlipper, which only the ImgFlipper
 * constructor supplies.
 */
package jp.cybevel.ebookset.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.MapViewTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.viewdata.PenSetting;
import jp.cybevel.ebookset.cloud.view.viewdata.Point;
import jp.cybevel.ebookset.cloud.view.viewutil.ViewTouchImageBase;

public class ViewTouchImage extends ViewTouchImageBase {

    private static final String TAG="ViewTouchImage";
    protected int mTouchSlop;
    /**
     * Minimum gap, in pixels, between bitmap and view edges for canScroll to report that scrolling
     * is possible.
     */
    static final float SCROLL_DELTA_THRESHOLD = 1.0f;
    protected ScaleGestureDetector mScaleDetector;
    protected GestureDetector mGestureDetector;
    protected GestureDetector.OnGestureListener mGestureListener;
    protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
    protected boolean mDoubleTapEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mScrollEnabled = true;
    /**
     * 1 means the next double tap zooms in by mScaleFactor, -1 means it returns to scale 1;
     * onDoubleTapPost reads and flips it.
     */
    protected int mDoubleTapDirection;
    /**
     * Double-tap zoom step, set in _setImageDrawable to a third of the maximum scale.
     */
    protected float mScaleFactor;
    /**
     * Negated matrix translation and the matrix scale, captured at pen ACTION_DOWN and reused for
     * every later point of that stroke to turn a screen point into bitmap coordinates.
     */
    float mTransX,mTransY,mScaleX,mScaleY;

    /**
     * Link rectangles in bitmap coordinates. mRectType, mRectLink and mRectColors are read with
     * the same index, so all four arrays must have the same length.
     */
    private RectF[] mRects;
    private int[] mRectType;
    private String[] mRectLink;
    /**
     * Hit areas of the two audio icons, in bitmap coordinates; onDraw rebuilds them on every pass,
     * and the tap check can use them only after a draw.
     */
    RectF mAudioRect,mAudioRectSecond;
    private Paint mFilterPaint,mPlayPaint;
    private String mFirstAudio=null,mSecondAudio=null;
    int mSearchColor;
    Paint mSearchPaint;
    private ImgFlipper mImgFlipper;
    private OnImgDblTapListener mDblTapListener;
    private OnImgTapListener mTapListener;
    private boolean mIsShowSearch=false;
    private Integer mCurPage;
    private Activity mContext;
    final String SEARCH_COLOR="#77ff0000";
    /**
     * Current slide index for each of the two slide rects, and which of the two (0 or 1) the
     * latest slide swipe targets; -1 means no slide chosen yet.
     */
    private int mCurSlideIdx=-1,mCurSlideIdxSecond=-1,mCurSlideArray=0;
    private String[] mSlideUrl,mSlideUrlSecond;
    /**
     * Shown bitmap for the first (index 0) and second (index 1) slide rect.
     */
    private Bitmap[] mSlideBitmap=new Bitmap[2];
    /**
     * Copy of the previously shown slide, drawn under the incoming one during the reveal
     * animation.
     */
    private Bitmap mSlideBitmapBack;
    /**
     * Indexes into mRects of the rects that show the first and second slide sets.
     */
    private int mSlideFirstIdx=-1,mSlideSecondIdx=-1;
    private final int MSG_PEN_DRAW=900;
    private boolean mIsPenDrawing=false;
    private final int PEN_DRAW_DELAY=150;
    /**
     * Stroke counters: mCurPenPointCnt counts finished strokes, mPrePenCnt is the count saved by
     * setPen, and mCurPenEditIdx is the edit position handed to processPenEdit; checkPenDone
     * chooses its database call from them.
     */
    private int mCurPenPointCnt=0,mPrePenCnt=0,mCurPenEditIdx=0;
    private Paint mPaintPen=new Paint();
    /**
     * One entry per pen stroke, holding that stroke's points in bitmap coordinates.
     * mPenSettingList holds each stroke's colour and width and mPathList its finished Path, at the
     * same index.
     */
    private ArrayList<ArrayList<Point>> mPenList=new ArrayList<ArrayList<Point>>();
    private ArrayList<PenSetting> mPenSettingList=new ArrayList<PenSetting>();
    private ArrayList<Path> mPathList=new ArrayList<Path>();
    private ArrayList<Point> mCurPointList;
	private int[] mRectColors;
	public int[] getRectType() {
		return mRectType;
	}

	public void setRectType(int[] rectType) {
		mRectType = rectType;
	}

	/**
	 * mIsSliding is true while a slide reveal animates and mIsRightAni selects its direction.
	 * mFlipDownX and mFlipDownY hold the last ACTION_DOWN point, used to tell whether a swipe
	 * started in a slide rect and which way it went.
	 */
	boolean mIsSliding=false,mIsRightAni=false;
	float mFlipDownX=-1,mFlipDownY=-1;
	/**
	 * Set when a pinch leaves the zoom above 0.9; the next double tap then returns to scale 1
	 * instead of stepping in.
	 */
	private boolean mIsPinchScale=false;
	/**
	 * True once a MOVE arrives while the flipper is unblocked; an ACTION_UP with it false is
	 * handled as a tap.
	 */
	boolean mIsMoved=false;
	public final static int MSG_AUDIO_CHANGE=1002;
	final int MSG_RECT_COLOR=1001;
	/**
	 * Blink timing: link rects stay uncoloured for RECT_TIME ms and coloured for RECT_TIME_ON ms.
	 */
	final int RECT_TIME=800,RECT_TIME_ON=1500;
	/**
	 * Whether link rects are currently drawn in their colours; MSG_RECT_COLOR toggles it.
	 */
	boolean mIsShow=false;
	 /**
	  * Reused Path for the newest stroke, rebuilt from its points on each pen-mode onDraw.
	  */
	 Path mPath=new Path();
	 public void setSlideFirstIdx(int idx) {
		 mSlideFirstIdx=idx;
	 }
	 public void setSlideSecondIdx(int idx) {
		 mSlideSecondIdx=idx;
	 }
    /**
     * Releases both slide bitmaps and the animation copy, then resets slide, link-rect and pen
     * state so the view can take another page. Each recycle block has its own try so a failure
     * there does not stop the resets below it.
     */
    public void close() {
    	try {
    		if(mSlideBitmapBack!=null) {
    			if(!mSlideBitmapBack.isRecycled()) {
    				mSlideBitmapBack.recycle();
    			}
    			mSlideBitmapBack=null; 
    		}
		}
		catch (Exception e) {
		}
    	try {
    		if(mSlideBitmap[0]!=null) {
    			if(!mSlideBitmap[0].isRecycled()) {
    				mSlideBitmap[0].recycle();
    			}
    			mSlideBitmap[0]=null; 
    		}
    		if(mSlideBitmap[1]!=null) {
    			if(!mSlideBitmap[1].isRecycled()) {
    				mSlideBitmap[1].recycle();
    			}
    			mSlideBitmap[1]=null; 
    		}
		}
		catch (Exception e) {
		}
    	mCurSlideIdx=-1;mCurSlideIdxSecond=-1; mCurSlideArray=0;
    	mSlideUrl=null;mSlideUrlSecond=null;
    	mSlideFirstIdx=-1;mSlideSecondIdx=-1; mRectType=null;
    	mCurShowIdx=-1;
    	mRectAni=null;
    	mIsSliding=false;
    	
    	mRects=null; mRectColors=null; mRectType=null;mRectLink=null;
    	clearPenList();
	}
    /**
     * Does not run initCons, so the paints that method creates are not set up by this constructor.
     */
    public ViewTouchImage(Context context) {
        super(context);
    }
    public ViewTouchImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Only this constructor sets mImgFlipper and mContext, which zoom handling, image setup, audio
     * playback, map tasks and pen storage use.
     */
    public ViewTouchImage(ImgFlipper iFlipper,Activity activity) {
        this(activity, null);
        mImgFlipper=iFlipper;
        mContext=activity;
    }
	public ViewTouchImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);	
        initCons();
    }
    /**
     * Creates the overlay paints and resets the audio state. The pen starts yellow, with its width
     * taken from the viewer's pen-width seek bar progress.
     */
    public void initCons() {
        mPlayPaint=new Paint();
        mPlayPaint.setColor(Color.parseColor("#1f0000ff"));
        mAudioRect=null;
        mAudioRectSecond=null;
        mFirstAudio=null;
        mSecondAudio=null;
    	setDisplayType(DisplayType.FIT_TO_SCREEN);
    	mFilterPaint=new Paint();
    	mFilterPaint.setAntiAlias(true);
    	mSearchColor=Color.parseColor(SEARCH_COLOR);
    	mSearchPaint=new Paint();
    	mSearchPaint.setColor(mSearchColor);
    	mPaintPen.setColor(Color.YELLOW);
    	initPaintPen(mPaintPen);
    	mPaintPen.setStrokeWidth(EBookCommonData.getViewer().getSeekPenWidth().getProgress());
    }
    /**
     * Shared stroke style for the live pen paint and for each per-stroke paint built in onDraw,
     * giving round joins and round caps.
     */
    private void initPaintPen(Paint paint) {
    	paint.setDither(true);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeJoin(Paint.Join.ROUND);
    	paint.setStrokeCap(Paint.Cap.ROUND);
    }
    /**
     * Empties each stroke's point list, removing from the end, then clears the settings and paths
     * so the three lists stay the same length. The stroke counters are left to the caller.
     */
    public void clearPenList() {
    	int cnt=mPenList.size();
    	for(int i=cnt-1;i>-1;i--) {
    		mPenList.get(i).clear();
    		mPenList.remove(i);
    	}
    	mPenSettingList.clear();
        mPathList.clear();
    }
    @Override
    protected void init(Context context,AttributeSet attrs, int defStyle) {
    	super.init(context,attrs, defStyle);
    	mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mGestureListener = getGestureListener();
        mScaleListener = getScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
        mGestureDetector = new GestureDetector( getContext(), mGestureListener, null, true );
        mDoubleTapDirection = 1;
    }
    public void setDoubleTapListener(OnImgDblTapListener listener) {
    	mDblTapListener=listener;
	}

	public void setSingleTapListener(OnImgTapListener listener) {
		mTapListener=listener;
	}

	public void setDoubleTapEnabled(boolean value) {
        mDoubleTapEnabled = value;
    }
    public void setScaleEnabled(boolean value) {
        mScaleEnabled = value;
    }
    public void setScrollEnabled(boolean value) {
        mScrollEnabled = value;
    }
    public boolean getDoubleTapEnabled() {
        return mDoubleTapEnabled;
    }
    protected GestureDetector.OnGestureListener getGestureListener() {
        return new GestureListener();
    }
    protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
    	return new ScaleListener();
    }
    /**
     * Blocks page flipping in the ImgFlipper.
     */
    public void setBlock() {
    	mImgFlipper.setIsBlock(true);
	}
    @Override
    protected void _setImageDrawable( Drawable drawable, Matrix initial_matrix, float min_zoom, float max_zoom ) {
    	super._setImageDrawable(drawable, initial_matrix, min_zoom, max_zoom);
        mScaleFactor=getMaxScale()/3;
        mImgFlipper.setIsBlock(true);
        if(mHandler.hasMessages(MSG_RECT_COLOR)) mHandler.removeMessages(MSG_RECT_COLOR);
        if(mRects!=null) {
        	mHandler.sendEmptyMessageDelayed(MSG_RECT_COLOR,RECT_TIME);
        	EBookUtil.LogI(TAG, "send msg");
        }
        mCurSlideIdx=-1;mCurSlideIdxSecond=-1;
    }
    
	/**
	 * Slide image URLs for the first slide rect, indexed by slide position. The log line reads
	 * element 0, so the array must be non-null and non-empty.
	 */
	public void setSlideUrl(String[] mSlideUrl) {
		EBookUtil.LogI(TAG, "setSlideUrl "+mSlideUrl[0]+" "+mSlideUrl.length);
		this.mSlideUrl = mSlideUrl;
	}
	public void setSlideUrlSecond(String[] mSlideUrlSecond) {
		EBookUtil.LogI(TAG, "setSlideUrlSecond "+mSlideUrlSecond[0]+" "+mSlideUrlSecond.length);
		this.mSlideUrlSecond = mSlideUrlSecond;
	}
	/**
	 * Shows slide idx in the first slide rect at once, with no animation, and recycles the bitmap
	 * it replaces.
	 */
	public void showSlideImg(int idx) {
		mCurSlideIdx=idx;
		if(mSlideBitmap[0]!=null) {
			mSlideBitmap[0].recycle();
		}
		mSlideBitmap[0]=EBookTask.getCurSlideBitmap(mSlideUrl[idx]);
		invalidate();
	}
	/**
	 * Same as showSlideImg, for the second slide rect.
	 */
	public void showSlideImgSecond(int idx) {
		mCurSlideIdxSecond=idx;
		if(mSlideBitmap[1]!=null) {
			mSlideBitmap[1].recycle();
		}
		mSlideBitmap[1]=EBookTask.getCurSlideBitmap(mSlideUrlSecond[idx]);
		invalidate();
	}
	/**
	 * Steps the targeted slide set one position and starts the reveal animation. isRight means a
	 * rightward swipe, which moves to the previous slide; a leftward swipe moves to the next. At
	 * either end it returns with nothing changed: with 3 URLs and index 2, a leftward swipe gives
	 * 3, which fails idx<len. mCurShowIdx must already point at the slide's rect.
	 */
	private void slideImg(boolean isRight) {
		int idx;
		if(mCurSlideArray==0) {
			int len=mSlideUrl.length;
			idx=mCurSlideIdx;
			if(!isRight) {
				if(++idx<len) { }
				else return;
			}
			else {
				if(--idx>-1){ }
				else return;
			}
			mCurSlideIdx=idx;
		}
		else {
			int len=mSlideUrlSecond.length;
			idx=mCurSlideIdxSecond;
			if(!isRight) {
				if(++idx<len) { }
				else return;
			}
			else {
				if(--idx>-1){ }
				else return;
			}
			mCurSlideIdxSecond=idx;
		}
		// Drops the copy kept from the previous step before a new one is taken.
		if(mSlideBitmapBack!=null) {
			if(!mSlideBitmapBack.isRecycled()) {
				mSlideBitmapBack.recycle();
			}mSlideBitmapBack=null;
		}
		// The shown bitmap, once loaded, is copied before it is recycled so the old slide can be
		// drawn underneath while the new one animates in.
		if(mSlideBitmap[mCurSlideArray]!=null) mSlideBitmapBack=mSlideBitmap[mCurSlideArray].copy(mSlideBitmap[mCurSlideArray].getConfig(), true);
		// The shown bitmap is recycled only after the copy above is made, then replaced by the
		// next slide's bitmap.
		if(mSlideBitmap[mCurSlideArray]!=null) {
			if(!mSlideBitmap[mCurSlideArray].isRecycled()) {
				mSlideBitmap[mCurSlideArray].recycle();
			}mSlideBitmap[mCurSlideArray]=null;
		}
		if(mCurSlideArray==0) {
			mSlideBitmap[mCurSlideArray]=EBookTask.getCurSlideBitmap(mSlideUrl[idx]);
		} else {
			mSlideBitmap[mCurSlideArray]=EBookTask.getCurSlideBitmap(mSlideUrlSecond[idx]);
		}
		// The reveal rect starts with zero width at the edge the new slide comes from: the right
		// edge for a leftward swipe, the left edge for a rightward one. MSG_ANI then widens it.
		mIsSliding=true;mIsRightAni=isRight;
		if(!isRight) {
			mRectAni=new RectF(mRects[mCurShowIdx].right,mRects[mCurShowIdx].top, mRects[mCurShowIdx].right, mRects[mCurShowIdx].bottom);	
		} else {
			mRectAni=new RectF(mRects[mCurShowIdx].left,mRects[mCurShowIdx].top, mRects[mCurShowIdx].left, mRects[mCurShowIdx].bottom);
		}
		mHandler.sendEmptyMessage(MSG_ANI);
	}
	/**
	 * Single message handler for the view, running on the thread that created it. Most messages
	 * update a flag and call invalidate; MSG_PEN_DRAW, MSG_ANI and MSG_RECT_COLOR repost
	 * themselves to form timed loops.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Pen redraw tick; it stops reposting once mIsPenDrawing is false.
			if(msg.what==MSG_PEN_DRAW) {
				if(mIsPenDrawing) {
					invalidate();
					mHandler.sendEmptyMessageDelayed(MSG_PEN_DRAW,PEN_DRAW_DELAY);
				}
				return;
			}
			// Posted 100 ms after an audio tap so the play or pause icon is redrawn.
			if(msg.what==MSG_AUDIO_CHANGE) {
				EBookUtil.LogI(TAG, "audio change");
				invalidate();
				return;
			}
			if(msg.what==EBookDataViewer.MSG_IMG_INVAL) {
				EBookUtil.LogI(TAG, "img inval");
				invalidate();
				return;
			}
			// Turns the highlight on when the current page is in the search list; this message
			// never turns it off.
			if(msg.what==EBookDataViewer.MSG_SEARCH_CHECK) {
				EBookUtil.LogI(TAG, "search check");
				if(EBookDataViewer.getIns().getSearchPageList().contains(mCurPage)) mIsShowSearch=true;
				invalidate();
				return;
			}
			if(msg.what==EBookDataViewer.MSG_SEARCH_DISABLE) {
				EBookUtil.LogI(TAG, "search disable");
				mIsShowSearch=false;
				invalidate();
				return;
			}
			// Each tick widens the reveal rect by 100 px every 50 ms until it reaches the far edge
			// of the slide rect. A 350 px wide rect needs four steps, then a fifth tick ends the
			// slide. There is no return here, so the message falls through to the checks below,
			// which do nothing for MSG_ANI.
			if(msg.what==MSG_ANI) {
				if(!mIsRightAni) {
					if(mRects[mCurShowIdx].left<mRectAni.left) {
						mRectAni.left-=100;
						invalidate();
						mHandler.sendEmptyMessageDelayed(MSG_ANI,50);
					} else  {
						mIsSliding=false;
						invalidate();
					}
				} else {
					if(mRectAni.right<mRects[mCurShowIdx].right) {
						mRectAni.right+=100;
						invalidate();
						mHandler.sendEmptyMessageDelayed(MSG_ANI,50);
					} else {
						mIsSliding=false;
						invalidate();
					}
				}
			}
			// The blink needs link rects; without them MSG_RECT_COLOR is dropped and the cycle
			// stops.
			if(mRects==null) return;
			try {
				// Alternates mIsShow: switching off waits RECT_TIME (800 ms) before the next
				// toggle, switching on waits RECT_TIME_ON (1500 ms).
				if(msg.what==MSG_RECT_COLOR) {
					if(mIsShow) {
						mIsShow=false;
						mHandler.sendEmptyMessageDelayed(MSG_RECT_COLOR,RECT_TIME);
					} else {
						mIsShow=true;
						mHandler.sendEmptyMessageDelayed(MSG_RECT_COLOR,RECT_TIME_ON);
					}
					invalidate();
					EBookUtil.LogI(TAG, "isshow"+mIsShow+" handler");
					return;
				}	
			}
			catch (Exception e) {
				EBookUtil.LogE(TAG, "handleMessage er"+e.getMessage());
			}
		}
	};
	/**
	 * Slide animation message code. mHandler reads it only when a message arrives, by which time
	 * the field is set.
	 */
	int MSG_ANI=5007;
	/**
	 * Records the shown page and sets the search highlight from the viewer's current search state;
	 * the highlight starts off and turns on only in search mode for a listed page.
	 */
	public void checkSearch(int page) {
		mCurPage=page;
		mIsShowSearch=false;
		// Registers this handler so MSG_SEARCH_CHECK and MSG_SEARCH_DISABLE reach it; the highlight shows
		// only for pages in the search list.
		EBookDataViewer.getIns().setImghandler(mHandler);
		if(EBookDataViewer.getIns().isSearchMode()) {
			if(EBookDataViewer.getIns().getSearchPageList().contains(mCurPage)) {
				mIsShowSearch=true;
			}
		}
	}
	 /**
	  * In pen mode every event goes to stroke building and is consumed, so no zoom, pan or tap
	  * handling runs. Otherwise the event feeds the detectors, and an unmoved ACTION_UP is tested
	  * against the audio icons and link rects. Exceptions in the non-pen path are logged and the
	  * event is still consumed.
	  */
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
		if(EBookDataViewer.isPen()) {
        	int action = event.getAction();
        	switch (action & MotionEvent.ACTION_MASK) {
        	case MotionEvent.ACTION_DOWN:
        		EBookUtil.LogI(TAG, "test pen ACTION_DOWN");
        		mCurPointList=null;
        		mCurPointList=new ArrayList<Point>();
        		mPenList.add(mCurPointList);
        		mPenSettingList.add(new PenSetting(mPaintPen.getColor(),(int) mPaintPen.getStrokeWidth()));
        		// Reads the current image matrix once per stroke. Example: scale 2 and translation
        		// 100 map a touch at x=300 to (300-100)/2 = 100 in bitmap space.
        		float[] f = new float[9];
                mImgMatrix.getValues(f);
                mTransX=f[Matrix.MTRANS_X]*-1;
                mTransY=f[Matrix.MTRANS_Y]*-1;
                mScaleX=f[Matrix.MSCALE_X];mScaleY=f[Matrix.MSCALE_Y];
        		int x=(int) ((event.getX()+mTransX)/mScaleX);int y=(int) ((event.getY()+mTransY)/mScaleY);
        		mCurPointList.add(new Point(x,y));
        		
        		EBookUtil.LogI(TAG, "test pen x y "+x+" "+y);
        		mIsPenDrawing=true;
        		// Redraws every 150 ms while drawing. ACTION_UP or ACTION_CANCEL clears
        		// mIsPenDrawing, so the next tick does not repost and the loop ends.
        		mHandler.sendEmptyMessageDelayed(MSG_PEN_DRAW,PEN_DRAW_DELAY);
        		break;
        	case MotionEvent.ACTION_MOVE:
        		EBookUtil.LogI(TAG, "test pen ACTION_MOVE");   
        		// Curve mode keeps every move point; MOVE points reuse the matrix values captured
        		// at ACTION_DOWN.
        		if(EBookDataViewer.isPenCurve() ) {
        			int mx=(int) ((event.getX()+mTransX)/mScaleX);int my=(int) ((event.getY()+mTransY)/mScaleY);
        			EBookUtil.LogI(TAG, "test pen x y "+mx+" "+my);
        			mCurPointList.add(new Point(mx,my));

        		}
        		else {
        			// straight line: keep only the first and the newest point
        			int mx=(int) ((event.getX()+mTransX)/mScaleX);int my=(int) ((event.getY()+mTransY)/mScaleY);
        			EBookUtil.LogI(TAG, "test pen x y "+mx+" "+my);
        			mCurPointList.add(new Point(mx,my));
	        		// Each MOVE adds one point and then removes the middle one, so the list stays
	        		// at two points: after DOWN it has 1, the first MOVE makes 2 and removes
	        		// nothing, and every later MOVE makes 3 and cnt=1 removes index 1.
	        		int cnt=mCurPointList.size()-2;
	        		for(int i=0;i<cnt;i++) {
	        			mCurPointList.remove(i+1);
	        		}
        		}
        		break;
        	// A stroke becomes a Path in mPathList when the finger lifts or the gesture is
        	// cancelled. The three pen lists stay index-aligned once it ends.
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP:
        		mIsPenDrawing=false;
        		EBookUtil.LogI(TAG, "test pen ACTION_UP");
        		// The release point is appended too, so a straight line ends up with its start,
        		// the last move point and this point.
        		int mx=(int) ((event.getX()+mTransX)/mScaleX);int my=(int) ((event.getY()+mTransY)/mScaleY);
    			EBookUtil.LogI(TAG, "test pen x y "+mx+" "+my);
    			mCurPointList.add(new Point(mx,my));
    			int pointCount2=mCurPointList.size();
    			if(pointCount2>0) {
    				Point point =mCurPointList.get(0);
		        	Path path = new Path();
		            path.moveTo(point.x, point.y);
		        	for(int i=1;i<pointCount2;i++) {
		        		point = mCurPointList.get(i);
		        		path.lineTo(point.x, point.y);
		        	}
		        	
		        	mPathList.add(path);
		        	// Counts finished strokes for the undo and save logic.
		        	mCurPenPointCnt++;
		        	EBookUtil.LogI(TAG, "add pen point list cnt : "+mCurPenPointCnt);
		        	invalidate();
    			}
        		break;
        	}
        	return true;
        }
        try {	
        // While a page flip runs, the event is swallowed and neither detector sees it.
        if(mImgFlipper.isFlipping()) return true;  
		mScaleDetector.onTouchEvent( event );
	
        // Tap, scroll and fling detection is skipped during a pinch so a two-finger gesture does
        // not also pan.
        if ( !mScaleDetector.isInProgress() ) {
            mGestureDetector.onTouchEvent( event );
        }
        int action = event.getAction();
        switch ( action & MotionEvent.ACTION_MASK ) {
        case MotionEvent.ACTION_DOWN:
        	EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
        	mIsMoved=false;
        	// Kept for the slide check on release: the swipe must start inside the slide rect, and
        	// its direction is taken from this x.
        	mFlipDownX=event.getX();mFlipDownY=event.getY();
        	return true;
		case MotionEvent.ACTION_UP:
			EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP");
			// Tap handling. The audio icon rects are in bitmap coordinates and are mapped to
			// screen space through mImgMatrix before the hit test.
			if(!mIsMoved)  {
				if(mFirstAudio!=null) {
					RectF dst = new RectF();
					mImgMatrix.mapRect(dst, mAudioRect);
					if (dst.contains(event.getX(), event.getY())) { // check if audio on
						EBookUtil.LogI(TAG, "touch audio  ");
						// Toggle: from STOP or while the second audio plays, start the first
						// audio, reusing the loaded resource when its URL matches; while the first
						// plays, pause and go to STOP.
						if((EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.STOP)||(EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.SECOND_PLAY)) {
							if(EBookAudioManager.getIns().isSet()&&mFirstAudio.equals(EBookAudioManager.getIns().getUrl())) {
								EBookAudioManager.getIns().play();
							}
							else {
								EBookAudioManager.getIns().setRes(mContext,mFirstAudio,this);
								EBookAudioManager.getIns().play();
							}
							EBookAudioManager.setAudioStatus(EBookAudioManager.AudioStatus.FIRST_PLAY);
						}
						else {
							EBookAudioManager.getIns().pause();
							EBookAudioManager.setAudioStatus(EBookAudioManager.AudioStatus.STOP);
						}
						mHandler.sendEmptyMessageDelayed(MSG_AUDIO_CHANGE,100);
					}
				}
				// second audio
				if(mSecondAudio!=null&&mAudioRectSecond!=null) { 
					RectF dst = new RectF();
					mImgMatrix.mapRect(dst, mAudioRectSecond);
					if (dst.contains(event.getX(), event.getY())) { // check if audio on
						EBookUtil.LogI(TAG, "touch audio  ");
						// Mirror of the first-audio toggle, which starts from STOP or while the
						// first audio plays.
						if((EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.STOP)||(EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.FIRST_PLAY)) {
							if(EBookAudioManager.getIns().isSet()&&mSecondAudio.equals(EBookAudioManager.getIns().getUrl())) {
								EBookAudioManager.getIns().play();
							}
							else {
								EBookAudioManager.getIns().setRes(mContext,mSecondAudio,this);
								EBookAudioManager.getIns().play();
							}
							EBookAudioManager.setAudioStatus(EBookAudioManager.AudioStatus.SECOND_PLAY);
						}
						else {
							EBookAudioManager.getIns().pause();
							EBookAudioManager.setAudioStatus(EBookAudioManager.AudioStatus.STOP);
						}
						mHandler.sendEmptyMessageDelayed(MSG_AUDIO_CHANGE,100);
					}
				}// end second audio
				// Link rects are mapped to screen space and tested in array order; the first hit
				// is handled and the loop ends.
				if(mRects!=null) {
					for(int i=0,len=mRects.length;i<len;i++) { // rects link proc
						RectF linkRect=new RectF();
						mImgMatrix.mapRect(linkRect, mRects[i]);
						if (linkRect.contains(event.getX(), event.getY())) { // check if rect on
							EBookUtil.LogI(TAG, "touch test touch rect : "+i);
							if(mRectType[i]==EBookDataViewer.LINK_TYPE_IN) {// check type in or out
								// An internal link holds a page number as text; Integer.parseInt
								// throws on anything else, and the outer catch logs it.
								EBookCommonData.getViewer().setPage(Integer.parseInt(mRectLink[i]));
								break;
							}
							// A slide swipe counts only when ACTION_DOWN also fell in this rect.
							// mCurSlideArray then picks the set by comparing the rect index with
							// mSlideFirstIdx, and the swipe direction picks previous or next.
							// Example: down at x=200 and up at x=260 gives slideImg(true), the
							// previous slide.
							if(mRectType[i]==EBookDataViewer.LINK_TYPE_SLIDE) {
								// onUp only snaps a scale below the minimum back up to it.
								if(mIsSliding) onUp(event);
								float upX=event.getX();
								if (linkRect.contains(mFlipDownX, mFlipDownY)) { // check if rect on
									EBookUtil.LogI(TAG, "flip img : "+i);
									if(mSlideFirstIdx==i) {
										mCurSlideArray=0;
									}
									else mCurSlideArray=1;
									mCurShowIdx=i;
									if(upX>mFlipDownX) {
										slideImg(true);
									} else {
										slideImg(false);
									}
									return true;
								}
								break;
							}

							// Any other type is opened as an external URL: movie links with a
							// video MIME type, the rest as a plain ACTION_VIEW.
							String url=mRectLink[i];
							if(EBookUtil.isMovieLink(url)) { // check if movie link
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
								intent.setDataAndType(Uri.parse(url), "video/*");
								EBookCommonData.getViewer().startActi(intent);
								break;
							}
							else { //check http link
								EBookCommonData.getViewer().startActi(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
								break;
							}
						}
					} // end rect proc
				}
				break;
			}
			// A release after movement is not a tap; onUp snaps the zoom back if it went below the
			// minimum.
			return onUp(event);
		case MotionEvent.ACTION_MOVE:
            break;
        default:
        	return true;
        }
        // mIsMoved is set only while the flipper is unblocked, so with flipping blocked a swipe
        // still reaches the tap handling on release, and that is how a swipe inside a slide rect
        // is seen.
        if(!mImgFlipper.isBlock()) mIsMoved=true;
        }catch (Exception e) {
        	EBookUtil.LogE(TAG, "error onTouchEvent "+e.getMessage());
		}
        return true;
        }
	
    @Override
    protected void onZoomAnimationCompleted( float scale ) {
        if (scale < getMinScale()) {
            zoomTo(getMinScale(),50 );
        }
    }
    /**
     * Chooses the next double-tap scale. Zooming in, it steps by mScaleFactor while two more steps
     * still fit under maxZoom; otherwise it jumps to maxZoom and flips direction, and the
     * following tap returns to 1. Example with maxZoom 3 and step 1: 1 gives 2, 2 gives 3 (since 4
     * > 3), then 1.
     */
    protected float onDoubleTapPost( float scale, float maxZoom ) {
        if ( mDoubleTapDirection == 1 ) {
            if ( (scale + (mScaleFactor * 2)) <= maxZoom ) {
                return scale + mScaleFactor;
            } else {
                mDoubleTapDirection = -1;
                return maxZoom;
            }
        } else {
            mDoubleTapDirection = 1;
            return 1f;
        }        
    }
    /**
     * Pans only when zoomed; at exactly scale 1 the scroll is refused. The distances are negated
     * for scrollBy.
     */
    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
        if ( getScale() == 1f ) return false;
        mIsUserScaled = true;
        scrollBy( -distanceX, -distanceY );
        invalidate();
        return true;
    }   
    /**
     * A fling faster than 800 px/s on either axis pans by half the finger's displacement over 300
     * ms, so a 200 px drag to the right scrolls 100 px.
     */
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY(); 
        

        if ( Math.abs( velocityX ) > 800 || Math.abs( velocityY ) > 800 ) {
            mIsUserScaled = true;
            scrollBy( diffX/2, diffY/2, 300 );
            invalidate();
            return true;
        }
        return false;
    }   
    /**
     * Also called directly from onTouchEvent on a moved release and before a slide swipe.
     */
    public boolean onUp(MotionEvent e) {
        if ( getScale() < getMinScale() ) {
            zoomTo( getMinScale(), 50 );
        }    
        return true;
    }
    public boolean onDown( MotionEvent e ) {
        return true;
    }
    public boolean onSingleTapConfirmed( MotionEvent e ) {
        return true;
    }
    public boolean onSingleTapUp( MotionEvent e ) {
        return true;
    }
    /**
     * Reports whether the bitmap can scroll further. For a negative direction with the bitmap's
     * right edge at or past the view's visible right edge, it answers whether that overhang
     * exceeds SCROLL_DELTA_THRESHOLD; otherwise it compares the bitmap's left edge with
     * mScrollRect as filled by updateRect.
     */
    public boolean canScroll(int direction) {
        RectF r = getBitmapRect();
        updateRect( r, mScrollRect );
        Rect rect = new Rect();
        getGlobalVisibleRect( rect );
        
        if ( null == r ) return false;
        
        if ( r.right >= rect.right ) {
            if ( direction < 0 ) {
                return Math.abs( r.right - rect.right ) > SCROLL_DELTA_THRESHOLD;
            }
        }
        return Math.abs( r.left - mScrollRect.left ) > SCROLL_DELTA_THRESHOLD;
    }
    /**
     * Pinch zoom listener. mScaled only goes from false to true here, so just the first onScale
     * call of this listener is skipped; later calls with a changed span zoom around the focal
     * point.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {  	
    	protected boolean mScaled = false;
        @Override
        public boolean onScale( ScaleGestureDetector detector ) {
            float span = detector.getCurrentSpan() - detector.getPreviousSpan();
            float targetScale = getScale() * detector.getScaleFactor();
            if (mScaleEnabled) {
            	if (mScaled && span != 0){
                	 mIsUserScaled = true;
                     // Clamps to between the minimum minus 0.10 and the maximum. With a minimum of
                     // 1, pinching to 0.8 clamps to 0.9, which is not above 0.9 and so takes the
                     // re-block branch; onUp later snaps it back to 1.
                     targetScale = Math.min(getMaxScale(), Math.max(targetScale, getMinScale() - 0.10f));
                     zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
                     mDoubleTapDirection = 1;  
                	EBookUtil.LogI(TAG, "imgtest onScale : "+targetScale);
                	mIsPinchScale=true;
                    // Above 0.9 the flipper is unblocked. At or below, flipping is re-blocked and
                    // MSG_FLIP_HOLD_OFF is posted to the flipper's handler after 500 ms.
                    if((targetScale)>0.9f) {
                    	mImgFlipper.setBlockFlip();
                    	mImgFlipper.setIsBlock(false);  
                    } else  {              	
                    	mImgFlipper.setBlockFlip();  
                    	mIsPinchScale=false;
                    	mImgFlipper.getHandler().sendEmptyMessageDelayed(EBookDataViewer.MSG_FLIP_HOLD_OFF, 500);
                    }
                    invalidate();
                	return true;
                }
            	if (!mScaled) 
                    mScaled = true;
            }
            return true;
        }
    }
    
	/**
	 * Routes detector callbacks to the view's own handlers after checking the enabled flags and
	 * pointer counts.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed( MotionEvent e ) {
        	// Notifies the outside listener before the view's own handler runs.
        	if(mTapListener!=null) mTapListener.onSingleTapConfirmed();
            return ViewTouchImage.this.onSingleTapConfirmed(e);
        }
        @Override
        public boolean onDoubleTap( MotionEvent e ) {
            if (mDoubleTapEnabled) {
                mIsUserScaled = true;
                float scale = getScale();
                // After a pinch the tap resets instead of stepping in: onDoubleTapPost(1,1) with
                // direction 1 finds 1 plus two steps above 1 and sets direction -1, then the
                // re-entered call returns 1 and restores direction 1, so for a positive
                // mScaleFactor the zoom goes back to 1.
                if(mIsPinchScale) {
                	mIsPinchScale=false;
                	onDoubleTapPost( 1f, 1f );
                	return onDoubleTap(e);
                }             
                float targetScale = onDoubleTapPost( scale, getMaxScale() );
                // Bounded to the allowed range, then animated over 200 ms around the tap point.
                targetScale = Math.min( getMaxScale(), Math.max( targetScale, getMinScale() ) );
                EBookUtil.LogI(TAG,"scale : "+targetScale);
                zoomTo( targetScale, e.getX(), e.getY(), 200 );
                EBookUtil.LogI(TAG,"imgTest dbl tap onScale : "+targetScale);
                // Any zoom other than exactly 1.0 unblocks the flipper. Returning to 1.0 posts
                // MSG_FLIP_HOLD_OFF to the flipper's handler after 500 ms.
                if(targetScale!=1.0f) {
                	mImgFlipper.setBlockFlip();
                	mImgFlipper.setIsBlock(false);  
                }
                else  {
                	mImgFlipper.setBlockFlip();
                	mImgFlipper.getHandler().sendEmptyMessageDelayed(EBookDataViewer.MSG_FLIP_HOLD_OFF, 500);
                }
                invalidate();
            }
            // The outside double-tap listener is told even when double-tap zoom is disabled.
            if(mDblTapListener!=null) mDblTapListener.onDoubleTap();
            return super.onDoubleTap(e);
        }
        @Override
        public void onLongPress( MotionEvent e ) {
            // A long press is forwarded as a long click only when no pinch is in progress.
            if ( isLongClickable() ) {
                if ( !mScaleDetector.isInProgress() ) {
                    setPressed(true);
                    performLongClick();
                }
            }
        }
        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
            if (!mScrollEnabled) return false;
            // Drops multi-touch and pinch gestures so only single-finger drags pan.
            if (e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            if (mScaleDetector.isInProgress()) return false;
            return ViewTouchImage.this.onScroll( e1, e2, distanceX, distanceY );
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            if (!mScrollEnabled) return false;
         
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            if (mScaleDetector.isInProgress()) return false;
            // Flings are ignored at scale 1, where there is nothing to pan.
            if (getScale() == 1f) return false;
            return ViewTouchImage.this.onFling( e1, e2, velocityX, velocityY );
        }
        @Override
        public boolean onSingleTapUp( MotionEvent e ) {
            return ViewTouchImage.this.onSingleTapUp( e );
        }
        @Override
        public boolean onDown( MotionEvent e ) {
            return ViewTouchImage.this.onDown( e );
        }
    }
    /**
     * The no-argument init only blocks flipping.
     */
    @SuppressWarnings("unused")
	protected void init() { 
       mImgFlipper.setIsBlock(true);
    }
    /**
     * Passing null also runs close, which releases the slide bitmaps and clears link, slide and
     * pen state. Set the rects before the drawable, because _setImageDrawable starts the blink
     * only when mRects is non-null.
     */
    public void setRects(RectF[] rects) {
    	mRects=rects;
    	if(rects==null) {close();
    	mCurSlideIdx=-1;mCurSlideIdxSecond=-1; mCurSlideArray=0;
    	mSlideUrl=null;mSlideUrlSecond=null;
    	mSlideFirstIdx=-1;mSlideSecondIdx=-1; mRectType=null;
    	mCurShowIdx=-1;
    	mRectAni=null;
    	mIsSliding=false;
    	}

	}
	/**
	 * Per-rect blink colours, indexed like mRects.
	 */
	public void setRectColors(int[] colors) {
    	mRectColors=colors;
	}
	/**
	 * Per-rect targets: a page number for internal links, a URL otherwise.
	 */
	public void setRectLink(String[] rectLink) {
    	mRectLink=rectLink;
	}
	/**
	 * A non-null value makes onDraw show the first audio icon and lets the tap check test it.
	 */
	public void setFirstAudio(String firstAudio) {
    	mFirstAudio=firstAudio;
	}
	public void setSecondAudio(String secondAudio) {
    	mSecondAudio=secondAudio;
	}
	public String[] getRectLink() { 
		return mRectLink;
	}
	/**
	 * Exposes mHandler so other code can post the message codes handled above.
	 */
	public Handler getImgHandler() { return mHandler;}
	/**
	 * Index of the slide rect being animated, set from the tapped rect before slideImg runs.
	 */
	int mCurShowIdx=-1;
	/**
	 * Growing destination rect for the incoming slide, in bitmap coordinates.
	 */
	private RectF mRectAni;
	/**
	 * Draws the page and every overlay in one pass. After setMatrix every drawing call is in
	 * bitmap coordinates, which is why the overlay rects and pen points are stored unscaled.
	 * Without a usable bitmap it defers to the base class and draws no overlays.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		EBookUtil.LogI(TAG, "onDraw");
		if(mImgBitmap==null||mImgBitmap.isRecycled()) {
			super.onDraw(canvas);
			return;
		}
		Paint paint2 = new Paint();
		canvas.setMatrix(mImgMatrix);
		canvas.drawBitmap(mImgBitmap, 0, 0, mFilterPaint);
		//draw audio icon
		// first audio
		if(mFirstAudio!=null) {
			// The first icon sits at the bitmap's top-left corner, 50 px square in landscape and
			// 100 px otherwise. The hit rect is rebuilt here, so it follows the current screen
			// mode.
			if(EBookDataViewer.getIns().getScreenMode()==EBookDataViewer.SCREEN_MODE_LAND) {
				mAudioRect=new RectF(0, 0, 50, 50);
			}
			else {
				mAudioRect=new RectF(0, 0, 100, 100);
			}
			if((EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.STOP)||(EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.SECOND_PLAY)) {
				canvas.drawBitmap(EBookDataViewer.getIns().getAudioBitmap(), null,mAudioRect, paint2); 
			} else {
				canvas.drawBitmap(EBookDataViewer.getIns().getAudioPauseBitmap(), null,mAudioRect, paint2);
			}
		} // end first audio
		// second audio
		if(mSecondAudio!=null) {
			 // The second icon starts at the horizontal middle of the bitmap and is 50 px square;
			 // on a 1200 px wide bitmap it covers x 600 to 650.
			 float w = mImgBitmap.getWidth()/2.0f;
			 mAudioRectSecond=new RectF(w, 0, w+50, 50);
			 if((EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.STOP)||(EBookAudioManager.getAudioStatus()==EBookAudioManager.AudioStatus.FIRST_PLAY)) {
			   canvas.drawBitmap(EBookDataViewer.getIns().getAudioBitmap(), null,mAudioRectSecond, paint2); 
			 } else {
				 canvas.drawBitmap(EBookDataViewer.getIns().getAudioPauseBitmap(), null,mAudioRectSecond, paint2);
			 }
		} 
		// end second audio
		// end draw audio icon
		// draw search mode
		if(mIsShowSearch) {
			// Search hits are drawn only in portrait mode; a page missing from the map throws at
			// list.size() and is logged.
			if(EBookDataViewer.getIns().getScreenMode()==EBookDataViewer.SCREEN_MODE_PORT) {
				try {
					ArrayList<SearchRect> list=EBookDataViewer.getIns().getSearchRectMap().get(mCurPage);	
					int cnt=list.size();
					for(int i=0;i<cnt;i++) {
						canvas.drawRect(list.get(i).getRect(), mSearchPaint);
					}
				}
				catch (Exception e) {
					EBookUtil.LogI(TAG, "error search rect : "+e.getMessage());
				}
			}
		}
		// end search mode
		// pen 
		if(EBookDataViewer.isPen()) {
			
			// In pen mode the newest stroke is always drawn from its points, since it may still be
			// in progress and its Path is added only on release; earlier strokes use their stored
			// Paths. Each stroke gets a fresh paint with its own colour and width.
			int cnt=mPenList.size();
			if(cnt>0) { 
				for(int i=0,len=cnt-1;i<len;i++) {
					Path path=mPathList.get(i);
					if(path!=null) {
						PenSetting setting=mPenSettingList.get(i);
						if(setting!=null) {
							Paint penPaint=new Paint();
							initPaintPen(penPaint);
							penPaint.setColor(setting.color);
							penPaint.setStrokeWidth(setting.width);
							canvas.drawPath(path, penPaint);
						}
					}
				}
				ArrayList<Point> curPoints=mPenList.get(cnt-1);
				int pointCount=curPoints.size();
				if(pointCount>0) {
					Point point=curPoints.get(0);
			    	mPath.reset();
			    	mPath.moveTo(point.x, point.y);
			    	for(int i=1;i<pointCount;i++) {
			    		Point point1 = curPoints.get(i);
			    		mPath.lineTo(point1.x, point1.y);
			    	}
			    	PenSetting setting=mPenSettingList.get(cnt-1);
			    	Paint penPaint=new Paint();
			    	initPaintPen(penPaint);
					penPaint.setColor(setting.color);
					penPaint.setStrokeWidth(setting.width);
			    	canvas.drawPath(mPath, penPaint);
				}
			}
		}
		else {
			// Outside pen mode only finished Paths are drawn.
			int cnt=mPathList.size();
			for(int i=0;i<cnt;i++) {
				Path path=mPathList.get(i);
				if(path!=null) {
					PenSetting setting=mPenSettingList.get(i);
					if(setting!=null) {
						Paint penPaint=new Paint();
						initPaintPen(penPaint);
						penPaint.setColor(setting.color);
						penPaint.setStrokeWidth(setting.width);
						canvas.drawPath(path, penPaint);
					}
				}
			}
		}
		// end pen
		if(mRects==null) return;
		// rects color draw
		for (int i = 0,len=mRects.length; i < len; i++) { 
			EBookUtil.LogI(TAG, "onDraw rect "+i);
			// Colours come from mRectColors during the on phase of the blink and are transparent
			// otherwise.
			if(mIsShow) {
				paint2.setColor(mRectColors[i]);
			}
			else paint2.setColor(Color.TRANSPARENT);
			// A video link gets a centred square play icon, sized to the shorter side and capped
			// at 130: a 300x200 rect gets a 130 px icon, an 80x120 rect an 80 px one. The rect is
			// tinted with mPlayPaint during the on phase.
			if(mRectType[i]==EBookDataViewer.LINK_TYPE_OUT_VIDEO) {
				float centerX=mRects[i].centerX();
				float centerY=mRects[i].centerY();
				float width=mRects[i].width();
				float height=mRects[i].height();
				if(width<height) height=width;
				if(height>129) height=130;
				Bitmap playBitmap =EBookDataViewer.getIns().getPlayBitmap() ;
				float left=centerX-(height/2);
				float top=centerY-(height/2);
				canvas.drawBitmap(playBitmap, null, new RectF(left, top, left+height, top+height), paint2);
				if(mIsShow) {
					canvas.drawRect(mRects[i], mPlayPaint);
				} else canvas.drawRect(mRects[i], paint2);
			}
			else if(mRectType[i]==EBookDataViewer.LINK_TYPE_MAP) {
				float centerX=mRects[i].centerX();
				float centerY=mRects[i].centerY();
				float width=mRects[i].width();
				float height=mRects[i].height();
				if(width<height) height=width;
				if(height>129) height=130;
				// A map link shows the downloaded map image across the whole rect when the table
				// has one for this index; otherwise it shows the placeholder icon, centred and
				// sized as for video, plus a tint.
				Bitmap mapBitmap=EBookDataViewer.getIns().getMapBitmapTable().get(i);
				if(mapBitmap!=null) {
					canvas.drawBitmap(mapBitmap, null, mRects[i], null);
				} else {
					mapBitmap=EBookDataViewer.getIns().getMapBitmap() ;
					float left=centerX-(height/2);
					float top=centerY-(height/2);
					canvas.drawBitmap(mapBitmap, null, new RectF(left, top, left+height, top+height), null);
					canvas.drawRect(mRects[i], mPlayPaint);
				}
			}
			else if(mRectType[i]==EBookDataViewer.LINK_TYPE_SLIDE) {
				// While sliding, the old copy (when there is one) fills the rect and the new slide
				// is drawn into the growing mRectAni.
				if(mIsSliding&&mCurShowIdx==i) { 
					if(mSlideBitmapBack!=null) canvas.drawBitmap(mSlideBitmapBack, null, mRects[i], mFilterPaint);
					if(mSlideFirstIdx==i) {
						canvas.drawBitmap(mSlideBitmap[0], null, mRectAni, mFilterPaint);
					} else {
						canvas.drawBitmap(mSlideBitmap[1], null, mRectAni, mFilterPaint);
					}
				} else {
					// When not animating, only the current slide bitmap fills the rect, and only
					// once it is loaded.
					if(mSlideFirstIdx==i) {
						if(mSlideBitmap[0]!=null) canvas.drawBitmap(mSlideBitmap[0], null, mRects[i], mFilterPaint);
					} else {
						if(mSlideBitmap[1]!=null) canvas.drawBitmap(mSlideBitmap[1], null, mRects[i], mFilterPaint);
					}
				}
			}
			else {
				canvas.drawRect(mRects[i], paint2); 
			}
		}
	}
	/**
	 * Refreshes the pen paint from the viewer's colour, width and alpha controls, drops earlier
	 * map tasks and map bitmaps, removes map web views from the viewer layout, and starts a
	 * MapViewTask for this page's map indexes when the network is available.
	 */
	@Override
	protected void checkMap() { 
		try { 	
			int cnt;
			mPaintPen.setStrokeWidth(EBookCommonData.getViewer().getSeekPenWidth().getProgress());
        	mPaintPen.setColor(EBookCommonData.getViewer().getPenColor());
        	mPaintPen.setAlpha(EBookCommonData.getViewer().getSeekPenAlpha().getProgress());
			EBookDataViewer.getIns().clearMapTask();
			EBookDataViewer.getIns().clearMapBitmapTable();
			FrameLayout mapLayout=EBookCommonData.getViewer().getLayViewer();
			cnt=mapLayout.getChildCount();
			// Acts only when there are more than seven children: the child at index 0 is examined
			// cnt-7 times and removed whenever its tag is "map".
			if(cnt>7) { // remove map webview					
				for(int i=0,len=cnt-7;i<len;i++) { 
					View child=mapLayout.getChildAt(0);
					EBookUtil.LogI(TAG, "check map webview");
					if("map".equals((String) child.getTag())) { 
						EBookUtil.LogI(TAG, "remove map webview");
						mapLayout.removeView(child);
					}
				} 
			}
					int[] imgIdxs=EBookDataViewer.getIns().getMapIdx();
					// Pages without map links stop here.
					if(imgIdxs==null) return;
					if(EBookDataViewer.isNetwork(mContext)) {
						// The task is recorded in the viewer's map task list, which the next
						// checkMap clears first.
						MapViewTask mapTask=new MapViewTask(mContext,imgIdxs,this);
						mapTask.runTask();
						EBookDataViewer.getIns().getMapTaskList().add(mapTask);					
					}
		}
		catch (Exception e) {
			EBookUtil.LogE(TAG, "error checkMap "+e.getMessage());
		}	
	} 
	public RectF[] getLinkRect() {
		return mRects;
	}
	public String[] getLinkUrl() {
		return mRectLink;
	}
	public Context getImgContext() {
		return mContext;
	}
	/**
	 * These change the live pen paint, whose colour and width ACTION_DOWN copies into each new
	 * stroke's PenSetting; strokes already drawn keep their own settings.
	 */
	public void setPenWidth(int width) {
		mPaintPen.setStrokeWidth(width);
	}
	public void setPenAlpha(int alpha) {
		mPaintPen.setAlpha(alpha);
	}
	public void setPenColor(int color) {
		mPaintPen.setColor(color);
	}
	/**
	 * Removes the newest stroke from all three lists. If a saved baseline exists and the count
	 * drops to or below it, mCurPenEditIdx is lowered to the new count. With baseline 3 and 5
	 * strokes, undoing to 3 leaves the index at 3, and one more undo lowers it to 2.
	 */
	public void undoPen() {
		int cnt=mPenList.size();
		if(cnt>0) {
			mPenList.remove(cnt-1);
			mPenSettingList.remove(cnt-1);
			mPathList.remove(cnt-1);
			mCurPenPointCnt--;
			if(mPrePenCnt>0) {
				if(mCurPenPointCnt<=mPrePenCnt) {
					if(mCurPenEditIdx>mCurPenPointCnt) {
						mCurPenEditIdx=mCurPenPointCnt;
					}
				}
			}
			invalidate();
		}
	}
	/**
	 * Clears all strokes and resets both counters; mPrePenCnt is kept.
	 */
	public void clearPen() {
		mCurPenEditIdx=0;
		mCurPenPointCnt=0;
		if(mPenList.size()>0) { 
			clearPenList();
			invalidate();
		}
	}
	/**
	 * Takes the current stroke count as the saved baseline and as the edit index.
	 */
	public void setPen() {
		mPrePenCnt=mCurPenPointCnt;
		mCurPenEditIdx=mCurPenPointCnt;
	}
	/**
	 * Loads the page's stored strokes into the three lists when the page is in the viewer's pen
	 * page list, and sets both counters to the loaded path count; otherwise both counters stay
	 * zero.
	 */
	public void checkPen(int page) {
		mCurPenPointCnt=0;
		mCurPenEditIdx=0;
		if(EBookCommonData.getViewer().getPenPageList().contains(page)) {
			EBookViewerDBManager.getInstance(mContext).processPenCheck(EBookDataViewer.getCurCode(), page, mPenList, mPathList, mPenSettingList);
			mCurPenPointCnt=mPathList.size();
			mCurPenEditIdx=mCurPenPointCnt;
			invalidate();
		}
	}
	/**
	 * Landscape variant: loads strokes for the first and then the second page of the spread into
	 * the same lists, passing true for the first and false for the second, along with screenRatio.
	 * The counters end at the path count after whichever loads ran.
	 */
	public void checkPenLand(int page,float screenRatio) {
		mCurPenPointCnt=0;
		mCurPenEditIdx=0;
		EBookUtil.LogI(TAG, "check pen land first Idx : "+EBookDataViewer.getIns().getLandFirstIdx()+" second Idx : "+EBookDataViewer.getIns().getLandSecondIdx());
	    if(EBookCommonData.getViewer().getPenPageList().contains(EBookDataViewer.getIns().getLandFirstIdx())) {
	    	EBookViewerDBManager.getInstance(mContext).processPenCheckLand(
	    			EBookDataViewer.getCurCode(), 
	    			EBookDataViewer.getIns().getLandFirstIdx(), 
	    			mPenList, 
	    			mPathList, 
	    			mPenSettingList, true, screenRatio);
	    	mCurPenPointCnt=mPathList.size();
			mCurPenEditIdx=mCurPenPointCnt;
		}
	    if(EBookCommonData.getViewer().getPenPageList().contains(EBookDataViewer.getIns().getLandSecondIdx())) {
	    	EBookViewerDBManager.getInstance(mContext).processPenCheckLand(
	    			EBookDataViewer.getCurCode(), 
	    			EBookDataViewer.getIns().getLandSecondIdx(), 
	    			mPenList, 
	    			mPathList, 
	    			mPenSettingList, false,screenRatio);
	    	mCurPenPointCnt=mPathList.size();
			mCurPenEditIdx=mCurPenPointCnt;
		}
		if(mCurPenPointCnt>0) invalidate();
	}
	/**
	 * Saves the page's strokes. With no strokes the page's entry is deleted. With a baseline from
	 * setPen, a positive edit index is passed to processPenEdit and a zero one leads to delete and
	 * re-insert. Without a baseline all strokes are inserted.
	 */
	public void checkPenDone(int page) {
		if(mPathList.size()>0) {
			if(mPrePenCnt>0) {
				if(mCurPenEditIdx>0) EBookViewerDBManager.getInstance(mContext).processPenEdit(EBookDataViewer.getCurCode(), page, mCurPenEditIdx, mPenList, mPenSettingList);
				else {
					EBookViewerDBManager.getInstance(mContext).processPenDelAndInsert(EBookDataViewer.getCurCode(), page, mPenList, mPenSettingList);
				}
			}
			else {
				EBookViewerDBManager.getInstance(mContext).processPenInsert(EBookDataViewer.getCurCode(), page, mPenList, mPenSettingList,EBookCommonData.getViewer().getPenPageList());
			}
		}
		else {
			EBookViewerDBManager.getInstance(mContext).processPenDel(EBookDataViewer.getCurCode(), page, EBookCommonData.getViewer().getPenPageList());
		}
	}
	// single tap click interface
	public interface OnImgTapListener {
		/**
		 * Called after the gesture detector confirms a single tap, before the view's own handling.
		 */
		public void onSingleTapConfirmed();
	}
	// double tap click interface
	public interface OnImgDblTapListener {
		/**
		 * Called on each double tap, whether or not double-tap zoom is enabled.
		 */
		public void onDoubleTap();
	}
}

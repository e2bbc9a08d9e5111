/*
 * Extends ViewFlipper so that horizontal swipes become page turns. onInterceptTouchEvent records
 * the x position at the first touch and, on release, compares the distance moved with mDeltaGap.
 * Past that distance it calls pageFlip on the viewer given to setSingleViewer, choosing the
 * arguments from the swipe direction and EPubDataViewer.isReverse. Slide and stop animations are
 * loaded once in init and applied as in/out pairs by setRightAni, setLeftAni and setStopAni. The
 * flipping and block flags are only stored and returned here.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

/**
 * <p>
 * ViewFilpperのイベントをカスタマイズするクラス
 *
 */
public class ImgFlipper extends ViewFlipper {
    final String TAG = "ImgFlipper";
    private Animation mPushRightIn, mPushRightOut;
    private Animation mPushLeftIn, mPushLeftOut;
    private Animation mStopIn, mStopOut;
    private Context mContext;
    /**
     * Start and end x positions of a swipe, in pixels relative to this view: mStartP is taken at
     * ACTION_DOWN and mEndP at ACTION_UP.
     */
    private float mStartP, mEndP;
    final long TIMEGAP = 250;

    /**
     * The swipe counts only if it moves strictly more than this many pixels; the default is 100
     * and setDeltaGap can change it.
     */
    float mDeltaGap = 100f;  //フリップを動作させる移動幅

    private boolean mIsBlock = false;

    /**
     * コンストラクタ
     */
    public ImgFlipper(Context context) {
        super(context);
        init(context);
    }

    /**
     * コンストラクタ
     */
    public ImgFlipper(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    /**
     * <p>
     * 初期化
     *
     * @return void
     */
    void init(Context context) {
        // Both constructors call this, so all six animations exist before any setRightAni,
        // setLeftAni or setStopAni call.
        mContext = context;

        // スライドの処理を設定
        mPushRightIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
        mPushRightOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out_epub);
        mPushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        mPushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out_epub);

        mStopIn = AnimationUtils.loadAnimation(mContext, R.anim.stop_in);
        mStopOut = AnimationUtils.loadAnimation(mContext, R.anim.stop_out);

    }

    /**
     * <p>
     * 右方向のインアニメーションを取得
     *
     * @return Animation
     */
    public Animation getRightInAnimation() {
        return mPushRightIn;
    }
    /**
     * <p>
     * 右方向のアウトアニメーションを取得
     *
     * @return Animation
     */
    public Animation getRightOutAnimation() {
        return mPushRightOut;
    }
    /**
     * <p>
     * 左方向のインアニメーションを取得
     *
     * @return Animation
     */
    public Animation getLeftInAnimation() {
        return mPushLeftIn;
    }
    /**
     * <p>
     * 左方向のアウトアニメーションを取得
     *
     * @return Animation
     */
    public Animation getLeftOutAnimation() {
        return mPushLeftOut;
    }
    public void setDeltaGap(float gap) {
        mDeltaGap = gap;
    }

    /** 本の表示Activity */
    private EPubViewerInterface mSingleViewer;

    public void setSingleViewer(EPubViewerInterface v) {
        mSingleViewer = v;
    }

    private ImageButton mImgBtnBookmark;
    public void setImgBtnBookmark(ImageButton imgBtnBookmark) {
        mImgBtnBookmark = imgBtnBookmark;
    }
    public ImageButton getImgBtnBookmark() {
        return mImgBtnBookmark;
    }



    /**
     * 前後に送るアニメーションの設定
     */
    public void setRightAni() {
        // The in and out animations are set as a pair and apply to the next view change this
        // flipper performs.
        setInAnimation(mPushRightIn);
        setOutAnimation(mPushRightOut);
    }

    public void setLeftAni() {
        setInAnimation(mPushLeftIn);
        setOutAnimation(mPushLeftOut);
    }

    public void setStopAni() {
        setInAnimation(mStopIn);
        setOutAnimation(mStopOut);
    }

    /**
     * タッチイベントを処理するためのもの
     * @param event
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        EPubUtil.LogI(TAG, "onInterceptTouchEvent");

        // Masking with ACTION_MASK removes the pointer-index bits, so multi-touch events such as
        // ACTION_POINTER_DOWN match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            EPubUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
            //ACTION_DOWNの場合:最初に触れた場合
            mStartP = event.getX();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            //ACTION_POINTER_DOWNの場合:最初以外で追加で触れた場合
            break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_UP:
            //ACTION_UPの場合:全ての作用点が途切れた場合
            mEndP = event.getX();
            // Positive when the finger moved right; for example, down at x=300 and up at x=150
            // gives -150, which exceeds the default gap of 100 in magnitude and takes the left
            // branch.
            float deltaX = mEndP - mStartP;

            // A zero delta falls to the else branch, but a distance of 0 never passes the gap
            // check, so no flip happens.
            if (0 < deltaX) {

                // 左から右へ
                if (Math.abs(deltaX) > mDeltaGap) {
                    EPubUtil.LogI(TAG, "Flip right");
                    // In reverse reading order the first argument is swapped: a right swipe
                    // normally calls pageFlip(false, false) and calls pageFlip(true, false) when
                    // reversed; the second argument is false for right swipes and true for left
                    // ones.
                    if (EPubDataViewer.isReverse()) {
                        mSingleViewer.pageFlip(true, false);
                    }
                    else {
                        mSingleViewer.pageFlip(false, false);
                    }
                }
                break;

            } else {

                // 右から左へ
                if (Math.abs(deltaX) > mDeltaGap) {
                    EPubUtil.LogI(TAG, "Flip left");
                    if (EPubDataViewer.isReverse()) {
                        mSingleViewer.pageFlip(false, true);
                    }
                    else {
                        mSingleViewer.pageFlip(true, true);
                    }
                }

            }
            EPubUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
            break;
        }

        // The superclass decides whether to intercept, so this method only watches the gesture and
        // does not claim it itself.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Reported by the isFlipping override in place of ViewFlipper's automatic-flipping state; it
     * changes only through setFlipping.
     */
    boolean mIsFlipping = false;

    /**
     * フリップ中かどうかを設定する
     *
     * @param isFlipping
     */
    public void setFlipping(boolean isFlipping) {
        mIsFlipping = isFlipping;
    }

    @Override
    public boolean isFlipping() {
        return mIsFlipping;
    }

    /**
     * 独自のHandlerを返す
     *
     * @return
     */
    @Override
    public Handler getHandler() {
        // Callers get this view's own Handler instead of the window's. It is created in the field
        // initializer, so it is bound to the Looper of the thread that constructed the view.
        return mHandler;
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            }
        }
    };

    /**
     * Set and read only by callers; the touch handling above does not check it.
     */
    public boolean isBlock() {
        return mIsBlock;
    }
    public void setIsBlock(boolean isBlock) {
        EPubUtil.LogI(TAG, "set Block : " + isBlock);
        mIsBlock = isBlock;
    }

    public void setSeekProgress(int progress) {
    }

}

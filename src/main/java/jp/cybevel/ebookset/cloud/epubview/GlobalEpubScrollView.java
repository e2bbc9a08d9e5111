/*
 * A ScrollView whose scrolling can be switched off at runtime through setScrollingEnabled. While
 * disabled, it never intercepts touches meant for its children and declines the ACTION_DOWN that
 * starts a gesture, so the gesture is left to other views. Other actions still reach the normal
 * ScrollView handling.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GlobalEpubScrollView extends ScrollView {

    public GlobalEpubScrollView(Context context) {
        super(context);
    }

    public GlobalEpubScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalEpubScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts true, so the view behaves like a plain ScrollView until setScrollingEnabled(false) is
     * called.
     */
    private boolean mScrollable = true;

    public void setScrollingEnabled(boolean status){
        mScrollable = status;
    }
    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
        case MotionEvent.ACTION_DOWN:
            // if we can scroll pass the event to the superclass
            if (mScrollable) return super.onTouchEvent(ev);
            // Returning false for the down event means this view does not claim the gesture, so
            // Android does not deliver the rest of that gesture to its onTouchEvent.
            return false;
        default:
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if we are not scrollable
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }
}

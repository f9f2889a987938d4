/*
 * A horizontal pager made by scrolling this view rather than moving the children. Each child is
 * measured to the view's full size and laid out at i times the width. onInterceptTouchEvent claims
 * a mostly horizontal drag past the touch slop. onTouchEvent then moves the scroll with the
 * finger, clamped to the pages, and on release snapToScreen picks a page from the velocity or the
 * position and starts a Scroller that computeScroll advances frame by frame. mCurrentScreen is the
 * state these share.
 */
package com.jalnolix.bluetooth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jalnolix.bluetooth.R;

/**
 * Pages side by side, each child filling the view. A fling, or a drag past half a page, moves
 * one page; the listener is told the page it settles on (counted from 0) and the page count.
 */
public class FlingGalleryView extends ViewGroup {
    /**
     * In pixels per second, because the velocity is computed with units of 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Starts at the defaultScreen attribute and is clamped to the real page count at layout.
     */
    private int mCurrentScreen;
    private int mTouchSlop;
    private float mLastMotionX, mLastMotionY;
    /**
     * True once a drag has been claimed; while true, intercept keeps taking the gesture.
     */
    private boolean mDragging;
    private OnScrollToScreenListener mListener;

    public interface OnScrollToScreenListener {
        void operation(int currentScreen, int screenCount);
    }

    public FlingGalleryView(Context context) {
        this(context, null);
    }

    public FlingGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlingGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlingGalleryView, defStyle, 0);
        mCurrentScreen = a.getInt(R.styleable.FlingGalleryView_defaultScreen, 0);
        a.recycle();
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollToScreenListener(OnScrollToScreenListener listener) {
        mListener = listener;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is forced to exactly this view's size, whatever its own layout params ask.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With width 300, child 2 spans 600 to 900, so scrollX 600 shows it.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Only on a size change (and the first layout), so relayouts of a page during a drag
        // leave the scroll alone.
        if (changed) {
            // With no children the inner min gives -1 and max brings it back to 0.
            mCurrentScreen = Math.max(0, Math.min(mCurrentScreen, getChildCount() - 1));
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
            // A touch while the scroller is still moving is claimed at once, so the page can be
            // caught mid-flight.
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mLastMotionX);
            // The drag must beat both the slop and the vertical movement, so vertical gestures
            // stay with the children.
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY)) {
                mDragging = true;
                // Reset here because, once intercepted, onTouchEvent sees the next MOVE and not
                // the DOWN, and measures its first delta from this point.
                mLastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained lazily because onTouchEvent may first be reached on a MOVE after interception.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                // Stopping the animation lets the drag start from wherever the scroll currently
                // is.
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves left, which scrolls towards later pages.
            int delta = (int) (mLastMotionX - x);
            mLastMotionX = x;
            // Stay within the first and last page.
            int max = Math.max(0, (getChildCount() - 1) * getWidth());
            int target = Math.max(0, Math.min(getScrollX() + delta, max));
            scrollTo(target, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocityX = mVelocityTracker.getXVelocity();
            // Positive velocity means the finger moved right, so the page before is shown.
            if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                snapToScreen(mCurrentScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                snapToScreen(mCurrentScreen + 1);
            } else {
                // The page whose more than half is shown.
                snapToScreen(getWidth() == 0 ? mCurrentScreen
                        : (getScrollX() + getWidth() / 2) / getWidth());
            }
            // Released at the end of each gesture; the next one obtains a new tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            mDragging = false;
            break;
        }
        return true;
    }

    /**
     * Scrolls to the page and reports it.
     */
    public void snapToScreen(int screen) {
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        mCurrentScreen = screen;
        int dx = screen * getWidth() - getScrollX();
        // Duration equals the distance in ms, so 300 px takes 300 ms.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
        if (mListener != null) {
            // Reported when the scroll starts, not when it ends, and also when the page is
            // unchanged.
            mListener.operation(mCurrentScreen, getChildCount());
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Keeps frames coming until computeScrollOffset reports the scroll finished.
            postInvalidate();
        }
    }
}

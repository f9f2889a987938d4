/*
 * A touch listener set on a ListView. ACTION_DOWN finds the child row under the finger and starts
 * tracking it if canDismiss allows. MOVE becomes a swipe once horizontal travel passes the slop
 * and clearly outweighs vertical travel, then moves and fades the row. UP chooses between sliding
 * it off and sliding it back; a row slid off is then collapsed by collapse, which calls onDismiss.
 * The listener returns false except while swiping, so the list still handles presses and
 * scrolling; reset clears the per-gesture state.
 */
package com.jalnolix.bluetooth.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Swipes a list row sideways: past half the row's width, or flung fast, a row that may be
 * dismissed slides out, collapses and is handed to the callbacks; otherwise it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    /**
     * Milliseconds, used for the slide, the return and the collapse alike.
     */
    private static final long ANIMATION_TIME = 200;

    private ListView mListView;
    private DismissCallbacks mCallbacks;
    private int mSlop;
    private int mMinFlingVelocity;

    private float mDownX, mDownY;
    private boolean mSwiping;
    private View mDownView;
    private int mDownPosition = ListView.INVALID_POSITION;
    private VelocityTracker mVelocityTracker;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a firm flick dismisses a row below half width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            // The row under the finger, if it may be dismissed.
            Rect rect = new Rect();
            // getHitRect gives child bounds in the list's coordinates, which match getX/getY when
            // this listener is set on that same list.
            int x = (int) event.getX();
            int y = (int) event.getY();
            mDownView = null;
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View child = mListView.getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    mDownView = child;
                    break;
                }
            }
            if (mDownView != null) {
                // Raw screen coordinates, so the row's own translation does not shift the deltas.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDownPosition = mListView.getPositionForView(mDownView);
                if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                } else {
                    // A row that cannot be dismissed gets no tracker, so the MOVE and UP branches
                    // do nothing for this gesture.
                    mDownView = null;
                }
            }
            // false lets the list see the DOWN too, for its press state and scrolling.
            return false;
        }
        case MotionEvent.ACTION_MOVE: {
            if (mVelocityTracker == null) {
                break;
            }
            mVelocityTracker.addMovement(event);
            float deltaX = event.getRawX() - mDownX;
            float deltaY = event.getRawY() - mDownY;
            // With slop 16 and deltaX 40, deltaY 15 starts a swipe because 15 < 20, while deltaY
            // 25 does not.
            if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                mSwiping = true;
                // Stops parent views from intercepting the rest of the swipe.
                mListView.requestDisallowInterceptTouchEvent(true);
                // Cancel the list's own handling (press, click, scroll).
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mListView.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (mSwiping) {
                mDownView.setTranslationX(deltaX);
                // Alpha reaches 0 at half the list width: width 400 and deltaX 100 give 0.5.
                mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth()));
                // Consuming the move keeps the list from scrolling during the swipe.
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (mVelocityTracker == null) {
                break;
            }
            mVelocityTracker.addMovement(event);
            mVelocityTracker.computeCurrentVelocity(1000);
            float deltaX = event.getRawX() - mDownX;
            float velocityX = mVelocityTracker.getXVelocity();
            boolean dismiss = false;
            boolean right = deltaX > 0;
            // Integer half width; this counts only together with mSwiping, checked below.
            if (Math.abs(deltaX) > mListView.getWidth() / 2) {
                dismiss = true;
            } else if (mSwiping && Math.abs(velocityX) > mMinFlingVelocity && (velocityX > 0) == right) {
                dismiss = true;
            }
            if (mSwiping && dismiss) {
                // Copied because reset clears the fields long before the slide ends.
                final View downView = mDownView;
                final int position = mDownPosition;
                downView.animate()
                        .translationX(right ? mListView.getWidth() : -mListView.getWidth())
                        .alpha(0).setDuration(ANIMATION_TIME)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                collapse(downView, position);
                            }
                        });
            } else if (mSwiping) {
                mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
            }
            // Runs at once while the animations carry on with the captured view.
            reset();
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            // A cancelled swipe always slides back, however far it got.
            if (mDownView != null && mSwiping) {
                mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
            }
            reset();
            break;
        }
        }
        return false;
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Shrinks the row to nothing, reports it, then restores the row view for reuse by the list.
     */
    private void collapse(final View view, final int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int height = view.getHeight();
        // Kept so the row's original height setting can be put back after the collapse.
        final int origHeight = lp.height;
        ValueAnimator animator = ValueAnimator.ofInt(height, 1).setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets a smaller height, so the list lays out the rows below moving up.
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reported only once the collapse is done, one position at a time.
                mCallbacks.onDismiss(mListView, new int[] { position });
                view.setAlpha(1f);
                view.setTranslationX(0);
                lp.height = origHeight;
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}

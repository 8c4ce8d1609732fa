/*
 * A sideways-scrolling AdapterView that keeps as children only the item views overlapping its
 * width. All movement goes through scrollItems. It shifts the children via moveItems, which lets
 * fillItems add views on the side coming into view and recycle those that have left. Then it pulls
 * the row back if it ran past either end. Touch drags and flings, data changes (through layout)
 * and the stepped animation of scrollToPosition all feed into it. mFirstItem and mFirstLeft anchor
 * the row between layouts.
 */
package com.jalritix.RevolutionaryActs.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows the adapter's item views side by side from the left, each at the size its own layout
 * gives. It scrolls sideways with a drag or a fling between both ends, makes item views only as
 * they come into view and hands those that leave it back to the adapter as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the first child view. */
    private int mFirstItem;
    /** Left edge of the first child view, 0 or less once laid out. */
    private int mFirstLeft;
    private boolean mDataChanged;
    /**
     * Views removed from the row, handed back to the adapter as convertView in first-in, first-out
     * order.
     */
    private final Queue<View> mRecycledViews = new LinkedList<View>();
    private final Scroller mScroller;
    private int mLastFlingX;
    private final GestureDetector mGestureDetector;
    /**
     * A non-null mTargetHandler means a stepped scroll toward mTargetItem is running; in
     * mAnimationStep it takes priority over a fling.
     */
    private int mTargetItem = -1;
    private Handler mTargetHandler;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data stale; onLayout rebuilds the children from mFirstItem on the
            // next layout pass.
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * One frame of motion: it steps toward a scrollToPosition target if one is set, otherwise it
     * advances the fling by the change in the scroller's x since the last frame. If the list moves
     * less than asked, an end has been reached and the fling stops; otherwise the step reposts
     * itself for the next frame.
     */
    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            if (mTargetHandler != null) {
                stepToTarget();
            } else if (mScroller.computeScrollOffset()) {
                int dx = mScroller.getCurrX() - mLastFlingX;
                mLastFlingX = mScroller.getCurrX();
                if (scrollItems(dx) != dx) {
                    mScroller.forceFinished(true);
                } else {
                    postOnAnimation(this);
                }
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger down stops any fling; returning true makes the detector receive the
                // rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which is also the direction
                // scrollItems takes for a positive dx.
                scrollItems((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingX = 0;
                // The fling starts at x 0 with the velocity negated, so a leftward fling gives a
                // growing positive x. The bounds of half the int range keep frame-to-frame
                // differences from overflowing, and scrollItems enforces the real ends.
                mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                postOnAnimation(mAnimationStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tapped child is the one whose span holds the tap's x, and its adapter
                // position is mFirstItem plus its child index. For example, with mFirstItem 0 and
                // items 100 px wide, a tap at x 130 hits child 1, which is position 1.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = mFirstItem + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves to the new adapter, so changes in the old adapter no longer relayout
        // this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts at its first item with the row flush left.
        mFirstItem = 0;
        mFirstLeft = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Scrolls until the item at position is fully in view (or the list can go no further), then
     * sends the handler one message.
     */
    public void scrollToPosition(int position, Handler handler) {
        mScroller.forceFinished(true);
        mTargetItem = position;
        mTargetHandler = handler;
        // Any pending step is removed before posting, so only one animation chain runs and a
        // second call retargets instead of doubling the speed.
        removeCallbacks(mAnimationStep);
        postOnAnimation(mAnimationStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch goes through the gesture detector.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        // After a data change, all children go to the recycle queue and fillItems rebuilds them
        // from mFirstItem, clamped into the new count. mFirstLeft is kept. With an empty adapter,
        // min gives -1 and max turns it into 0.
        if (mDataChanged) {
            mDataChanged = false;
            while (getChildCount() > 0) {
                recycleChild(0);
            }
            mFirstItem = Math.max(0, Math.min(mFirstItem, mAdapter.getCount() - 1));
        }
        // Children that asked for a new layout are measured again where they stand
        int childLeft = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            childLeft = placeChild(getChildAt(i), childLeft, true).getRight();
        }
        // Builds any missing views, for example after a data change, and pulls the row back into
        // range if the item sizes or the view's width changed.
        scrollItems(0);
    }

    private void stepToTarget() {
        if (getWidth() == 0) {
            // Not laid out yet
            postOnAnimation(mAnimationStep);
            return;
        }
        int distance = distanceToTarget();
        // Each frame covers a quarter of the remaining distance, or the whole remainder when it is
        // under 4 px, and at most one view width, so the motion eases out. For example, 800 px
        // left to go gives steps of 200, 150 and 112.
        int step = Math.max(-getWidth(), Math.min(getWidth(), distance / 4 != 0 ? distance / 4 : distance));
        // The scroll is done when the target is in view or the list can move no further. The
        // handler field is cleared first so that the next frame no longer steps. The message's
        // what is the target position.
        if (distance == 0 || scrollItems(step) == 0) {
            Handler handler = mTargetHandler;
            mTargetHandler = null;
            handler.sendEmptyMessage(mTargetItem);
        } else {
            postOnAnimation(mAnimationStep);
        }
    }

    /**
     * How far the items must move left to show the target item whole; an estimate from the first
     * item's width while the target is out of view.
     */
    private int distanceToTarget() {
        int index = mTargetItem - mFirstItem;
        // While the target is out of view, the number of items in between is multiplied by the
        // first child's width. For example, with target 10 and first item 0, five children 200 px
        // wide and the last right edge at 1000 in a 900 px view, the result is (10-5+1)*200 + 1000
        // - 900 = 1300.
        int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : getWidth();
        if (index < 0) {
            return index * itemWidth + mFirstLeft;
        }
        if (index >= getChildCount()) {
            int right = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mFirstLeft;
            return (index - getChildCount() + 1) * itemWidth + right - getWidth();
        }
        View target = getChildAt(index);
        // A target cut off on the left, or wider than the view, is aligned to the left edge;
        // otherwise the row moves just enough to bring the target's right edge in, or not at all.
        if (target.getLeft() < 0 || target.getWidth() > getWidth()) {
            return target.getLeft();
        }
        return Math.max(0, target.getRight() - getWidth());
    }

    /**
     * Moves the items left by dx (right when negative), no further than the ends allow, and
     * returns how far they moved.
     */
    private int scrollItems(int dx) {
        moveItems(dx);
        int correction = 0;
        View last = getChildAt(getChildCount() - 1);
        // Past the right end: the last adapter item is shown but ends short of the right edge, so
        // the correction is negative and moves the row back to the right.
        if (last != null && mFirstItem + getChildCount() == mAdapter.getCount() && last.getRight() < getWidth()) {
            correction = last.getRight() - getWidth();
        }
        // Past the left end, the row is put flush left. This replaces the right-end correction
        // when all items fit within the width; mFirstLeft - correction is where the first item
        // would stand after that right correction.
        if (mFirstItem == 0 && mFirstLeft - correction > 0) {
            correction = mFirstLeft;
        }
        if (correction != 0) {
            moveItems(correction);
        }
        // For example, asked for 300 px with only 120 px left before the right end, the row
        // overshoots by 180, the correction is -180 and 120 is returned.
        return dx + correction;
    }

    private void moveItems(int dx) {
        // The minimum of 1 keeps the steps nonzero before the first layout, when the width is 0,
        // so the move advances one pixel at a time.
        int width = Math.max(1, getWidth());
        // At most a view's width at a time, so that some item always stays to build from
        while (true) {
            int step = Math.max(-width, Math.min(width, dx));
            dx -= step;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(-step);
            }
            // mFirstLeft is moved even when there are no children, so fillItems can still build
            // from it.
            mFirstLeft -= step;
            fillItems();
            if (dx == 0) {
                break;
            }
        }
    }

    private void fillItems() {
        int count = mAdapter.getCount();
        int right = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mFirstLeft;
        // Appends views after the last one until the width is covered or the adapter runs out;
        // with no children it starts at mFirstLeft.
        while (right < getWidth() && mFirstItem + getChildCount() < count) {
            right = placeChild(obtainView(mFirstItem + getChildCount(), -1), right, true).getRight();
        }
        // Prepends earlier items while a gap shows on the left, each placed so that its right edge
        // meets the old first left edge.
        while (mFirstLeft > 0 && mFirstItem > 0) {
            mFirstItem--;
            mFirstLeft = placeChild(obtainView(mFirstItem, 0), mFirstLeft, false).getLeft();
        }
        // Views wholly off the left are recycled and mFirstItem advances. One child is always kept
        // as an anchor.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            recycleChild(0);
            mFirstItem++;
            mFirstLeft = getChildAt(0).getLeft();
        }
        // Views starting at or past the right edge are recycled; they are the last children, so
        // mFirstItem does not change.
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            recycleChild(getChildCount() - 1);
        }
    }

    private View obtainView(int position, int index) {
        // The oldest recycled view is offered as convertView, or null when the queue is empty.
        View child = mAdapter.getView(position, mRecycledViews.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // Added without requesting a layout, since this runs during layout or scrolling. Index -1
        // appends and 0 prepends, which keeps child order in step with adapter order.
        addViewInLayout(child, index, params, true);
        return child;
    }

    /** Measures the child by its own layout and places it right of (or left of) edge. */
    private View placeChild(View child, int edge, boolean rightOfEdge) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // The width is unconstrained, so the child takes its own size; the height is exactly this
        // view's height, as narrowed by the child's layout params.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
        int left = rightOfEdge ? edge : edge - child.getMeasuredWidth();
        child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        return child;
    }

    private void recycleChild(int index) {
        // Queued before removal so that obtainView can hand it out again.
        mRecycledViews.offer(getChildAt(index));
        removeViewInLayout(getChildAt(index));
    }
}

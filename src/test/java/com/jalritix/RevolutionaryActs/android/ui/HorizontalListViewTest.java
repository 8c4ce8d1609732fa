/*
 * Drives HorizontalListView with 100 text items, each 100 px wide, in a list 300 px wide, so three
 * items fill the view. Gestures are built from MotionEvents passed to dispatchTouchEvent.
 * Robolectric's main-looper clock is advanced to let layout, flings and smooth scrolls run. The
 * adapter counts each view it creates, so the test can check that views are recycled.
 */
package com.jalritix.RevolutionaryActs.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    private final List<String> mItems = new ArrayList<String>();
    private int mCreatedViews;
    private HorizontalListView mList;
    private ArrayAdapter<String> mAdapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 100; i++) {
            mItems.add("item " + i);
        }
        // Items 100 px wide in a list 300 px wide
        mAdapter = new ArrayAdapter<String>(activity, 0, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) convertView;
                if (view == null) {
                    // Counts only fresh views; a recycled convertView is only given new text.
                    mCreatedViews++;
                    view = new TextView(getContext());
                    view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                }
                view.setText(getItem(position));
                return view;
            }
        };
        mList = new HorizontalListView(activity, null);
        mList.setAdapter(mAdapter);
        activity.setContentView(mList, new ViewGroup.LayoutParams(300, 100));
        // Runs the pending layout without moving the clock forward.
        idle(0);
    }

    @Test
    public void dragsAndFlingsBetweenBothEndsRecyclingViews() {
        assertEquals("item 0", text(0));
        assertEquals(3, mList.getChildCount());

        // Dragging 150 px left moves item 0 from 0..100 to -150..-50, so item 1 becomes the first
        // child at -50..50.
        drag(250, 100);
        assertEquals("item 1", text(0));
        assertEquals(-50, mList.getChildAt(0).getLeft());

        // Dragging past the start must clamp, leaving item 0 flush at 0.
        drag(0, 1000);
        assertEquals("item 0", text(0));
        assertEquals(0, mList.getChildAt(0).getLeft());

        // Dragging far past the end must clamp so item 99 ends at 300, and showing all 100 items
        // must still create fewer than 10 views.
        drag(20000, 0);
        assertEquals("item 99", text(mList.getChildCount() - 1));
        assertEquals(300, mList.getChildAt(mList.getChildCount() - 1).getRight());
        assertTrue("views are recycled, " + mCreatedViews + " made", mCreatedViews < 10);

        // A quick swipe of 200 px in 20 ms, lifted at the last move's point, should fling toward
        // the start. From first item 97 the drag alone reaches about item 95, so an index below 90
        // after 3 s shows that the fling kept going.
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, time, time, 20);
        touch(MotionEvent.ACTION_MOVE, time, time + 10, 120);
        touch(MotionEvent.ACTION_MOVE, time, time + 20, 220);
        touch(MotionEvent.ACTION_UP, time, time + 20, 220);
        String afterDrag = text(0);
        idle(3000);
        assertTrue("the fling went on past " + afterDrag + " to " + text(0),
                Integer.parseInt(text(0).substring(5)) < 90);
    }

    @Test
    public void scrollToPositionShowsTheItemThenSendsOneMessage() {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg);
            }
        };
        // The handler must get exactly one message per call, once the item is in view.
        mList.scrollToPosition(99, handler);
        idle(5000);
        assertEquals(1, messages.size());
        View last = mList.getChildAt(mList.getChildCount() - 1);
        assertEquals("item 99", ((TextView) last).getText().toString());
        assertEquals(300, last.getRight());

        // Moving back to item 40 must bring the count to two and show item 40 fully inside 0..300.
        mList.scrollToPosition(40, handler);
        idle(5000);
        assertEquals(2, messages.size());
        for (int i = 0; i < mList.getChildCount(); i++) {
            if (text(i).equals("item 40")) {
                assertTrue(mList.getChildAt(i).getLeft() >= 0 && mList.getChildAt(i).getRight() <= 300);
                return;
            }
        }
        throw new AssertionError("item 40 is not in view");
    }

    @Test
    public void showsNewDataWhenTheAdapterChanges() {
        // The backing list is changed in place, so the list only shows the change once the adapter
        // is notified.
        mItems.set(1, "changed");
        mAdapter.notifyDataSetChanged();
        idle(0);
        assertEquals("item 0", text(0));
        assertEquals("changed", text(1));
    }

    private String text(int index) {
        return ((TextView) mList.getChildAt(index)).getText().toString();
    }

    /**
     * The finger lifts 500 ms after the last move, at the same x, so the drag ends with no motion,
     * unlike the quick swipe.
     */
    private void drag(int fromX, int toX) {
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, time, time, fromX);
        touch(MotionEvent.ACTION_MOVE, time, time + 500, toX);
        touch(MotionEvent.ACTION_UP, time, time + 1000, toX);
    }

    private void touch(int action, long downTime, long time, int x) {
        // y = 25 lies inside the 50 px-tall items, and the meta state is 0.
        mList.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, 25, 0));
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward by millis and runs every message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Checks that a reused row keeps the image of the act it now shows when a slower image load for
 * its old act finishes afterwards. HeldBackActivity stalls the first off-main-thread resource
 * lookup until the test counts down its latch. The test asks for a row, then reuses that row for
 * the second act, and only then releases the first load. It expects the row to still hold the
 * second act's bitmap.
 */
package com.jalritix.RevolutionaryActs.android.adapters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.models.Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ActsAdapterTest {

    /** Holds the first image thread back until the test lets it go. */
    public static class HeldBackActivity extends Activity {
        final AtomicBoolean mHeld = new AtomicBoolean();
        final CountDownLatch mRelease = new CountDownLatch(1);

        @Override
        public Resources getResources() {
            // compareAndSet lets only the first background caller wait, and the main thread never
            // waits, so the second act's image can still load.
            if (Looper.myLooper() != Looper.getMainLooper() && mHeld.compareAndSet(false, true)) {
                try {
                    mRelease.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getResources();
        }
    }

    @Test
    public void aRecycledRowKeepsItsNewActsImageWhenTheOldDecodeEndsLate() throws Exception {
        HeldBackActivity activity = Robolectric.buildActivity(HeldBackActivity.class).setup().get();
        ActsAdapter adapter = new ActsAdapter(activity, R.layout.list_item_act,
                new Act[] {new Act(1, R.drawable.act_1, false), new Act(2, R.drawable.act_2, false)});
        View row = adapter.getView(0, null, new FrameLayout(activity));
        // Polls for up to 500 × 20 ms = 10 s until the first load is parked, and stops early once
        // it is.
        for (int i = 0; i < 500 && !activity.mHeld.get(); i++) {
            Thread.sleep(20);
        }
        // Passing the same row as convertView reuses that view for position 1 while position 0's
        // load is still stalled.
        adapter.getView(1, row, new FrameLayout(activity));
        runPosted();
        ImageView image = row.findViewById(R.id.act_list_item_image);
        assertNotNull(image.getDrawable());
        Bitmap act2 = ((BitmapDrawable) image.getDrawable()).getBitmap();

        activity.mRelease.countDown();
        runPosted();
        assertSame(act2, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /**
     * Waits up to 10 s for work to be queued on the main looper, then runs it; if nothing is
     * posted, the full wait passes before the looper runs.
     */
    private static void runPosted() throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

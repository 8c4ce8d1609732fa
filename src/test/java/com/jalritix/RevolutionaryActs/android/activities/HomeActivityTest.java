/*
 * Robolectric tests of Home. They cover its list of 101 acts with updated markers, taps that open
 * an act's popup page, the act-of-the-day window and the result it returns, surprise-me by button
 * and by shake, revact links, and the buttons that open sites in the in-app browser. Started
 * activities are read off the application's shadow in order, so each expected start must be taken
 * with assertStarted before the next one is checked. The helpers cover Home the way a full-screen
 * window would and advance the main looper by a set time.
 */
package com.jalritix.RevolutionaryActs.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheActsAndOpensATappedOneWhoseMarkerGoesOnceViewed() throws Exception {
        ActivityController<HomeActivity> home = startHome(null);
        // Home opens the act-of-the-day window first, so that start is taken off the queue before
        // the others.
        assertStarted(LaunchActivity.class);
        HorizontalListView list = home.get().findViewById(R.id.horizontal_list_view);
        assertEquals(101, list.getAdapter().getCount());
        ImageView image = list.getChildAt(1).findViewById(R.id.act_list_item_image);
        // The item images arrive asynchronously, so this polls for up to 10 s, idling the looper
        // each time, until child 1 shows one.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertNotNull(image.getDrawable());
        // Act 2 is marked as updated and not yet viewed.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.act_list_item_updated).getVisibility());

        long time = SystemClock.uptimeMillis();
        // A tap at x 130 falls in the second child, position 1, which opens act id 2, since act
        // ids are one more than the position.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 130, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 130, 10, 0));
        Intent popupIntent = assertStarted(PopupActivity.class);
        assertEquals(2, popupIntent.getIntExtra(PopupActivity.ACT_ID_EXTRA, 0));
        // Home is covered before the popup is built, as happens on a device.
        cover(home);
        WebView page = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup().get().findViewById(R.id.f_webview);
        assertEquals("file:///android_asset/www/2.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/2.html");
        // Once the local page has finished loading, the popup runs a script on it; a link to
        // another local page stays in the web view.
        assertEquals("javascript:showNews();", shadowOf(page).getLastLoadedUrl());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/www/3.html"));

        // The page's link out opens the in-app browser, which marks the act viewed
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://campaign-site.example/"));
        Intent browserIntent = assertStarted(InternalBrowserActivity.class);
        assertEquals("http://campaign-site.example/", browserIntent.getStringExtra(InternalBrowserActivity.URL_EXTRA));
        Robolectric.buildActivity(InternalBrowserActivity.class, browserIntent).setup();
        // Home comes back through restart and resume, and the marker for act 2 must then be
        // hidden.
        home.restart().resume();
        idle(0);
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.act_list_item_updated).getVisibility());
    }

    @Test
    public void surpriseMeAndAShakeOpenARandomAct() {
        SensorManager sensorManager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Robolectric's sensor manager has no accelerometer until one is added; without it,
        // ShakeSensor.open would register nothing.
        shadowOf(sensorManager).addSensor(accelerometer);
        ActivityController<HomeActivity> home = startHome(null);
        assertStarted(LaunchActivity.class);

        home.get().findViewById(R.id.button_surprise_icon).performClick();
        // Advancing 5 s covers any delay before the popup starts.
        idle(5000);
        assertRandomAct(assertStarted(PopupActivity.class));

        // Home listens only while it is in front
        home.pause();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        home.resume();
        // Two readings of about 2 g come at 0 and 100 ms, then two of about 1 g at 599 and 600 ms.
        // These last two are 499 and 500 ms after the last strong reading, so Home's quiet time
        // decides which of them ends the shake.
        for (long millis : new long[] {0, 100, 599, 600}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setValues(new float[] {millis < 500 ? 20 : 9.8f, 0, 0})
                    .setTimestamp(millis * 1000000L)
                    .build());
        }
        idle(5000);
        assertRandomAct(assertStarted(PopupActivity.class));
    }

    @Test
    public void theActOfTheDayWindowOpensOnFirstStartAndReturnsAChoice() {
        ActivityController<HomeActivity> home = startHome(null);
        Intent launch = assertStarted(LaunchActivity.class);
        // The state saved while the window covers Home keeps it from opening again
        cover(home);
        home.restart().resume();
        idle(0);
        // No second window start follows.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        LaunchActivity window = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        WebView page = window.findViewById(R.id.f_webview);
        assertEquals("file:///android_asset/www/actoftheday-phone.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The expected act of the day: whole days since the epoch, counted in UTC, modulo 101,
        // plus 1, which always gives 1 to 101.
        long today = System.currentTimeMillis() / 86400000L % 101 + 1;
        // Once the page has finished, it receives the day's act number and its drawable's address
        // through a script call.
        assertEquals("javascript:setDay(" + today + ",'file:///android_res/drawable/act_" + today + ".png')",
                shadowOf(page).getLastLoadedUrl());
        // The page's revact link picks the act; the window then finishes with a result that Home
        // turns into a popup.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "revact://act?actId=" + today);
        returnResult(home, launch, window);
        assertEquals(today, assertStarted(PopupActivity.class).getIntExtra(PopupActivity.ACT_ID_EXTRA, 0));

        window = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        window.findViewById(R.id.button_surprise).performClick();
        returnResult(home, launch, window);
        assertRandomAct(assertStarted(PopupActivity.class));

        window = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // Browse returns a result that starts nothing.
        window.findViewById(R.id.button_browse).performClick();
        returnResult(home, launch, window);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void aRevactLinkOpensItsActOnceAndOneWithoutANumberOpensNone() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("revact://act?actId=101"));
        // The manifest routes revact links to Home.
        assertEquals(HomeActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<HomeActivity> home = startHome(link);
        idle(5000);
        // With a valid link, the first start is the popup, not the act-of-the-day window.
        assertEquals(101, assertStarted(PopupActivity.class).getIntExtra(PopupActivity.ACT_ID_EXTRA, 0));
        HorizontalListView list = home.get().findViewById(R.id.horizontal_list_view);
        // Scrolled to act 101, the list ends flush with its right edge, because scrollItems pulls
        // it back at the end.
        assertEquals(list.getWidth(), list.getChildAt(list.getChildCount() - 1).getRight());
        cover(home);
        // Coming back with saved state, the same link does not open the act a second time.
        home.restart().resume();
        idle(5000);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // An actId that is not a number opens no act, and Home opens the act-of-the-day window
        // instead.
        startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("revact://act?actId=five")));
        assertStarted(LaunchActivity.class);
        idle(5000);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void theMagazineAndCampaignButtonsOpenTheirSitesInTheInAppBrowser() {
        HomeActivity home = startHome(null).get();
        assertStarted(LaunchActivity.class);
        home.findViewById(R.id.button_blue_experience_life).performClick();
        assertEquals("http://magazine-site.example/",
                assertStarted(InternalBrowserActivity.class).getStringExtra(InternalBrowserActivity.URL_EXTRA));
        home.findViewById(R.id.button_blue_revolutionary_act).performClick();
        assertEquals("http://campaign-site.example/",
                assertStarted(InternalBrowserActivity.class).getStringExtra(InternalBrowserActivity.URL_EXTRA));
    }

    private ActivityController<HomeActivity> startHome(Intent intent) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // idle(0) runs whatever Home posted during setup without moving the clock.
        idle(0);
        return home;
    }

    /** A full-screen window covers Home: it stops and saves its state. */
    private static void cover(ActivityController<HomeActivity> home) {
        home.pause().stop().saveInstanceState(new Bundle());
    }

    private static void returnResult(ActivityController<HomeActivity> home, Intent request, LaunchActivity window) {
        // The window must have finished. Its result code and data go to Home under the request it
        // was started with, and then 5 s of posted work runs.
        assertTrue(window.isFinishing());
        shadowOf(home.get()).receiveResult(request, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        idle(5000);
    }

    private Intent assertStarted(Class<?> activity) {
        // getNextStartedActivity takes the oldest unread start, or null when there is none; in
        // that case getComponent throws before the assertion.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertRandomAct(Intent popup) {
        int actId = popup.getIntExtra(PopupActivity.ACT_ID_EXTRA, 0);
        // Act ids run from 1 to 101; the message names the id that fell outside this range.
        assertTrue("act " + actId, actId >= 1 && actId <= 101);
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs the tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

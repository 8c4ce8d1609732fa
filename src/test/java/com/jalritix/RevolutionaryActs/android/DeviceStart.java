/*
 * Runs the app in Robolectric as a device would. Starting from the launcher intent, it sets up
 * each activity and prints its screen. It then sleeps and idles the main looper in 100 ms steps,
 * for up to 4 s, waiting for the next start request. It stops once none comes. printScreen reports
 * the title, the number of items when the horizontal list is present, and the loaded page when a
 * web view is present.
 */
package com.jalritix.RevolutionaryActs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: the README's start command runs it in Robolectric, which plays the
 * device. It starts the launcher activity, starts each activity that the app asks to start and
 * prints each screen as it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when no start is requested, or when a started intent names no explicit
        // component.
        while (intent != null && intent.getComponent() != null) {
            // The class is loaded by name, and asSubclass throws if it is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            printScreen(activity);
            // The splash waits 3 s before it starts Home: wait a little longer for the next screen
            long waitUntil = System.currentTimeMillis() + 4000;
            while ((intent = shadowOf(app).getNextStartedActivity()) == null
                    && System.currentTimeMillis() < waitUntil) {
                Thread.sleep(100);
                // Idling lets tasks queued on the main looper run between checks.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void printScreen(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        AdapterView<?> list = activity.findViewById(R.id.horizontal_list_view);
        if (list != null) {
            System.out.println("  acts in the list: " + list.getAdapter().getCount());
        }
        WebView webView = activity.findViewById(R.id.f_webview);
        if (webView != null) {
            String page = shadowOf(webView).getLastLoadedUrl();
            System.out.println("  page: " + page);
            // Robolectric's web view loads nothing: tell its client that the page finished
            shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
            // If the finished-page callback loaded another address, such as a script call, it is
            // printed as what runs after the load.
            if (!page.equals(shadowOf(webView).getLastLoadedUrl())) {
                System.out.println("  run once loaded: " + shadowOf(webView).getLastLoadedUrl());
            }
        }
    }
}

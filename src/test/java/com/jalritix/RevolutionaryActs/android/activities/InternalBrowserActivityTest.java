/*
 * Robolectric tests of the in-app browser, which is started with an address extra. The bar title
 * follows the finished page's title, with the app name as fallback. The bar's buttons hand the
 * page to an outside viewer or to a share chooser. A missing network brings up a dialog and a load
 * error brings up a toast. An mp3 link goes to an audio player, while other links stay in the
 * page. startBrowser builds and sets up the activity with one fixed address.
 */
package com.jalritix.RevolutionaryActs.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalritix.RevolutionaryActs.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InternalBrowserActivityTest {

    /**
     * One address serves as the loaded page, the shared text and the base of the test links.
     */
    private static final String URL = "http://campaign-site.example/";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void showsThePageTitleAndSendsThePageOnFromItsBar() {
        InternalBrowserActivity browser = startBrowser();
        WebView page = browser.findViewById(R.id.f_webview);
        TextView title = browser.findViewById(R.id.actionbar_title);
        // The client is the one the activity set on its web view, read from the shadow.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        // Robolectric's web view has the loaded address for its title; a new one has none
        client.onPageFinished(page, URL);
        // The title is checked only after the main looper has run what is queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, title.getText().toString());
        client.onPageFinished(new WebView(browser), URL);
        shadowOf(Looper.getMainLooper()).idle();
        // A page with no title gives the app name.
        assertEquals("Revolutionary Acts", title.getText().toString());

        browser.findViewById(R.id.actionbar_browser_button).performClick();
        // The outside viewer gets a VIEW intent with the page address as its data.
        Intent view = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());

        browser.findViewById(R.id.actionbar_share_button).performClick();
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Revolutionary Acts - " + URL, share.getStringExtra(Intent.EXTRA_TEXT));
        // Only the quoted app name in typographic quotes is checked within the subject.
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("\u201c101 Ways\u201d mobile app"));
    }

    @Test
    public void warnsWithoutANetworkAndOnALoadError() {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network from the start, so the warning shows as soon as the activity
        // is set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InternalBrowserActivity browser = startBrowser();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        WebView page = browser.findViewById(R.id.f_webview);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the toast must name the support contact.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", URL);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("support@campaign-site.example"));
    }

    @Test
    public void sendsAnMp3LinkToAnAudioPlayer() {
        WebView page = startBrowser().findViewById(R.id.f_webview);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URL + "talk.mp3"));
        Intent play = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // An ordinary page link returns false, so the web view loads it.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URL + "page.html"));
    }

    private InternalBrowserActivity startBrowser() {
        Intent intent = new Intent(mApp, InternalBrowserActivity.class).putExtra(InternalBrowserActivity.URL_EXTRA, URL);
        return Robolectric.buildActivity(InternalBrowserActivity.class, intent).setup().get();
    }
}

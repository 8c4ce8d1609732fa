/*
 * Hosts a single WebView set up for JavaScript and file access, and switches its behaviour by a
 * content mode that one of the three load methods sets. Activities find the fragment in their
 * layout and call a load method after onCreateView has created the web view. The mode then steers
 * the WebViewClient callbacks. The launch page receives the day's act through a setDay script call
 * and sends act links back to LaunchActivity. A popup page gets showNews for updated acts and
 * sends outside links to InternalBrowserActivity. Browser mode copies page titles into the
 * activity title.
 */
package com.jalritix.RevolutionaryActs.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.RevolutionaryActsApplication;
import com.jalritix.RevolutionaryActs.android.activities.HomeActivity;
import com.jalritix.RevolutionaryActs.android.activities.InternalBrowserActivity;
import com.jalritix.RevolutionaryActs.android.activities.LaunchActivity;

public class WebViewFragment extends Fragment {

    private static final String TAG = "WebViewFragment";
    private static final String JS_INTERFACE = "ANDROID_JS_INTERFACE";

    /**
     * Content modes kept in mContentType, which stays -1 until a load method runs; in that state
     * onPageFinished does nothing and shouldOverrideUrlLoading takes its default branch.
     */
    private static final int LAUNCH_ACTIVITY_CONTENT = 1;
    private static final int POPUP_ACTIVITY_CONTENT = 2;
    private static final int BROWSER_ACTIVITY_CONTENT = 3;

    private WebView mWebView;
    private int mContentType = -1;
    private boolean mActUpdated;
    private int mActId;

    /**
     * Turns a page title into an activity title, using a fixed default for a null or empty title,
     * and posts the update through mHandler so setActivityTitle runs on the handler's thread
     * rather than the caller's.
     */
    private class JavascriptInterface {
        public void setActivityTitleThread(String pageTitle) {
            String title;
            if (pageTitle == null || pageTitle.length() == 0) {
                // Use the default one if the page title is empty
                title = "Revolutionary Acts";
            } else {
                title = pageTitle;
            }
            final String finalTitle = title;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setActivityTitle(finalTitle);
                }
            });
        }
    }

    /**
     * Handler for updating the title
     */
    private Handler mHandler = new Handler();

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.i(TAG, "JS Console message: (" + sourceID + ": " + lineNumber + ") " + message);
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            switch(mContentType) {
                case LAUNCH_ACTIVITY_CONTENT:
                    // Counts whole days since the epoch and wraps them onto act numbers 1 to 101.
                    // For example, 1,000,000,000 ms is 1,000,000 s, which divided by 86400 gives
                    // 11 days; 11 % 101 = 11, plus 1 gives act 12. The value changes once per UTC
                    // day.
                    long dayIndex = System.currentTimeMillis() / 1000 / 86400 % 101 + 1;
                    // This must work for both old and new versions of Android
                    String imageLocation = RevolutionaryActsApplication.isSDKVersionGreaterEqual10() ?
                            "file:///android_res/drawable/act_" + dayIndex + ".png"
                            :
                            "../res/drawable-hdpi/act_" + dayIndex + ".png";
                    view.loadUrl("javascript:setDay(" + dayIndex + ",'" + imageLocation + "')");
                    break;
                case POPUP_ACTIVITY_CONTENT:
                    if (mActUpdated) {
                        view.loadUrl("javascript:showNews();");
                    }
                    break;
                case BROWSER_ACTIVITY_CONTENT:
                    // In browser mode, each finished page's title is copied into the hosting
                    // activity's title.
                    new JavascriptInterface().setActivityTitleThread(view.getTitle());
                    break;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "Error " + errorCode + ": " + description);
            // Only browser mode shows the user a toast; errors on the local launch and popup pages
            // are only logged.
            switch(mContentType) {
                case BROWSER_ACTIVITY_CONTENT:
                    Toast.makeText(view.getContext(),
                            "Couldn't load page! Please let us know at " +
                                    getActivity().getString(R.string.support_email)
                            , Toast.LENGTH_LONG).show();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself, so the launch page
            // never navigates away, whichever link is tapped.
            boolean override = true;

            switch(mContentType) {
                case LAUNCH_ACTIVITY_CONTENT:
                    // A link beginning with revact carries the chosen act in its query parameter,
                    // and that act id ends LaunchActivity as its result.
                    if (url.startsWith("revact")) {
                        Uri uri = Uri.parse(url);
                        String actId = uri.getQueryParameter(HomeActivity.DATA_INTENT_ACT_PARAMETER);
                        ((LaunchActivity)getActivity()).returnResultWithActId(Integer.valueOf(actId));
                    }
                    break;
                case POPUP_ACTIVITY_CONTENT:
                    // Local file pages load in place. Any other URL opens in
                    // InternalBrowserActivity with the current act id passed as a string, and this
                    // view stays on its page.
                    override = !url.startsWith("file");
                    if (override) {
                        Intent intent = new Intent(getActivity(), InternalBrowserActivity.class);
                        intent.putExtra(InternalBrowserActivity.ACT_ID_EXTRA,
                                Integer.toString(mActId));
                        intent.putExtra(InternalBrowserActivity.URL_EXTRA, url);
                        getActivity().startActivity(intent);
                    }
                    break;
                // Covers browser mode and the unset mode. A link ending in .mp3 goes to an audio
                // viewer, and one ending in .mp4 or .3gp goes to a video viewer, while the page
                // stays put. Any other URL gets the base client's answer.
                default:
                    boolean handleUrl = false;
                    if (url.endsWith(".mp3")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "audio/*");
                        view.getContext().startActivity(intent);
                        handleUrl = true;
                    }
                    if (url.endsWith(".mp4")
                            || url.endsWith(".3gp")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        view.getContext().startActivity(intent);
                        handleUrl = true;
                    }
                    if (handleUrl == false) {
                        handleUrl = super.shouldOverrideUrlLoading(view, url);
                    }
                    override = handleUrl;
            }

            return override;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_web_view, null);
        mWebView = (WebView) root.findViewById(R.id.f_webview);
        // A saved state brings back the previous page and history. initializeWebView runs in both
        // branches, so the settings and clients are applied either way.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);

            initializeWebView();
        } else {
            // Initialize the WebView
            initializeWebView();
        }
        return root;
    }

    /**
     * Saves the WebView state so it can be restored after rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the WebView's back and forward state in the same bundle that onCreateView
        // receives after recreation.
        mWebView.saveState(savedInstanceState);
    }

    private void initializeWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setPadding(0, 0, 0, 0);
        // A scale of 0 leaves the initial zoom to the WebView's default.
        mWebView.setInitialScale(0);

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * Only browser mode changes the title, and only while the fragment is attached to an activity,
     * since a posted update may arrive after it detaches.
     */
    public void setActivityTitle(String title) {
        switch(mContentType) {
            case BROWSER_ACTIVITY_CONTENT:
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Needs mWebView to exist, so it must be called after onCreateView, as LaunchActivity does in
     * its onCreate.
     */
    public void loadLaunchActivityContent() {
        mContentType = LAUNCH_ACTIVITY_CONTENT;

        mWebView.getSettings().setBuiltInZoomControls(false);

        // Consume move events so the page can't be scrolled
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for move events swallows drags, so the page cannot scroll,
                // while down and up events still reach the page and links stay tappable.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        mWebView.setVerticalScrollBarEnabled(false);

        // Large screens and above get actoftheday.html; smaller screens get the phone layout.
        if (RevolutionaryActsApplication.isScreenDeviceGreaterEqualLarge())
            mWebView.loadUrl("file:///android_asset/www/actoftheday.html");
        else
            mWebView.loadUrl("file:///android_asset/www/actoftheday-phone.html");
    }

    public void loadPopupActivityContent(int actId, boolean actUpdated) {
        mContentType = POPUP_ACTIVITY_CONTENT;
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Act N loads the asset page N.html, for example 12.html for act 12.
        mWebView.loadUrl("file:///android_asset/www/" + actId + ".html");
        // Kept for the page callbacks: mActUpdated decides whether onPageFinished calls showNews,
        // and mActId is passed along with outside links.
        mActId = actId;
        mActUpdated = actUpdated;
    }

    /**
     * Turns on zoom controls and fits the page width, because arbitrary web pages are shown here
     * rather than the fixed local pages.
     */
    public void loadInternalBrowserActivityContent(String url) {
        mContentType = BROWSER_ACTIVITY_CONTENT;
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Load the page zoomed out to fit the screen width
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Use the page's viewport width
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.loadUrl(url);
    }
}

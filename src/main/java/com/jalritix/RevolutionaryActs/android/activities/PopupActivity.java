/*
 * Displays one act's page in a full-screen web view fragment, taking the act number and its
 * updated flag from launch extras that ActsListFragment.popOpenAct supplies. Leaving with back
 * plays the slide-down exit transition.
 */
package com.jalritix.RevolutionaryActs.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.fragments.WebViewFragment;

public class PopupActivity extends FragmentActivity {

    public static final String ACT_ID_EXTRA = "ACT_ID_EXTRA";
    public static final String ACT_UPDATED_EXTRA = "ACT_UPDATED_EXTRA";

    WebViewFragment mWebViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_popup);

        Bundle extraBundle = this.getIntent().getExtras();
        // A key missing from the extras reads as 0 here and as false below, which are the Bundle
        // defaults.
        int actId = extraBundle.getInt(ACT_ID_EXTRA);
        boolean actUpdated = extraBundle.getBoolean(ACT_UPDATED_EXTRA);

        mWebViewFragment = (WebViewFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
        // The updated flag decides whether the page's showNews script is called once loading
        // finishes.
        mWebViewFragment.loadPopupActivityContent(actId, actUpdated);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        defaultExitTransition();
    }

    private void defaultExitTransition() {
        this.overridePendingTransition(R.anim.activity_no_slide, R.anim.activity_slide_out_down);
    }
}

/*
 * Shows the act-of-the-day page in an embedded web view fragment and reports the user's choice to
 * whichever activity started it for a result. Browse finishes with no result set. Surprise returns
 * REQUEST_SURPRISE_RESULT_CODE. A tapped act link in the page reaches returnResultWithActId
 * through the fragment and returns REQUEST_ACT_RESULT_CODE with the act id under
 * REQUEST_ACT_ID_DATA. Every exit path plays the same slide-down transition.
 */
package com.jalritix.RevolutionaryActs.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.fragments.WebViewFragment;

public class LaunchActivity extends FragmentActivity {

    public static final String REQUEST_ACT_ID_DATA = "REQUEST_ACT_ID_DATA";
    public static final int LAUNCH_ACTIVITY_REQUEST_CODE = 1;
    public static final int REQUEST_SURPRISE_RESULT_CODE = 2;
    public static final int REQUEST_ACT_RESULT_CODE = 3;

    WebViewFragment mWebViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_launch);

        findViewById(R.id.button_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without calling setResult leaves the standard cancelled result for the
                // caller.
                finish();
                defaultExitTransition();
            }
        });

        findViewById(R.id.button_surprise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(REQUEST_SURPRISE_RESULT_CODE);
            }
        });

        // The fragment is declared in the layout, so it exists once setContentView returns, and
        // its web view is ready before content is loaded into it.
        mWebViewFragment = (WebViewFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
        mWebViewFragment.loadLaunchActivityContent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        defaultExitTransition();
    }

    public void returnResultWithActId(int actId) {
        Intent data = new Intent();
        data.putExtra(REQUEST_ACT_ID_DATA, actId);
        returnResult(REQUEST_ACT_RESULT_CODE, data);
    }

    private void returnResult(int resultCode) {
        returnResult(resultCode, null);
    }

    /**
     * When this activity is embedded in a parent activity, the result is set on the parent,
     * because the caller receives the parent's result.
     */
    private void returnResult(int resultCode, Intent data) {
        if (data == null) {
            data = new Intent();
        }
        if (this.getParent() == null) {
            setResult(resultCode, data);
        } else {
            this.getParent().setResult(resultCode, data);
        }
        finish();
        defaultExitTransition();
    }

    private void defaultExitTransition() {
        this.overridePendingTransition(R.anim.activity_no_slide, R.anim.activity_slide_out_down);
    }
}

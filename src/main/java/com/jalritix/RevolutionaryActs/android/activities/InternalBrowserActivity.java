/*
 * Shows a URL from the starting intent in a WebViewFragment under a custom title bar, with buttons
 * to open the URL in an external browser or share it. When an act id comes with the intent, that
 * act is marked viewed in the preferences the application class clears on a version change. The
 * bar's title is saved and restored across recreation. Each resume warns with a dialog if no
 * network is active.
 */
package com.jalritix.RevolutionaryActs.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.RevolutionaryActsApplication;
import com.jalritix.RevolutionaryActs.android.fragments.ActsListFragment;
import com.jalritix.RevolutionaryActs.android.fragments.WebViewFragment;

public class InternalBrowserActivity extends FragmentActivity {
	public static final String TAG = "WebBrowserActivity";
	public static final String URL_EXTRA = "URL_EXTRA";
	public static final String ACT_ID_EXTRA = "ACT_ID_EXTRA";

	public static final String SAVED_INSTANCE_STATE_TITLE = "SAVED_INSTANCE_STATE_TITLE";

	private WebViewFragment mWebViewFragment;
	private TextView mActionBarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		Bundle extras = getIntent().getExtras();
		// Callers must supply extras. URL_EXTRA is the page to load and also what the
		// external-browser button opens.
		final String url = extras.getString(URL_EXTRA);
		String actId = extras.getString(ACT_ID_EXTRA);

		// Save the new selected act to the preferences
		if(actId != null) {
			SharedPreferences actsViewedSharedPreferences = getSharedPreferences(ActsListFragment.ACTS_VIEWED_SHARED_PREFERENCE, MODE_PRIVATE);
			SharedPreferences.Editor editor = actsViewedSharedPreferences.edit();
			// The act id string itself is the preference key, for example "12" → true, and commit
			// writes it synchronously.
			editor.putBoolean(actId, true);
			editor.commit();
			extras.remove(ACT_ID_EXTRA);
		}

		mActionBarTitle = (TextView) findViewById(R.id.actionbar_title);

		findViewById(R.id.actionbar_browser_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW);
				// The url was captured in onCreate, so this opens the original address, not a page
				// navigated to later.
				webIntent.setData(Uri.parse(url));
				startActivity(webIntent);
			}
		});

		findViewById(R.id.actionbar_share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "An article via \u201c101 Ways\u201d mobile app by Sample Magazine & campaign-site.example:");
				// The share text uses the WebView's current URL, unlike the browser button.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
				startActivity(Intent.createChooser(sendIntent, "Share using"));
			}
		});

		mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
		mWebViewFragment.loadInternalBrowserActivityContent(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the check runs on each resume, returning to the screen while offline shows the
		// warning again.
		checkNetworkReachability();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CharSequence title = savedInstanceState.getCharSequence(SAVED_INSTANCE_STATE_TITLE);
		// When no title was saved, the bar falls back to the default browser title string.
		if (title == null) {
			mActionBarTitle.setText(RevolutionaryActsApplication.getStringResource(R.string.default_browser_title));
		} else {
			mActionBarTitle.setText(title);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This saves the bar's text rather than the activity title, so whatever setTitle last set
		// is what comes back.
		outState.putCharSequence(SAVED_INSTANCE_STATE_TITLE, mActionBarTitle.getText());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mActionBarTitle.setText(title);
	}

	private boolean checkNetworkReachability() {
		boolean isReachable = true;

		// No active network connection: warn the user
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		// A network that is still connecting counts as reachable; only a missing or disconnected
		// one shows the dialog.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()){
			isReachable = false;
			new AlertDialog.Builder(this)
			.setTitle(this.getResources().getString(R.string.alert_warning_title))
			.setMessage(this.getResources().getString(R.string.alert_network_message))
			.setPositiveButton("OK", null)
			.setNegativeButton(null, null)
			.show();
		}

		return isReachable;
	}

	private String getShareText() {
		String shareText = "";
		// Without the fragment the share text is empty; otherwise it reads "<title> - <current
		// url>".
		if (mWebViewFragment != null) {
			shareText = mActionBarTitle.getText() + " - " + mWebViewFragment.getWebView().getUrl();
		}
		return shareText;
	}
}

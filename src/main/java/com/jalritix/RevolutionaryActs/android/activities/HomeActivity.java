/*
 * Home screen that hosts the acts list fragment, with buttons that open the launch window, two
 * sites in the in-app browser, or a random act. An act id can arrive as a query parameter of the
 * launch URI, and onResume opens it. Otherwise, on an initial launch, onResume shows the launch
 * window, whose choice comes back through onActivityResult. A shake sensor also opens a random act
 * while the activity is in the foreground.
 */
package com.jalritix.RevolutionaryActs.android.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.fragments.ActsListFragment;
import com.jalritix.RevolutionaryActs.android.sensors.ShakeSensor;

public class HomeActivity extends FragmentActivity implements ShakeSensor.Callback {
	public static final String TAG = "HomeActivity";
	public static final String DATA_INTENT_ACT_PARAMETER = "actId";
	public static final String SAVED_INSTANCE_STATE_IS_INITIAL_LAUNCH = "SAVED_INSTANCE_STATE_IS_INITIAL_LAUNCH";

	private ActsListFragment mActsListFragment;
	private ShakeSensor mShakeSensor;
	/**
	 * Holds the 1-based act id from the launch URI; 0 means none.
	 */
	private int mActId = 0;
	/**
	 * Stays true until the first onSaveInstanceState. After that, onResume no longer opens the
	 * launch window, both in this instance and in one recreated from the saved bundle.
	 */
	private boolean mIsInitialLaunch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		printScreenInfo();

		// Acts list
		mActsListFragment = (ActsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_list_acts);

		// Banner button
		findViewById(R.id.button_banner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openLaunchWindow();
			}
		});

		// Magazine site button
		findViewById(R.id.button_blue_experience_life).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(HomeActivity.this, InternalBrowserActivity.class);
				browserIntent.putExtra(InternalBrowserActivity.URL_EXTRA, "http://magazine-site.example/");
				startActivity(browserIntent);
			}
		});

		// Campaign site button
		findViewById(R.id.button_blue_revolutionary_act).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(HomeActivity.this, InternalBrowserActivity.class);
				browserIntent.putExtra(InternalBrowserActivity.URL_EXTRA, "http://campaign-site.example/");
				startActivity(browserIntent);
			}
		});

		// Surprise me button
		findViewById(R.id.button_surprise_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActsListFragment.randomScrollAndOpen();
			}
		});

		// Check if any act is selected
		Intent i = getIntent();
		Uri data = i.getData();
		// A launch without URI data leaves mActId at 0.
		if (data != null) {
			String id = data.getQueryParameter(DATA_INTENT_ACT_PARAMETER);
			try {
				// A missing parameter (null) and a non-numeric one such as "abc" both throw
				// NumberFormatException, so both fall back to 0 and no act opens.
				mActId = Integer.valueOf(id);
			} catch (NumberFormatException e) {
				mActId = 0;
			}
		}

		// The sensor is created here but only starts listening in onResume.
		mShakeSensor = new ShakeSensor(this,1.5,500L,this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState");
		// The flag is set before it is stored, so the bundle always carries false and a recreated
		// activity skips the launch window.
		mIsInitialLaunch = false;
		outState.putBoolean(SAVED_INSTANCE_STATE_IS_INITIAL_LAUNCH, mIsInitialLaunch);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v(TAG, "onRestoreInstanceState");
		// This runs after onCreate and before onResume, so the restored flag is in place when
		// onResume decides about the launch window.
		mIsInitialLaunch = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_IS_INITIAL_LAUNCH);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list takes 0-based positions, so act 5 opens item 4. A linked act takes priority
		// over the launch window and opens once: it is cleared once handed to the list.
		if (mActId > 0) {
			mActsListFragment.scrollAndOpenItem(mActId - 1);
			mActId = 0;
		} else if(mIsInitialLaunch){
			openLaunchWindow();
		}

		// Opened on every resume. onPause and shakingStopped close it, so shake detection resumes
		// only after the next onResume.
		mShakeSensor.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shake callbacks stop while the activity is not in the foreground.
		mShakeSensor.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mShakeSensor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_ACT_RESULT_CODE carries a 1-based act id in REQUEST_ACT_ID_DATA and
		// REQUEST_SURPRISE_RESULT_CODE asks for a random act. Any other result does nothing.
		if (requestCode == LaunchActivity.LAUNCH_ACTIVITY_REQUEST_CODE) {
			switch (resultCode) {
				// Open the act chosen in the launch window
				case LaunchActivity.REQUEST_ACT_RESULT_CODE:
					// Converts the 1-based id to a list position, so act 12 becomes 11; a missing
					// id defaults to 0 and gives -1.
					mActsListFragment.scrollAndOpenItem(data.getIntExtra(LaunchActivity.REQUEST_ACT_ID_DATA, 0) - 1);
					break;
				// Surprise me chosen in the launch window
				case LaunchActivity.REQUEST_SURPRISE_RESULT_CODE:
					mActsListFragment.randomScrollAndOpen();
					break;
			}
		}
	}

	private void openLaunchWindow() {
		Intent launchActIntent = new Intent(this, LaunchActivity.class);
		// CLEAR_TOP brings an existing LaunchActivity in the task to the top instead of stacking
		// another copy.
		launchActIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(launchActIntent, LaunchActivity.LAUNCH_ACTIVITY_REQUEST_CODE);
		overridePendingTransition(R.anim.activity_slide_in_up,R.anim.activity_no_slide);
	}

	@Override
	public void shakingStarted() {

	}

	@Override
	public void shakingStopped() {
		// Closing first keeps continued shaking from triggering more random acts while this one
		// opens.
		mShakeSensor.close();
		mActsListFragment.randomScrollAndOpen();

	}

	/**
	 * Only logs the display size, density metrics and screen-size bucket; it changes no state.
	 */
	private void printScreenInfo(){
		Log.i(TAG, "screen width: "+getWindowManager().getDefaultDisplay().getWidth());
		Log.i(TAG, "screen height: "+getWindowManager().getDefaultDisplay().getHeight());


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Log.i(TAG, "density = "+metrics.density);
		Log.i(TAG, "scaledDensity = "+metrics.scaledDensity);
		Log.i(TAG, "widthPixels = "+metrics.widthPixels);
		Log.i(TAG, "heightPixels = "+metrics.heightPixels);
		Log.i(TAG, "xdpi = "+metrics.xdpi);
		Log.i(TAG, "ydpi = "+metrics.ydpi);


		// A value outside the four checked buckets, such as an undefined size, logs no size line.
		int screenType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenType==Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			Log.i(TAG, "screen size: small");	
		}
		if (screenType==Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			Log.i(TAG, "screen size: normal");	
		}
		if (screenType==Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			Log.i(TAG, "screen size: large");	
		}
		if (screenType==Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			Log.i(TAG, "screen size: xlarge");	
		}
	}
}

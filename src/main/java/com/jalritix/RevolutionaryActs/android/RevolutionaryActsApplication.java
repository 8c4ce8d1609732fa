/*
 * Keeps a static reference to the application context so other classes can read strings,
 * drawables, colors, the package name and screen or SDK checks without holding their own Context.
 * On startup it compares the installed version code with the one stored in the acts-viewed
 * preferences. When they differ it wipes that store, so viewed marks reset with each new release.
 */
package com.jalritix.RevolutionaryActs.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.jalritix.RevolutionaryActs.android.fragments.ActsListFragment;

public class RevolutionaryActsApplication extends Application {

	private static Context mContext;

	//Array of act IDs that have been updated in this release of the app
	public final Integer[] updatedInThisVersion = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 24, 26, 28,
			31, 33, 54, 55, 56, 57, 60, 61, 62, 63, 67, 68, 70, 73, 77, 87, 89, 95, 96};

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run first: every static getter below dereferences mContext and would throw if
		// called before onCreate.
		mContext = this;

		try {
			SharedPreferences actsViewedSharedPreferences = mContext.getSharedPreferences(ActsListFragment.ACTS_VIEWED_SHARED_PREFERENCE, Context.MODE_PRIVATE);
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			// A fresh install has no "version" key, so getInt returns 0 and the store is cleared
			// and stamped. For example, a stored 12 with an installed 13 drops every viewed flag.
			if(versionCode != actsViewedSharedPreferences.getInt("version", 0)) {
				SharedPreferences.Editor editor = actsViewedSharedPreferences.edit();
				editor.clear();
				editor.putInt("version", versionCode);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getStringResource(int resId) {
		return mContext.getResources().getString(resId);
	}

	public static Drawable getDrawableResource(int resId) {
		return mContext.getResources().getDrawable(resId);
	}

	public static int getColorResource(int resId) {
		return mContext.getResources().getColor(resId);
	}

	public static String getAppPackageName() {
		return mContext.getPackageName();
	}

	public static boolean isSDKVersionGreaterEqual10() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1);
    }

	public static boolean isScreenDeviceGreaterEqualLarge() {
		// The mask keeps only the screen-size bits of screenLayout, so other layout flags cannot
		// change the comparison.
		int screenType = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE || screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
}

/*
 * Robolectric tests of app start. The launcher entry is the splash, which starts Home exactly once
 * after its wait, even when a rotation happens during the wait. The Application's onCreate clears
 * the viewed marks in the ActsViewed preferences when the stored version code differs from the
 * installed one, then stores the installed code.
 */
package com.jalritix.RevolutionaryActs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalritix.RevolutionaryActs.android.activities.HomeActivity;
import com.jalritix.RevolutionaryActs.android.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void theLauncherActivityStartsHomeOnceItsWaitIsOver() throws Exception {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // Turning the device during the wait still starts Home once
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // The configuration change to landscape lands in the middle of the splash's wait.
        RuntimeEnvironment.setQualifiers("+land");
        splash.configurationChange();
        Thread.sleep(2500);
        // Nothing may start before 2.5 s have passed.
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
        Intent next = null;
        // Then polls in 100 ms steps, for up to 10 s, for the Home start.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Thread.sleep(1000);
        // One more second with no further start shows that Home was started only once.
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void theAppClearsTheViewedMarksWhenTheVersionCodeChanges() throws Exception {
        SharedPreferences viewed = mApp.getSharedPreferences("ActsViewed", Context.MODE_PRIVATE);
        int versionCode = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;

        // The stored version equals the installed one, so onCreate must leave the mark set.
        viewed.edit().putInt("version", versionCode).putBoolean("5", true).commit();
        mApp.onCreate();
        assertTrue(viewed.getBoolean("5", false));

        // The stored code now differs, so the mark goes and the installed code is written back.
        viewed.edit().putInt("version", versionCode + 1).commit();
        mApp.onCreate();
        assertFalse(viewed.getBoolean("5", false));
        assertEquals(versionCode, viewed.getInt("version", 0));
    }
}

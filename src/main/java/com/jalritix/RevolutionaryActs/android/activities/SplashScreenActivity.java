package com.jalritix.RevolutionaryActs.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.jalritix.RevolutionaryActs.android.R;

/**
 * Activity class that houses the Splash Screen UI, which is the initial starting point for
 * this application.
 *
 */
public class SplashScreenActivity extends Activity {

    /*
    ** Private Instance Variables **
     */
    Thread splashThread;

    // ------------------------------------------------------------------------------------------ //
    // ---------------- PUBLIC INTERFACE - Activity Lifecycle Methods --------------------------- //
    // ------------------------------------------------------------------------------------------ //


    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // Keeps a handle on the activity, because inside the Thread subclass `this` is the thread.
        final SplashScreenActivity splashScreen = this;

        // Implement Splash Screen functionality
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                // Waits in 100 ms steps up to 3000 ms, which is 30 sleeps. An interrupt ends the
                // wait early. The next screen still starts because that happens in finally.
                int waited = 0;
                // Splash screen time.
                int SPLASH_TIME = 3000;

                try {
                    while (waited < SPLASH_TIME) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Once we're done with splash screen, go to the act browser.
                    Intent intent = new Intent(splashScreen,
                            HomeActivity.class);
                    startActivity(intent);
                    // Here `this` is the anonymous thread, so this interrupts the splash thread
                    // itself, not the activity.
                    stopThread(this);
                }
            }
        };
        splashThread.start();
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        // The fly-in animations replay whenever the activity becomes visible again, not only on
        // first creation.
        super.onStart();

        // Logo fly-in animation onStart
        findViewById(R.id.splashscreen_logo).startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_enter_top));
        findViewById(R.id.splashscreen_developed_by).startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_enter_bottom));
        findViewById(R.id.splashscreen_powered).startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_enter_left));

    }


    // ------------------------------------------------------------------------------------------ //
    // ---------------- PUBLIC INTERFACE - Public Methods --------------------------------------- //
    // ------------------------------------------------------------------------------------------ //

    /**
     * Immediately stops the thread used to house the splash screen UI.
     *
     * @param runner
     */
    public synchronized void stopThread(Thread runner) {
        // A null runner is ignored. Interrupting a sleeping thread ends its sleep with
        // InterruptedException.
        if(runner != null) {
            runner.interrupt();
        }
    }
}

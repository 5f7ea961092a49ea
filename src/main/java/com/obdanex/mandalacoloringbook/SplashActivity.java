package com.obdanex.mandalacoloringbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher screen: shows the app's name for a moment, then opens Home and finishes.
 */
public class SplashActivity extends Activity {

    private static final int SPLASH_DURATION = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A user who left the splash with back before the delay ends gets no Home.
                if (!isFinishing()) {
                    startActivity(new Intent(SplashActivity.this, Home.class));
                    finish();
                }
            }
        }, SPLASH_DURATION);
    }
}

/*
 * Shows the app version, then routes to Home when stored credentials exist, or to LoginActivity
 * otherwise. The choice runs on a delayed Handler post, 400 ms by default. onDestroy clears that
 * post, so leaving early starts neither screen.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

public class SplashActivity extends AppCompatActivity {

    public TextView versionTextView;
    public int splashDelay = 400;
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // isTaskRoot is false when this activity is not the first in its task. In that case
            // the splash closes before inflating its layout and schedules nothing.
            if (!isTaskRoot()) {
                finish();
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        setContentView(R.layout.activity_splash);
        versionTextView = (TextView) findViewById(R.id.splash_version_tv);

        // One device model gets double the default delay.
        if (Build.MODEL.equals("SM-G531F")) {
            splashDelay = 800;
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionTextView.setText(getString(R.string.version_text) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each branch calls finish, so going back from Home or Login does not return to the
        // splash.
        handler.postDelayed(new Runnable() {
            public void run() {
                PreferenceProvider preferenceProvider = new PreferenceProvider(SplashActivity.this);

                String username = preferenceProvider.getStringValue("username");
                String password = preferenceProvider.getStringValue("password");

                // Both values must be non-null and non-empty. For example, username "a" with an
                // empty password goes to LoginActivity.
                if (username != null && password != null && username.length() > 0 && password.length() > 0) {
                    Intent mIntent = new Intent(SplashActivity.this, Home.class);
                    startActivity(mIntent);
                    finish();
                } else {
                    Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            }
        }, splashDelay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash left before the delay ends routes nowhere.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows the login screen. On creation it sets up the Facebook and Firebase analytics loggers and
 * publishes itself and them through static fields. It then fills the fragment container with an
 * OfflineFragment or a TrueCallerLoginFragment, depending on connectivity. Results of activities
 * started with request code 100 come back here and are passed on to whichever fragment sits in
 * that container.
 */
package com.valrerex.openupapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.fragments.OfflineFragment;
import com.valrerex.openupapp.fragments.TrueCallerLoginFragment;
import com.valrerex.openupapp.helper.Constants;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Static, so any code can reach these through the class; each new LoginActivity overwrites all
     * three, so they refer to the most recently created instance.
     */
    public static AppEventsLogger facebookAnalytics;
    public static FirebaseAnalytics firebaseAnalytics;
    public static Activity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // The screen is locked to portrait only below Android 8.0 (API 26); from API 26 on,
        // orientation is left unset here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Process-wide switch that lets vector drawables be loaded from resources on platforms
        // without native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        loginActivity = this;

        facebookAnalytics = AppEventsLogger.newLogger(getApplicationContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Connectivity is checked once here. A fragment is only set at creation time; replace
        // swaps out the one a recreation restores.
        if (!Constants.isOnline(this)) {
            OfflineFragment offlineFragment = new OfflineFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, offlineFragment).commit();
        } else {
            TrueCallerLoginFragment trueCallerLoginFragment = new TrueCallerLoginFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, trueCallerLoginFragment).commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult: login activity request code= " + requestCode);

        // Only request code 100 is forwarded, to the fragment on screen (the
        // TrueCallerLoginFragment that asked for the profile). Other codes are only logged.
        if (requestCode == 100) {
            Fragment trueCallerLoginFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            trueCallerLoginFragment.onActivityResult(requestCode, resultCode, data);
        }

    }
}

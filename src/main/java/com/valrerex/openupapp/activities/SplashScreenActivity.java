/*
 * Shows an animated splash screen while it decides where to send the user. onCreate first takes a
 * deep-link target from the intent's URI or its "screen" extra. If it finds a "link" extra
 * instead, it opens that link and ends the process. It then styles and animates the texts, logs an
 * app-open event and subscribes to push topics, and fills the bottom tagline from cached and then
 * remote config data. After 1500 ms, goToNextActivity opens login, home (with path as DEEP_LINK)
 * or onboarding, based on connectivity and the saved log-in value.
 */
package com.valrerex.openupapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.MyApplication;
import com.valrerex.openupapp.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    Context context = this;
    TextView titleTextView;
    TextView bottomText;
    TextView splashText;
    TextView zonolithText;
    /**
     * Preference keys for the last remote tagline JSON and the version number that came with it.
     */
    String SPLASH_SCREEN_TEXT_DATA_RESPONSE = "SPLASH_SCREEN_TEXT_DATA_RESPONSE";
    String SPLASH_SCREEN_TEXT_DATA_VERSION = "SPLASH_SCREEN_TEXT_DATA_VERSION";
    private static final String TAG = "SplashScreenActivity";
    /**
     * Starts empty, so a launch without URI data or a "screen" extra still passes "" to
     * HomeActivity as DEEP_LINK.
     */
    String path = "";
    boolean externalLinkAlreadyOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        Log.e(TAG, "onCreate: intent data " + getIntent().getData());
        // Sources are checked in order: URI data wins over the "screen" extra, which wins over
        // "link". For example, a URI ending in /myOrders gives path "myOrders".
        if (getIntent().getData() != null) {
            Log.e(TAG, "onCreate: last path= " + getIntent().getData().getLastPathSegment());
            path = getIntent().getData().getLastPathSegment();
        } else if (getIntent().getStringExtra("screen") != null) {
            path = getIntent().getStringExtra("screen");
            Log.e(TAG, "onCreate: from push notification screen name path= " + path);
        } else if (getIntent().getStringExtra("link") != null) {
            if (!externalLinkAlreadyOpened) {
                Log.e(TAG, "onCreate: from push notification link= " + getIntent().getStringExtra("link"));
                // The link opens in whatever app handles ACTION_VIEW. On Lollipop and later the
                // task is also finished and removed, and on every version the process exits, so no
                // splash step below runs.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("link")));
                startActivity(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finish();
                    finishAndRemoveTask();
                }
                System.exit(0);
            }
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Below Android 8 the screen is held in portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        bottomText = findViewById(R.id.bottom_text_view);
        splashText = findViewById(R.id.splash_screen_text);
        titleTextView = findViewById(R.id.splash_screen_title_text_view);
        zonolithText = findViewById(R.id.splash_screen_zonolith_text_view);

        float width = titleTextView.getPaint().measureText(titleTextView.getText().toString());
        // The gradient runs diagonally from the title's top-left corner to (measured text width,
        // text size), and CLAMP keeps the end colours beyond that box; the width is measured from
        // the text already set in the layout.
        Shader textShader = new LinearGradient(0, 0, width, titleTextView.getTextSize(),
                new int[]{
                        getResources().getColor(R.color.splash_screen_text_start),
                        getResources().getColor(R.color.splash_screen_text_end)
                }, null, Shader.TileMode.CLAMP);
        titleTextView.getPaint().setShader(textShader);

        SpannableString spannableString = new SpannableString("India ka #1 Business\nSocial Network");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan
                (getResources().getColor(R.color.colorAccent));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan
                (getResources().getColor(R.color.colorAccent));
        // Spans are [start, end) character indexes into the string. Index 9 is '#' and 11 the
        // space after "1", so "#1" is coloured; "Social" starts at 21 after the newline at 20, and
        // 35 is the string's length, so "Social Network" is coloured.
        spannableString.setSpan(foregroundColorSpan,
                9,
                11,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2,
                21,
                35,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        splashText.setText(spannableString);

        Animation logoAnimation, textAnimation, bottomTextAnimation, zonolithTextAnimation;
        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_screen_logo);
        textAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_screen_text);
        bottomTextAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_screen_bottom_text);
        zonolithTextAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_screen_zonolith_text);

        // setAnimation attaches each animation to its view; the animations run once the views are
        // drawn.
        titleTextView.setAnimation(logoAnimation);
        splashText.setAnimation(textAnimation);
        bottomText.setAnimation(bottomTextAnimation);
        zonolithText.setAnimation(zonolithTextAnimation);

        logOpeningAndSubscribeToTopics();

        // The remote fetch inside this call is asynchronous and may finish after the 1500 ms
        // navigation below, in which case its tagline lands on a finishing screen.
        getRemoteConfigData();

        // The Handler is created on the main thread, so the Runnable runs there after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // a splash the user has left opens nothing
                if (!isFinishing())
                    goToNextActivity();
            }
        }, 1500);
    }

    /**
     * Builds one bundle and logs it as the same event to both Firebase Analytics and Facebook App
     * Events, then requests the two topic subscriptions.
     */
    private void logOpeningAndSubscribeToTopics() {
        AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        bundle.putString("app_open", FirebaseConstants.ACTIVITY_SPLASH_SCREEN);
        bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.ACTIVITY_SPLASH_SCREEN);
        // A US locale keeps the eight-digit yyyyMMdd date in ASCII digits whatever the device
        // language.
        bundle.putString(FirebaseConstants.KEY_DATE, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        try {
            // If reading ANDROID_ID throws, the trace is printed and the bundle goes out without a
            // device id.
            bundle.putString(FirebaseConstants.KEY_DEVICE_ID, Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty saved phone number marks a first-time user. Otherwise the phone and user values
        // sent come from the Constants fields, not from this preference.
        String phone = SharedPref.getSharedPref(SplashScreenActivity.this).getString(Constants.KEY_PHONE_NUMBER, "");
        if ("".equals(phone)) {
            bundle.putString(FirebaseConstants.KEY_FIRST_TIME, "true");
        } else {
            bundle.putString(FirebaseConstants.KEY_FIRST_TIME, "false");
            bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
            bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        }

        firebaseAnalytics.logEvent(FirebaseConstants.EVENT_SPLASH_SCREEN, bundle);
        logger.logEvent(FirebaseConstants.EVENT_SPLASH_SCREEN, bundle);


        /*
        Subscribe once to the "all" Firebase topic for push notifications.
        */
        try
        {
            int subscribed = SharedPref.getSharedPref(SplashScreenActivity.this).getInt("F_TOPIC", 0);
            if (subscribed == 0) {
                // The flag is written before the request, so later starts skip this whatever the
                // request's outcome.
                SharedPref.getSharedPrefEditor(SplashScreenActivity.this).putInt("F_TOPIC", 1).apply();
                FirebaseMessaging.getInstance().subscribeToTopic("all");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        /*
        Subscribe once to a Firebase topic named after the user's saved phone number; until a
        number is saved, each start tries again.
        */
        try {
            int subscribed = SharedPref.getSharedPref(SplashScreenActivity.this).getInt("F_TOPIC_PHONE_NUMBER", 0);
            if (subscribed == 0) {
                Log.e(TAG, "onCreate: j == 0 called ");
                String phoneNumber = SharedPref.getSharedPref(SplashScreenActivity.this).getString(Constants.KEY_PHONE_NUMBER, "");
                if (!"".equals(phoneNumber)) {
                    // Same order here: the flag is set before subscribing, and only once a phone
                    // number has been saved.
                    SharedPref.getSharedPrefEditor(SplashScreenActivity.this).putInt("F_TOPIC_PHONE_NUMBER", 1).apply();
                    FirebaseMessaging.getInstance().subscribeToTopic(phoneNumber);
                    Log.e(TAG, "onCreate: phone != null called " + phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline always leads to LoginActivity. Online, the saved log-in value picks HomeActivity or
     * OnBoardingActivity. Each branch finishes the splash so back does not return to it.
     */
    private void goToNextActivity() {

        /**
         * Check if device is online. If not then go to Login Screen.
         */
        if (!Constants.isOnline(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            String logInValue = SharedPref.getSharedPref(SplashScreenActivity.this).getString(Constants.KEY_LOG_IN, "");
            if (logInValue.equals(Constants.VALUE_LOG_IN)) {
                /*
                 * checking activity requirement from Deep link
                 */
                if (path != null) {
                    // Only "download" goes home without the extra. For example, path "hashtagfood"
                    // is sent on as DEEP_LINK="hashtagfood", while "download" opens a plain
                    // HomeActivity.
                    if (!path.equals("download")) {
                        Log.e(TAG, "goToNextActivity: Sending path to home activity= " + path);
                        Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                        intent.putExtra("DEEP_LINK",
                                path);
                        startActivity(intent);
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                        finish();
                    } else {
                        startActivity(new Intent(this, HomeActivity.class));
                        overridePendingTransition(R.animator.enter, R.animator.exit);
                        finish();
                    }
                } else {
                    Log.e(TAG, "goToNextActivity: path received was null so resuming normal activity");
                    startActivity(new Intent(this, HomeActivity.class));
                    overridePendingTransition(R.animator.enter, R.animator.exit);
                    finish();
                }
            } else {
                startActivity(new Intent(this, OnBoardingActivity.class));
                finish();
            }
        }
    }

    private void checkQueryAndSendIntent() {
        Log.e(TAG, "checkQueryAndSendIntent: services map= " + MyApplication.servicesMap);
        if (path.contains("order")) {
            String designType = path.substring(5).toLowerCase();
            Log.e(TAG, "checkQueryAndSendIntent: path to order designType" + designType);
            Intent intent = new Intent(this, PaidLogoActivity.class);
            intent.putExtra("TYPE",
                    MyApplication.servicesMap.get(designType));
            intent.putExtra("isFromDeepLink", true);
            startActivity(intent);
            overridePendingTransition(R.animator.enter, R.animator.exit);
            finish();
        } else if (path.contains("hashtag")) {
            String tag = path.substring(7);
            Log.e(TAG, "checkQueryAndSendIntent: path to hashtag " + tag);
            Intent intent = new Intent(context, TagsActivity.class);
            intent.putExtra("TAG", tag);
            intent.putExtra("isFromDeepLink", true);
            context.startActivity(intent);
            overridePendingTransition(R.animator.enter, R.animator.exit);
        } else if (path.equalsIgnoreCase("myOrders")) {
            Log.e(TAG, "checkQueryAndSendIntent: path to my orders");
            Intent intent = new Intent(context, ServicesActivity.class);
            intent.putExtra("SERVICES", "all_orders");
            intent.putExtra("isFromDeepLink", true);
            context.startActivity(intent);
            overridePendingTransition(R.animator.enter, R.animator.exit);
        } else {
            Log.e(TAG, "checkQueryAndSendIntent: no path present");
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * The tagline is set twice: first at once from the cached JSON, then from the remote config
     * once the fetch completes and its version differs from the saved one.
     */
    private void getRemoteConfigData() {
        Log.d(TAG, "getRemoteConfigData: splash screen called");
        String response = SharedPref.getSharedPref(context)
                .getString(SPLASH_SCREEN_TEXT_DATA_RESPONSE, "");

        // An empty cache means first run or no remote data saved yet; the layout's own bottom text
        // then stays.
        if (!response.equals("")) {
            Log.e(TAG, "getRemoteConfigData: splash screen text called response from" +
                    " shared pref= " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("title1");
                Random random = new Random();
                // nextInt(n) returns 0 to n-1. With three titles, it picks index 0, 1 or 2.
                // "title1" must hold at least one entry, since nextInt(0) throws
                // IllegalArgumentException and this catch takes only JSONException.
                int index = random.nextInt(jsonArray.length());
                String title = jsonArray.getString(index);
                bottomText.setText(title);
                Log.d(TAG, "onComplete: splash screen " +
                        "json array" + jsonArray + " title=" + title + " at " + index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The 10-second minimum fetch interval means repeated launches within 10 seconds are
        // served from the config's local cache instead of the server.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).
                        setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(settings);
        firebaseRemoteConfig.setConfigSettingsAsync(settings);

        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // On a failed fetch nothing changes and the cached tagline stays.
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                            String data = firebaseRemoteConfig.getString("splashScreenText");
                            Log.d(TAG, "onComplete: firebaseRemoteConfig" +
                                    " SplashScreen data response= " + data);
                            try {
                                int version =
                                        SharedPref.getSharedPref(context)
                                                .getInt(SPLASH_SCREEN_TEXT_DATA_VERSION,0);
                                Log.d(TAG, "onComplete: splash screen text data" +
                                        " saved version= " + version);
                                JSONObject jsonObject = new JSONObject(data);
                                int serverVersion = jsonObject.getInt("version");
                                Log.d(TAG, "onComplete: splash screen text data" +
                                        " server version= " + serverVersion);
                                // A saved version of 0 means nothing is stored yet. For example,
                                // with saved 0 and server 3, a new title is shown and both values
                                // are stored. On the next launch the server still says 3, so this
                                // block is skipped and the cached read above supplies the title.
                                if (serverVersion != version) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("title1");
                                    Random random = new Random();
                                    int index = random.nextInt(jsonArray.length());
                                    String title = jsonArray.getString(index);
                                    Log.d(TAG, "onComplete: splash screen " +
                                            "json array" + jsonArray + " title=" + title + " at " + index);
                                    bottomText.setText(title);
                                    // commit writes synchronously, and the response and its
                                    // version are stored in two separate commits.
                                    SharedPref.getSharedPrefEditor(context)
                                            .putString(SPLASH_SCREEN_TEXT_DATA_RESPONSE, data)
                                            .commit();
                                    SharedPref.getSharedPrefEditor(context)
                                            .putInt(SPLASH_SCREEN_TEXT_DATA_VERSION, serverVersion)
                                            .commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

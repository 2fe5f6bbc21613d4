/*
 * Runs once per process start, before any activity: attachBaseContext installs MultiDex, then
 * onCreate initializes the Facebook SDK, hands HomeActivity its Facebook and Firebase loggers,
 * initializes the Twitter SDK, registers the services notification channel on Android 8.0 and
 * later, and finally fills servicesMap. The public static constants are shared with other screens.
 * NewCommonNavDrawer, for one, passes SERVICE_TYPE_LOGO and SERVICE_TYPE_BUSINESS_CARD as the
 * "TYPE" extra. servicesMap ties each short design code to its service constant, and any code that
 * reads it before onCreate finishes sees it empty.
 */
package com.valrerex.openupapp.util;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;

import java.util.HashMap;

/**
 * Application entry point: sets up the Facebook and Twitter SDKs, HomeActivity's analytics loggers
 * and the service notification channel, and fills servicesMap once per process start.
 */
public class MyApplication extends Application {

    /**
     * Short design codes, one per kind of design. fillServicesMap uses each of the 21 codes as a
     * key, so each has exactly one service constant.
     */
    public static final String DESIGN_TYPE_CREATE_ICONS = "icon";
    public static final String DESIGN_TYPE_LOGO = "logo";
    public static final String DESIGN_TYPE_BUSINESS_CARD = "bcard";
    public static final String DESIGN_TYPE_ANIMATED_LOGOS = "alogo";
    public static final String DESIGN_TYPE_TEMPLATE = "template";
    public static final String DESIGN_TYPE_POSTER = "poster";
    public static final String DESIGN_TYPE_CERTIFICATE = "certificate";
    public static final String DESIGN_TYPE_LETTERHEAD = "lhead";
    public static final String DESIGN_TYPE_MAGAZINE = "magazine";
    public static final String DESIGN_TYPE_PRODUCT_IMAGE = "prodimage";
    public static final String DESIGN_TYPE_PRODUCT_VIDEO = "prodvideo";
    public static final String DESIGN_TYPE_WHATSAPP_DP = "wadp";
    public static final String DESIGN_TYPE_VIP_IMAGES = "vipimage";
    public static final String DESIGN_TYPE_INSTAGRAM_STORIES = "instastory";
    public static final String DESIGN_TYPE_VIDEO_MESSAGES = "vmessage";
    public static final String DESIGN_TYPE_AUDIO_MESSAGES = "amessage";
    public static final String DESIGN_TYPE_FACEBOOK_BANNERS = "fbb";
    public static final String DESIGN_TYPE_ANIMATED_SM_POST = "asocial";
    public static final String DESIGN_TYPE_FACEBOOK_ADS = "fbad";
    public static final String DESIGN_TYPE_EBOOK = "ebook";
    public static final String DESIGN_TYPE_ORDER_BADGES = "badge";


    /**
     * Shared by the whole process and empty until onCreate calls fillServicesMap. Lookups use the
     * design codes above, so servicesMap.get("bcard") gives "SERVICE_TYPE_BUSINESS_CARD", while an
     * unknown code gives null. Repeated fills overwrite the same 21 keys and never add duplicates.
     */
    public static HashMap<String,String> servicesMap = new HashMap<>();
    /**
     * Each service constant's value is its own name, so the string sent in an intent extra reads
     * the same as the constant that produced it.
     */
    public static final String SERVICE_TYPE_CREATE_ICONS = "SERVICE_TYPE_CREATE_ICONS";
    public static final String SERVICE_TYPE_LOGO = "SERVICE_TYPE_LOGO";
    public static final String SERVICE_TYPE_BUSINESS_CARD = "SERVICE_TYPE_BUSINESS_CARD";
    public static final String SERVICE_TYPE_ANIMATE_LOGOS = "SERVICE_TYPE_ANIMATE_LOGOS";
    public static final String SERVICE_TYPE_ORDER_TEMPLATE = "SERVICE_TYPE_ORDER_TEMPLATE";
    public static final String SERVICE_TYPE_ORDER_POSTER = "SERVICE_TYPE_ORDER_POSTER";
    public static final String SERVICE_TYPE_ORDER_CERTIFICATE = "SERVICE_TYPE_ORDER_CERTIFICATE";
    public static final String SERVICE_TYPE_ORDER_LETTERHEAD = "SERVICE_TYPE_ORDER_LETTERHEAD";
    public static final String SERVICE_TYPE_ORDER_MAGAZINE = "SERVICE_TYPE_ORDER_MAGAZINE";
    public static final String SERVICE_TYPE_PRODUCT_IMAGE = "SERVICE_TYPE_PRODUCT_IMAGE";
    public static final String SERVICE_TYPE_PRODUCT_VIDEO = "SERVICE_TYPE_PRODUCT_VIDEO";
    public static final String SERVICE_TYPE_WHATSAPP_DP = "SERVICE_TYPE_WHATSAPP_DP";
    public static final String SERVICE_TYPE_ORDER_BADGES = "SERVICE_TYPE_ORDER_BADGES";
    public static final String SERVICE_TYPE_VIP_IMAGES = "SERVICE_TYPE_VIP_IMAGES";
    public static final String SERVICE_TYPE_INSTAGRAM_STORIES = "SERVICE_TYPE_INSTAGRAM_STORIES";
    public static final String SERVICE_TYPE_VIDEO_MESSAGES = "SERVICE_TYPE_VIDEO_MESSAGES";
    public static final String SERVICE_TYPE_AUDIO_MESSAGES = "SERVICE_TYPE_AUDIO_MESSAGES";
    public static final String SERVICE_TYPE_FACEBOOK_BANNERS = "SERVICE_TYPE_FACEBOOK_BANNERS";
    public static final String SERVICE_TYPE_ANIMATED_SM_POST = "SERVICE_TYPE_ANIMATED_SM_POST";
    public static final String SERVICE_TYPE_FACEBOOK_ADS = "SERVICE_TYPE_FACEBOOK_ADS";
    public static final String SERVICE_TYPE_EBOOK = "SERVICE_TYPE_EBOOK";

    /**
     * Id of the channel registered in onCreate. On Android 8.0 and later, notifications meant for
     * this channel must use the same id.
     */
    public static final String SERVICES_NOTIFICATION_CHANNEL_ID = "OpenUp Service";

    @Override
    public void onCreate() {
        // The framework's own setup must finish before any SDK is given this application as
        // context.
        super.onCreate();
        MultiDex.install(this);

        //Facebook Sdk Initialize
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Records an app activation event. It depends on the sdkInitialize call just before it.
        AppEventsLogger.activateApp(this);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The loggers that screens opened before HomeActivity (a push tap, for one) log through.
        HomeActivity.facebookAnalytics = AppEventsLogger.newLogger(this);
        // getInstance returns the process-wide Firebase Analytics instance, so every screen that
        // uses this field logs to the same one.
        HomeActivity.firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        //Twitter Sdk Initialize
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)))
                .debug(true)
                .build();
        // Must run before any Twitter API call. The consumer key and secret come from string
        // resources, so they can change without code edits.
        Twitter.initialize(config);

        //Notification Channel for Services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Creating a channel whose id already exists does not reset the importance a user has
            // set, so repeating this at each process start keeps user choices.
            NotificationChannel serviceChannel = new NotificationChannel(SERVICES_NOTIFICATION_CHANNEL_ID,"Service Notification Channel",NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
        // Called last in onCreate, so the SDK and channel setup above never depends on
        // servicesMap.
        fillServicesMap();
    }

    /**
     * Adds one entry per design code. A new design type needs both constants plus a put here, or
     * lookups for its code return null.
     */
    private void fillServicesMap() {
        servicesMap.put(DESIGN_TYPE_LOGO,SERVICE_TYPE_LOGO);
        servicesMap.put(DESIGN_TYPE_BUSINESS_CARD,SERVICE_TYPE_BUSINESS_CARD);
        servicesMap.put(DESIGN_TYPE_ANIMATED_LOGOS,SERVICE_TYPE_ANIMATE_LOGOS);
        servicesMap.put(DESIGN_TYPE_TEMPLATE,SERVICE_TYPE_ORDER_TEMPLATE);
        servicesMap.put(DESIGN_TYPE_POSTER,SERVICE_TYPE_ORDER_POSTER);
        servicesMap.put(DESIGN_TYPE_CERTIFICATE,SERVICE_TYPE_ORDER_CERTIFICATE);
        servicesMap.put(DESIGN_TYPE_LETTERHEAD,SERVICE_TYPE_ORDER_LETTERHEAD);
        servicesMap.put(DESIGN_TYPE_MAGAZINE,SERVICE_TYPE_ORDER_MAGAZINE);
        servicesMap.put(DESIGN_TYPE_PRODUCT_IMAGE,SERVICE_TYPE_PRODUCT_IMAGE);
        servicesMap.put(DESIGN_TYPE_PRODUCT_VIDEO,SERVICE_TYPE_PRODUCT_VIDEO);
        servicesMap.put(DESIGN_TYPE_WHATSAPP_DP,SERVICE_TYPE_WHATSAPP_DP);
        servicesMap.put(DESIGN_TYPE_CREATE_ICONS,SERVICE_TYPE_CREATE_ICONS);
        servicesMap.put(DESIGN_TYPE_ORDER_BADGES,SERVICE_TYPE_ORDER_BADGES);
        servicesMap.put(DESIGN_TYPE_VIP_IMAGES,SERVICE_TYPE_VIP_IMAGES);
        servicesMap.put(DESIGN_TYPE_INSTAGRAM_STORIES,SERVICE_TYPE_INSTAGRAM_STORIES);
        servicesMap.put(DESIGN_TYPE_VIDEO_MESSAGES,SERVICE_TYPE_VIDEO_MESSAGES);
        servicesMap.put(DESIGN_TYPE_AUDIO_MESSAGES,SERVICE_TYPE_AUDIO_MESSAGES);
        servicesMap.put(DESIGN_TYPE_FACEBOOK_BANNERS,SERVICE_TYPE_FACEBOOK_BANNERS);
        servicesMap.put(DESIGN_TYPE_ANIMATED_SM_POST,SERVICE_TYPE_ANIMATED_SM_POST);
        servicesMap.put(DESIGN_TYPE_FACEBOOK_ADS,SERVICE_TYPE_FACEBOOK_ADS);
        servicesMap.put(DESIGN_TYPE_EBOOK,SERVICE_TYPE_EBOOK);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so MultiDex is in place before onCreate touches
        // classes outside the main dex on older Android versions.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

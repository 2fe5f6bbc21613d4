/*
 * Exercises MyFirebaseMessagingService and deep-link routing under Robolectric. push() builds the
 * service, delivers a data message with a fixed title and message plus an optional key and tag,
 * and reads the notification posted under id 11; tap() takes the intent held inside that
 * notification's content PendingIntent. The deep-link tests start SplashScreenActivity or
 * HomeActivity and use next() to wait for the activity they start. The static
 * MyFirebaseMessagingService.tag is shared across tests: pushes and tests set it, HomeActivity
 * routes on it, and setUp resets it to "home".
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.SplashScreenActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.services.MyFirebaseMessagingService;
import com.valrerex.openupapp.util.MyApplication;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notifications (MyFirebaseMessagingService) and deep links through the splash to HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {
    /**
     * The application context, used for the notification service and shared preferences.
     */
    private Context app;

    @Before public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Resets the static tag so a value left by an earlier test cannot route HomeActivity to a
        // tag feed.
        MyFirebaseMessagingService.tag = "home";
    }

    /** Delivers a data message; answers the notification it shows. */
    private Notification push(String key, String value, String tag) {
        // A fresh service for each push; the notification is then read back under id 11.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder m = new RemoteMessage.Builder("app@fcm").addData("title", "New designs").addData("message", "Open to see");
        if (key != null) m.addData(key, value);
        if (tag != null) m.addData("tag", tag);
        service.onMessageReceived(m.build());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
    }

    private static Intent tap(Notification n) {
        // The saved intent is the one the notification's PendingIntent would fire when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static Intent next(Activity a) throws InterruptedException {
        // Waits until an intent is queued, then pops it, so a later call sees the next one.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 15000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test public void pushShowsNotificationWhoseTapOpensTheNamedScreen() throws Exception {
        Backend.logIn("9876500022");
        // A "screen" value paired with tag "offers" opens TagsActivity for that tag and also
        // stores the tag in the service's static field.
        Notification n = push("screen", "hashtagoffers", "offers");
        assertEquals("New designs", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open to see", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tap(n);
        assertEquals(TagsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("offers", tap.getStringExtra("TAG"));
        assertEquals("offers", MyFirebaseMessagingService.tag);

        // the app's process started for the push: the tapped feed opens with no HomeActivity before it
        TagsActivity feed = ShareImageTest.openTag(tap);
        // The video card shows its play button.
        assertEquals(View.VISIBLE, ShareImageTest.card(feed, "Festive offer video").findViewById(R.id.imageButtonPlay).getVisibility());
        Intent send = ShareImageTest.shareThrough(feed, ShareImageTest.card(feed, "Big sale").findViewById(R.id.btnShareImageFree));
        assertNotNull(ShareImageTest.sharedImage(send));
        // Sharing updates feed item img010 with a request body that contains "shared=".
        assertTrue(Backend.lastRequest("/v1/feed/update/img010").get("body").getAsString().contains("shared="));
    }

    @Test public void pushScreenValuesRouteAndAnUnknownOrNoneOpensHome() {
        // With no tag, each screen value picks its own target: orderlogo opens PaidLogoActivity
        // with the logo entry of servicesMap as TYPE.
        Intent order = tap(push("screen", "orderlogo", null));
        assertEquals(PaidLogoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(MyApplication.servicesMap.get("logo"), order.getStringExtra("TYPE"));
        Intent orders = tap(push("screen", "myOrders", null));
        assertEquals(ServicesActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("all_orders", orders.getStringExtra("SERVICES"));
        assertEquals("remove_watermark", tap(push("screen", "watermark", null)).getStringExtra("SERVICES"));
        // An unknown screen value, like no key at all, falls back to HomeActivity.
        assertEquals(HomeActivity.class.getName(), tap(push("screen", "festival", null)).getComponent().getClassName());
        // A "link" key opens the given address with ACTION_VIEW instead of a screen.
        Intent link = tap(push("link", "https://links.example/offers", null));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://links.example/offers", link.getDataString());
        assertEquals(HomeActivity.class.getName(), tap(push(null, null, null)).getComponent().getClassName());
    }

    @Test public void newTokenReplacesTheHeldOne() {
        // Cleared first, so the assertions only pass if onNewToken wrote the value.
        Constants.FIREBASE_TOKEN = "";
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        // The second token overwrites both the static field and the "FirebaseToken" preference.
        service.onNewToken("token-2");
        assertEquals("token-2", Constants.FIREBASE_TOKEN);
        assertEquals("token-2", SharedPref.getSharedPref(app).getString("FirebaseToken", ""));
    }

    @Test public void linkOrPushScreenReachesHomeAsDeepLink() throws Exception {
        Backend.logIn("9876500020");
        // The path "/hashtagdiwali" reaches HomeActivity as DEEP_LINK "hashtagdiwali".
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/hashtagdiwali"));
        Intent home = next(Robolectric.buildActivity(SplashScreenActivity.class, view).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("hashtagdiwali", home.getStringExtra("DEEP_LINK"));

        // A push tap reaching the splash carries a "screen" extra, which is passed on as
        // DEEP_LINK.
        Intent pushTap = new Intent(app, SplashScreenActivity.class).putExtra("screen", "myOrders");
        assertEquals("myOrders", next(Robolectric.buildActivity(SplashScreenActivity.class, pushTap).setup().get()).getStringExtra("DEEP_LINK"));

        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/download"));
        // The "/download" path reaches HomeActivity with no DEEP_LINK extra at all.
        assertFalse(next(Robolectric.buildActivity(SplashScreenActivity.class, download).setup().get()).hasExtra("DEEP_LINK"));
    }

    @Test public void homeRoutesDeepLinksAndAPushedTag() throws Exception {
        Backend.logIn("9876500021");
        // Each pair holds a DEEP_LINK value and the activity it must start; r[0] is the assertion
        // message, so a failure names the link.
        String[][] routes = {{"hashtagdiwali", TagsActivity.class.getName()}, {"orderlogo", PaidLogoActivity.class.getName()},
                {"myOrders", ServicesActivity.class.getName()}, {"watermark", ServicesActivity.class.getName()}};
        for (String[] r : routes) {
            Intent link = new Intent(app, HomeActivity.class).putExtra("DEEP_LINK", r[0]);
            assertEquals(r[0], r[1], next(Robolectric.buildActivity(HomeActivity.class, link).setup().get()).getComponent().getClassName());
        }
        // Set directly here; HomeActivity built with no extras then opens TagsActivity for that
        // tag.
        MyFirebaseMessagingService.tag = "offers";
        Intent tag = next(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals(TagsActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("offers", tag.getStringExtra("TAG"));
    }
}

/*
 * Robolectric tests for the services tab (ServicesFragment) and the business and VIP service lists
 * that ServicesActivity shows. The fragment is hosted in a plain AppCompatActivity, with each test
 * logging in its own phone number against Backend, started in setUp. Each test waits with
 * Backend.idleUntil for texts that depend on the backend or on stored order status, then clicks
 * buttons and reads the intent each click started. Together they check which screen and extras
 * every entry opens, the subscription purchase bundle, and how the member and logo-order states
 * change the texts.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.fragments.ServicesFragment;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The services tab and the business / VIP services lists. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Before public void setUp() throws Exception {
        Backend.start();
    }

    /** Hosts a fragment in a plain activity (the tab's own pager is HomeActivity's part). */
    static Activity host(Fragment f) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist under android.R.id.content when
        // host returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static Intent click(Activity a, View root, int id) {
        // Returns null if the click starts no activity; getNextStartedActivity also removes the
        // intent it returns, so chained calls each see their own intent.
        root.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test public void hubOpensEachServiceAndBuysTheSubscription() throws Exception {
        JsonObject user = Backend.logIn("9000011001");
        Activity a = host(new ServicesFragment());
        View v = a.findViewById(android.R.id.content);
        // The three texts come from separate loads, so the test waits until all three have arrived
        // before clicking anything.
        Backend.idleUntil(() -> text(v, R.id.remove_watermark_title_text_view).equals("Remove the watermark")
                && text(v, R.id.subscribe_title_text_view).equals("Subscribe @199")
                && text(v, R.id.app_ad_card_title_text_view).equals("Grow with ads"), 15000);

        Intent i = click(a, v, R.id.service_order_logo_layout);
        assertEquals(PaidLogoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("SERVICE_TYPE_LOGO", i.getStringExtra("TYPE"));
        assertEquals("SERVICE_TYPE_INSTAGRAM_STORIES", click(a, v, R.id.vip_services_instagram_stories_layout).getStringExtra("TYPE"));
        assertEquals("openup_community", click(a, v, R.id.community_qna_layout).getStringExtra("SERVICES"));
        assertEquals("openup_community", click(a, v, R.id.community_view_all_layout).getStringExtra("SERVICES"));
        assertEquals("feedback", click(a, v, R.id.feedback_text_view).getStringExtra("SERVICES"));
        assertEquals("all_orders", click(a, v, R.id.view_orders_text_view).getStringExtra("SERVICES"));
        assertEquals("remove_watermark", click(a, v, R.id.remove_watermark_button).getStringExtra("SERVICES"));
        assertEquals("business_services", click(a, v, R.id.service_view_all_layout).getStringExtra("SERVICES"));
        assertEquals("https://links.example/ads", click(a, v, R.id.app_ad_card_download_text_view).getDataString());
        // The refer link starts a chooser whose EXTRA_INTENT holds the share intent, and its text
        // ends with the user's refer code.
        Intent share = click(a, v, R.id.refer_now_text_view).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(user.getAsJsonObject("data").get("referCode").getAsString()));

        v.findViewById(R.id.buy_subscription_button).performClick();
        // Buying goes through a dialog: the buy-now view inside the latest dialog is what starts
        // the purchase screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_subscription_buy_now).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(GetCoinsActivity.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getBundleExtra("SUBSCRIPTION_DATA");
        assertEquals("SUBSCRIPTION", b.getString("fromWhere"));
        assertEquals("199", b.getString("amount"));
        assertEquals("sub_gold_30", b.getString("offerId"));
    }

    @Test public void memberSeesDaysLeftAndGoldTexts() throws Exception {
        JsonObject user = Backend.logIn("9000011002");
        String id = user.getAsJsonObject("data").get("_id").getAsString();
        // The subscription is created before the tab is hosted, so the first load already sees a
        // member.
        Backend.post("https://api-staging.appbackend.example/v1/subscription/create?token=" + user.get("token").getAsString(),
                "user=" + id + "&masterSubscriptionId=sub_gold_30");
        View v = host(new ServicesFragment()).findViewById(android.R.id.content);
        Backend.idleUntil(() -> text(v, R.id.buy_subscription_button).equals("Membership")
                && text(v, R.id.subscribe_desc_text_view).startsWith("Free Images for 30"), 15000);
        assertEquals("Gold Member", text(v, R.id.subscribe_title_text_view));
        // Besides the texts, the tab sets the static Constants.SUBSCRIBED flag to the string
        // "true" for a member.
        assertEquals("true", Constants.SUBSCRIBED);
    }

    @Test public void businessAndVipCardsOpenTheirCatalogue() throws Exception {
        Backend.logIn("9000011003");
        Activity a = Robolectric.buildActivity(ServicesActivity.class,
                new Intent().putExtra("SERVICES", "business_services")).setup().get();
        View v = a.findViewById(R.id.fragment_container_services);
        Backend.idleUntil(() -> text(v, R.id.order_logo_title_text_view).equals("Get your logo"), 15000);
        // Each card passes its service type through the TYPE extra to PaidLogoActivity.
        assertEquals("SERVICE_TYPE_LOGO", click(a, v, R.id.order_logo_button).getStringExtra("TYPE"));
        assertEquals("SERVICE_TYPE_PRODUCT_VIDEO", click(a, v, R.id.product_video_button).getStringExtra("TYPE"));

        a = Robolectric.buildActivity(ServicesActivity.class, new Intent().putExtra("SERVICES", "vip_services")).setup().get();
        View w = a.findViewById(R.id.fragment_container_services);
        // The VIP list is read with no wait, so the Facebook ads button has to be there as soon as
        // setup returns.
        Intent i = click(a, w, R.id.facebook_ad_button);
        assertEquals(PaidLogoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("SERVICE_TYPE_FACEBOOK_ADS", i.getStringExtra("TYPE"));
    }

    @Test public void logoCardTextsFollowTheOrderStatus() throws Exception {
        Backend.logIn("9000011004");
        Application app = RuntimeEnvironment.getApplication();
        // Each row is a stored status, followed by the title, description and button text expected
        // for it: empty means not ordered, "Pending" means being made, "true" means ready.
        String[][] cases = {{"", "Get your logo", "A logo made for your business", "Order now"},
                {"Pending", "Your logo is being made", "We will tell you when it is ready", "See order"},
                {"true", "Your logo is ready", "Download it from your orders", "Order another"}};
        for (String[] c : cases) {
            // commit writes the status synchronously, so the screen built on the next line reads
            // it on its first load.
            SharedPref.getSharedPrefEditor(app).putString(Constants.KEY_LOGO_ORDER_STATUS, c[0]).commit();
            // A new activity per case is needed because the card reads the status when it loads,
            // not while it is showing.
            View v = Robolectric.buildActivity(ServicesActivity.class, new Intent().putExtra("SERVICES", "business_services"))
                    .setup().get().findViewById(R.id.fragment_container_services);
            Backend.idleUntil(() -> text(v, R.id.order_logo_title_text_view).equals(c[1]), 15000);
            assertEquals(c[2], text(v, R.id.order_logo_desc_text_view));
            assertEquals(c[3], text(v, R.id.order_logo_button));
        }
    }
}

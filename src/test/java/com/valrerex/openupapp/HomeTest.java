/*
 * Robolectric tests of HomeActivity's shell against Backend: the bottom navigation and pager, the
 * back key, the navigation drawer rows, sharing, the brand-name dialog and the referral-code
 * popup. They check what the screens show, the requests Backend recorded and the shared
 * preferences. setUp starts Backend before every test. Each test then logs in, sets the brand
 * through brand() and starts the activity through launch(), which waits until the wallet reads
 * 100. ExploreTest also uses the static helpers prefs, launch and brand, so changing them changes
 * both classes.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.DownloadedImagesActivity;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.SearchTagActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.MyApplication;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home shell, navigation drawer, brand name, referral code and sharing, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before public void setUp() throws Exception {
        Backend.start();
    }

    static SharedPreferences prefs() {
        // The preferences that SharedPref gives for the Robolectric application. Tests seed and
        // read app state through this object.
        return SharedPref.getSharedPref(RuntimeEnvironment.getApplication());
    }

    /** Starts HomeActivity as the splash does and waits for the wallet the profile refresh reads. */
    static ActivityController<HomeActivity> launch() throws Exception {
        // setup() takes the activity through create, start and resume. The wait then holds, with a
        // 15 second limit, until the toolbar wallet shows 100, the starting balance these tests
        // assume.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView wallet = c.get().findViewById(R.id.tvtoobar_coins);
        Backend.idleUntil(() -> "100".equals(wallet.getText().toString()), 15000);
        return c;
    }

    /** The user's brand name as the server and the preferences hold it, so no prompt comes up. */
    static void brand(JsonObject login, String name) throws Exception {
        // Only spaces are encoded, as %20. Any name passed here must contain no other character
        // that needs escaping in a query string. The token comes from the login answer.
        Backend.post("https://api-staging.appbackend.example/v1/user/changeBrandName?token=" + login.get("token").getAsString()
                + "&displayName=" + name.replace(" ", "%20"), "");
        SharedPref.getSharedPrefEditor(RuntimeEnvironment.getApplication()).putString(Constants.KEY_BRAND_NAME, name).commit();
    }

    static View dialogView(int id) {
        // Looks the id up in the most recently shown dialog, so a call made after a newer dialog
        // opens searches only that dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test public void shellKeepsTabsInStepRefreshesProfileAndBackStepsLeft() throws Exception {
        brand(Backend.logIn("9800000001"), "Acme");
        // The server keeps Acme while the preferences get a single space, which the app treats as
        // a blank name.
        SharedPref.getSharedPrefEditor(RuntimeEnvironment.getApplication()).putString(Constants.KEY_BRAND_NAME, " ").commit();
        HomeActivity a = launch().get();
        // the preferences held a blank name at the start: the prompt came up
        assertNotNull(dialogView(R.id.brand_name_dialog_button_ok));
        ShadowDialog.getLatestDialog().dismiss();
        // Waits until the profile refresh sets Constants.BRAND_NAME to the server's Acme in place
        // of the blank, then checks the toolbar and the preferences.
        Backend.idleUntil(() -> "Acme".equals(Constants.BRAND_NAME), 15000);
        assertEquals("Acme", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Acme", prefs().getString(Constants.KEY_BRAND_NAME, ""));
        assertEquals("100", prefs().getString(Constants.WALLET_AMOUNT_KEY, ""));
        assertEquals(1, prefs().getInt(Constants.KEY_RANDOM_ACTION_DATA_VERSION, 0));

        ViewPager pager = a.findViewById(R.id.viewpager);
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        // There are five pages, one per bottom-navigation item. Item clicks move the pager to 1
        // and 4, and moving the pager to 3 selects the community item, so the two stay in step
        // both ways.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Community", pager.getAdapter().getPageTitle(3));
        a.findViewById(R.id.action_explore).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.action_profile).performClick();
        assertEquals(4, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(R.id.action_community, nav.getSelectedItemId());
        // Back from page 3 steps one page left to 2 and selects the services item. Back from page
        // 0 stays on 0 and opens the quit dialog.
        a.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.action_services, nav.getSelectedItemId());
        pager.setCurrentItem(0);
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Quit OpenUp", title.getText().toString());

        // the buyNow rows cached by this start fill the array on the next one
        Constants.getNowDataArray = null;
        launch();
        Backend.idleUntil(() -> Constants.getNowDataArray != null, 15000);
        assertEquals("Remove watermark", Constants.getNowDataArray[0][0]);
        assertEquals("orderlogo", Constants.getNowDataArray[1][1]);
    }

    @Test public void drawerShowsTheUserAndOpensEachRowsScreen() throws Exception {
        JsonObject login = Backend.logIn("9800000001");
        brand(login, "Acme");
        HomeActivity a = launch().get();
        assertEquals("Acme", ((TextView) a.findViewById(R.id.nav_header_brand_name)).getText().toString());
        assertEquals("9800000001", ((TextView) a.findViewById(R.id.nav_header_phone)).getText().toString());
        ImageView picture = a.findViewById(R.id.nav_header_imageView);
        // The header picture is polled until its drawable's class is named PicassoDrawable, which
        // shows Picasso has loaded it.
        Backend.idleUntil(() -> picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), 15000);

        // Each row holds the view id to click, the activity expected to start, and an extra name
        // and value to compare, or nulls when no extra is checked.
        Object[][] rows = {
                {R.id.rl_order_logo, PaidLogoActivity.class, "TYPE", MyApplication.SERVICE_TYPE_LOGO},
                {R.id.rl_business_card, PaidLogoActivity.class, "TYPE", MyApplication.SERVICE_TYPE_BUSINESS_CARD},
                {R.id.rl_remove_watermark, ServicesActivity.class, "SERVICES", "remove_watermark"},
                {R.id.rl_my_all_orders, ServicesActivity.class, "SERVICES", "all_orders"},
                {R.id.rl_new_services, ServicesActivity.class, "SERVICES", "new_services"},
                {R.id.rl_new_downloader, ServicesActivity.class, "SERVICES", "design_downloader"},
                {R.id.rl_settings, ServicesActivity.class, "SERVICES", "Advanced Settings"},
                {R.id.tvPrivacyPolicy, ServicesActivity.class, "SERVICES", "pp"},
                {R.id.rl_get_coins, GetCoinsActivity.class, null, null},
                {R.id.tvtoobar_coins, GetCoinsActivity.class, null, null},
                {R.id.rl_home, HomeActivity.class, null, null},
                {R.id.rl_downloaded_images, DownloadedImagesActivity.class, null, null},
                {R.id.iv_search_tag, SearchTagActivity.class, null, null},
        };
        // Each click's intent is taken off the queue, so the next row's check sees only its own
        // start.
        for (Object[] row : rows) {
            a.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[2] != null) assertEquals(row[3], next.getStringExtra((String) row[2]));
        }
        // These two rows open dialogs rather than activities. Each is confirmed by finding one of
        // its views in the latest dialog.
        a.findViewById(R.id.rl_edit_brand_name).performClick();
        assertNotNull(dialogView(R.id.tvppotext2));
        a.findViewById(R.id.rl_enter_refer_code).performClick();
        assertNotNull(dialogView(R.id.signup_referral_code_value));
    }

    @Test public void shareAppSendsTheReferLink() throws Exception {
        JsonObject login = Backend.logIn("9800000001");
        brand(login, "Acme");
        HomeActivity a = launch().get();
        a.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String code = login.getAsJsonObject("data").get("referCode").getAsString();
        // The shared text ends with a download link tagged with the user's own refer code from the
        // login answer.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://links.example/download?utm_source=" + code));
    }

    @Test public void brandNameChangeSavesResetsTheFeedCacheAndRestartsHome() throws Exception {
        JsonObject login = Backend.logIn("9800000001");
        brand(login, "Acme");
        HomeActivity a = launch().get();
        // Waits until the feed has cached its first item, so that its clearing below is an
        // observable change.
        Backend.idleUntil(() -> !prefs().getString("SERVER_RESPONSE_KEY0", "").isEmpty(), 10000);
        a.findViewById(R.id.toolbar_title).performClick();
        assertEquals("Acme", ((TextView) dialogView(R.id.tv_bottom_sheet_brand_name)).getText().toString());
        // The bottom sheet shows the current name. Its update button opens the edit dialog whose
        // field is then filled.
        dialogView(R.id.btn_bottom_sheet_update_brand_name).performClick();
        ((EditText) dialogView(R.id.tvppotext2)).setText("New Shop+Co");
        dialogView(R.id.brand_name_dialog_button_ok).performClick();

        assertEquals("New Shop+Co", prefs().getString(Constants.KEY_BRAND_NAME, ""));
        // The cached first item and its id become empty strings. The default x would come back if
        // the keys had been removed instead.
        assertEquals("", prefs().getString("SERVER_RESPONSE_KEY0", "x"));
        assertEquals("", prefs().getString("SERVER_RESPONSE_KEY0IMAGE_ID", "x"));
        // The restart is not immediate, so the test waits for a started activity. It then checks
        // that this activity is finishing and that the new one is HomeActivity.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        assertTrue(a.isFinishing());
        JsonObject sent = Backend.lastRequest("/v1/user/changeBrandName");
        // The space travels as %20 and the plus as %2B, so the server does not read the plus as a
        // space.
        assertTrue(sent.get("url").getAsString().contains("displayName=New%20Shop%2BCo"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void brandNameRulesRefuseOnScreen() throws Exception {
        JsonObject login = Backend.logIn("9800000001");
        brand(login, "Acme");
        HomeActivity a = launch().get();
        a.findViewById(R.id.rl_edit_brand_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.tvppotext2);
        assertEquals("Acme", field.getText().toString());
        // Each case pairs entered text with the expected toast, and the dialog must stay open
        // after every refusal. Two spaces count as empty, # is a special character, and the
        // current name counts as unchanged.
        String[][] cases = {
                {"  ", "Brand Name can not be empty"},
                {"Shop #1", "No special characters allowed"},
                {"Acme", "Use another Brand Name"},
        };
        for (String[] c : cases) {
            field.setText(c[0]);
            dialog.findViewById(R.id.brand_name_dialog_button_ok).performClick();
            // The entered text is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // The field limits input to 30 characters and toasts while typing, without OK being
        // pressed: the 33-character text is cut to 30.
        field.setText("A very long brand name for a shop");
        assertEquals(30, field.getText().length());
        assertEquals("Only 30 characters are allowed", ShadowToast.getTextOfLatestToast());
        // None of the refused names reached the preferences or the server.
        assertEquals("Acme", prefs().getString(Constants.KEY_BRAND_NAME, ""));
        assertNull(Backend.lastRequest("/v1/user/changeBrandName?token=" + Constants.TOKEN + "&user="));
        // "later" closes it; the "don't show again" box keeps the prompt away
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.brand_name_dialog_button_later).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean(Constants.KEY_DONT_SHOW_CHANGE_BRAND_NAME_DIALOGUE_BOX, false));
    }

    @Test public void friendsReferCodeCreditsCoinsAndThenShowsAsRedeemed() throws Exception {
        // The friend logs in first, so their refer code exists on the server before the user logs
        // in.
        String friendCode = Backend.logIn("9800000002").getAsJsonObject("data").get("referCode").getAsString();
        JsonObject login = Backend.logIn("9800000001");
        brand(login, "Acme");
        ActivityController<HomeActivity> c = launch();
        HomeActivity a = c.get();
        a.findViewById(R.id.rl_enter_refer_code).performClick();
        ((EditText) dialogView(R.id.signup_referral_code_value)).setText(friendCode);
        dialogView(R.id.buttonOk).performClick();
        assertEquals("Referral code added", ShadowToast.getTextOfLatestToast());
        TextView wallet = a.findViewById(R.id.tvtoobar_coins);
        // The wallet goes from 100 to 150, a credit of 50 coins, and the dialog shows the new
        // balance.
        Backend.idleUntil(() -> "150".equals(wallet.getText().toString()), 10000);
        assertEquals("150", prefs().getString(Constants.WALLET_AMOUNT_KEY, ""));
        assertEquals("New Wallet Balance: 150", ((TextView) dialogView(R.id.tvppotext2)).getText().toString());
        assertTrue(Backend.lastRequest("/v2/user/sendReferCode").get("body").getAsString().contains("referCode=" + friendCode));

        // back on Home the profile refresh records the code; the popup then shows it as redeemed
        c.pause().resume();
        Backend.idleUntil(() -> friendCode.equals(prefs().getString(Constants.KEY_REFERRED_BY_REFER_CODE, "")), 10000);
        a.findViewById(R.id.rl_enter_refer_code).performClick();
        assertEquals("Successfully Redeemed", ((TextView) dialogView(R.id.tvppotext1)).getText().toString());
        EditText field = (EditText) dialogView(R.id.signup_referral_code_value);
        // Once the code is recorded, the popup shows it and disables the field.
        assertEquals(friendCode, field.getText().toString());
        assertFalse(field.isEnabled());
    }

    @Test public void referCodeRules() throws Exception {
        JsonObject login = Backend.logIn("9800000001");
        brand(login, "Acme");
        HomeActivity a = launch().get();
        String own = login.getAsJsonObject("data").get("referCode").getAsString();
        // The cases are empty, four characters and the user's own code. Each is refused with a
        // toast, and none of them sends a request.
        String[][] cases = {
                {"", "Enter referral code "},
                {"AB12", "Enter complete Refer Code"},
                {own, "This is Your Referral Code\n User your friend's Code"},
        };
        for (String[] c : cases) {
            a.findViewById(R.id.rl_enter_refer_code).performClick();
            ((EditText) dialogView(R.id.signup_referral_code_value)).setText(c[0]);
            dialogView(R.id.buttonOk).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(Backend.lastRequest("/v2/user/sendReferCode"));
        // a code nobody has: the server's message is shown and the wallet stays
        a.findViewById(R.id.rl_enter_refer_code).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.signup_referral_code_value)).setText("ZZZZZ1");
        popup.findViewById(R.id.buttonOk).performClick();
        // Once the server answers, a new dialog replaces the popup and carries the server's
        // message in android.R.id.message.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != popup, 10000);
        assertEquals("Invalid referral code",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The wallet still shows the starting 100.
        assertEquals("100", ((TextView) a.findViewById(R.id.tvtoobar_coins)).getText().toString());
    }
}

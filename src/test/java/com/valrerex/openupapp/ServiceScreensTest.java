/*
 * Robolectric tests for the service screens that ServicesActivity hosts, and for the custom design
 * request that starts from PaidLogoActivity. Each test starts Backend in setUp and logs in its own
 * phone number. It builds the screen through its intent extras, waits with Backend.idleUntil until
 * the views show loaded data, then checks either the views and started intents or the recorded
 * requests, read through Backend.lastRequest, Backend.requests and Backend.count. Backend.failNext
 * makes the next matching call fail, so a test can check how a screen behaves on an error before
 * it runs the same screen again.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.CustomizeDesignActivity;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.ServicesActivity2;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Watermark removal, the feedback wall, the drawer's service screens and the custom design request. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    /**
     * The application the preference and FileProvider checks use; these are the same SharedPref
     * store and cache directory the activities write to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Builds the ServicesActivity screen named by the SERVICES extra and takes it through setup
     * (create, start, resume), so its fragment and views exist when this returns.
     */
    static ServicesActivity services(String which) {
        return Robolectric.buildActivity(ServicesActivity.class, new Intent().putExtra("SERVICES", which)).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no such view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void removeWatermarkBuysTheMonthlyOrYearlyPlan() throws Exception {
        Backend.logIn("9000013001");
        ServicesActivity a = services("remove_watermark");
        // Both parts are needed: the not-paid view may turn visible before the prices arrive, so
        // waiting for the yearly price keeps the monthly assert from reading an empty text.
        Backend.idleUntil(() -> a.findViewById(R.id.not_paid_for_watermark_view).getVisibility() == View.VISIBLE
                && text(a, R.id.yearly_price_text_view).equals("399"), 15000);
        assertEquals("49", text(a, R.id.monthly_price_text_view));
        // Row k pairs a price with an offer id and matches buttons[k]: index 0 is the monthly plan
        // at 49, index 1 the yearly plan at 399.
        String[][] plans = {{"49", "wm_monthly"}, {"399", "wm_yearly"}};
        int[] buttons = {R.id.remove_watermark_one_month_button, R.id.remove_watermark_one_year_button};
        for (int k = 0; k < 2; k++) {
            a.findViewById(buttons[k]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own click started and not the one from the pass before.
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(GetCoinsActivity.class.getName(), i.getComponent().getClassName());
            Bundle b = i.getBundleExtra("SUBSCRIPTION_DATA");
            assertEquals("REMOVE_WATERMARK", b.getString("fromWhere"));
            assertEquals(plans[k][0], b.getString("amount"));
            assertEquals(plans[k][1], b.getString("offerId"));
        }
    }

    @Test public void paidUserSeesTheDaysLeft() throws Exception {
        JsonObject user = Backend.logIn("9000013002");
        // The yearly watermark purchase is recorded before the screen opens, so the first read
        // already finds this user paid.
        Backend.post("https://api-staging.appbackend.example/v1/watermark/create",
                "user=" + user.getAsJsonObject("data").get("_id").getAsString() + "&masterWaterMarkId=wm_yearly");
        ServicesActivity a = services("remove_watermark");
        Backend.idleUntil(() -> a.findViewById(R.id.paid_for_watermark_view).getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, a.findViewById(R.id.not_paid_for_watermark_view).getVisibility());
        // Only the start is checked, so the text can carry a suffix after the day count of a fresh
        // yearly plan.
        assertTrue(text(a, R.id.days_remaining_text_view).startsWith("365"));
    }

    @Test public void feedbackIsAddedEditedAndLiked() throws Exception {
        Backend.logIn("9000013003");
        ServicesActivity wall = services("feedback");
        RecyclerView rv = wall.findViewById(R.id.feedback_recycler_view);
        // Three rows already exist for a new user, and the add link must be visible before it is
        // clicked.
        Backend.idleUntil(() -> rv.getChildCount() == 3 && wall.findViewById(R.id.user_feedback_send_text_view).getVisibility() == View.VISIBLE, 15000);
        wall.findViewById(R.id.user_feedback_send_text_view).performClick();
        Intent add = shadowOf(wall).getNextStartedActivity();
        assertEquals("user_feedback", add.getStringExtra("SERVICES"));

        // The form is built from the very intent the wall started, so it receives the wall's
        // extras unchanged.
        ServicesActivity form = Robolectric.buildActivity(ServicesActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.user_feedback_edit_text)).setText("Great designs");
        form.findViewById(R.id.user_feedback_submit_button).performClick();
        Backend.idleUntil(() -> Backend.lastRequest("/v1/userfeedback/create") != null, 15000);

        // A fresh wall is opened so that it reads the list again, now including this user's own
        // entry.
        ServicesActivity again = services("feedback");
        Backend.idleUntil(() -> text(again, R.id.user_feedback_text_view).equals("Great designs")
                && again.findViewById(R.id.user_feedback_edit_text_view).getVisibility() == View.VISIBLE, 15000);
        again.findViewById(R.id.user_feedback_edit_text_view).performClick();
        // The edit link passes the entry as a string array: element 0 is the id that goes into the
        // update URL, element 1 is the text.
        String[] data = shadowOf(again).getNextStartedActivity().getStringArrayExtra("FEEDBACK_DATA");
        assertEquals("Great designs", data[1]);
        ServicesActivity edit = Robolectric.buildActivity(ServicesActivity.class,
                new Intent().putExtra("SERVICES", "user_feedback").putExtra("FEEDBACK_DATA", data)).setup().get();
        ((EditText) edit.findViewById(R.id.user_feedback_edit_text)).setText("Great designs, fast");
        edit.findViewById(R.id.user_feedback_submit_button).performClick();
        Backend.idleUntil(() -> Backend.lastRequest("/v1/userfeedback/update/" + data[0]) != null, 15000);

        RecyclerView list = again.findViewById(R.id.feedback_recycler_view);
        Backend.idleUntil(() -> list.getChildCount() > 0, 15000);
        View row = list.getChildAt(0);
        // The like count is read from the view as it stands, so the check does not depend on how
        // many likes the first row was seeded with.
        int before = Integer.parseInt(((TextView) row.findViewById(R.id.feedback_item_likes_text_view)).getText().toString());
        row.findViewById(R.id.feedback_item_like_button).performClick();
        // Each click sends an update whose body holds the new total; for example, a stored count
        // of 3 sends likes=4 on the first click.
        Backend.idleUntil(() -> bodyHas("/v1/userfeedback/update/", "likes=" + (before + 1)), 15000);
        assertEquals(String.valueOf(before + 1), ((TextView) row.findViewById(R.id.feedback_item_likes_text_view)).getText().toString());
        row.findViewById(R.id.feedback_item_like_button).performClick(); // unlike: back to the stored count
        Backend.idleUntil(() -> bodyHas("/v1/userfeedback/update/", "likes=" + before), 15000);
        assertEquals(String.valueOf(before), ((TextView) row.findViewById(R.id.feedback_item_likes_text_view)).getText().toString());
        row.findViewById(R.id.feedback_item_like_button).performClick(); // liked again; then the row shows the next feedback, not liked
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(R.drawable.heart_off, shadowOf(((ImageButton) row.findViewById(R.id.feedback_item_like_button)).getDrawable()).getCreatedFromResId());
    }

    @Test public void feedbackPagesComeOnceEachKeepTheScrollAndAFailedListHidesTheSpinner() throws Exception {
        String token = Backend.logIn("9000013010").get("token").getAsString();
        // Only the first list read fails, so the check at the next line covers the error path: the
        // spinner is hidden even though no rows arrived.
        Backend.failNext("userfeedback/read?");
        ServicesActivity failed = services("feedback");
        Backend.idleUntil(() -> failed.findViewById(R.id.feedback_progress_bar).getVisibility() == View.GONE, 15000);

        // Ten notes are posted straight to the backend, which is exactly the size of the first
        // page the wall loads.
        for (int i = 0; i < 10; i++) Backend.post("https://stagingjuly.userservice.example/v1/userfeedback/create?token=" + token, "userFeedbackText=Note+" + i);
        ServicesActivity wall = services("feedback");
        RecyclerView rv = wall.findViewById(R.id.feedback_recycler_view);
        Backend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10, 15000);
        RecyclerView.Adapter<?> first = rv.getAdapter();
        ExploreTest.drag(rv);
        // The second drag comes before page 2 has answered, so a loader that asked again on every
        // scroll would show up in the counts checked below.
        ExploreTest.drag(rv); // scroll events go on before page 2 answers
        // 13 is the 10 rows of page 1 plus the 3 rows page 2 brings.
        Backend.idleUntil(() -> rv.getAdapter().getItemCount() == 13, 15000);
        // The same adapter instance proves that page 2 was appended to the existing list rather
        // than swapped in, so the scroll position is kept.
        assertSame(first, rv.getAdapter()); // page 2 joins the same list, which keeps its place
        Backend.idleFor(1000);
        // After a further second of idling, no request for page 4 has been sent, so the extra
        // drags did not cause further page loads.
        assertEquals(0, Backend.count("&page=4&"));
    }

    /**
     * Scans every recorded request and returns true on the first one whose URL and body both
     * contain the given parts; returns false if none does.
     */
    static boolean bodyHas(String url, String part) {
        for (JsonObject r : Backend.requests())
            if (r.get("url").getAsString().contains(url) && r.get("body").getAsString().contains(part)) return true;
        return false;
    }

    @Test public void drawerScreensShowTheirContent() throws Exception {
        JsonObject user = Backend.logIn("9000013004");
        Backend.post("https://api-staging.appbackend.example/v1/businessCards/create?token=" + user.get("token").getAsString(),
                "imageLink=https://media.assets.example/cards/card_1.jpg");
        ServicesActivity cards = services("Saved_Business_Card_List");
        RecyclerView cardList = cards.findViewById(R.id.saved_business_card_recycler_view);
        // The one card posted above is the only row, so the list shows this user's own cards.
        Backend.idleUntil(() -> cardList.getChildCount() == 1, 15000);

        Backend.failNext("/v1/serviceMagic/readAll"); // a failed call stops the spinner
        View failed = services("new_services").findViewById(R.id.new_services_fragment_progress_bar);
        Backend.idleUntil(() -> failed.getVisibility() == View.GONE, 15000);
        // A second instance of the same screen, opened once the forced failure has been used up,
        // loads its two rows.
        ServicesActivity newServices = services("new_services");
        RecyclerView rows = newServices.findViewById(R.id.new_services_fragment_recycler_view);
        Backend.idleUntil(() -> rows.getChildCount() == 2, 15000);

        ServicesActivity downloader = services("design_downloader");
        ImageView iv = downloader.findViewById(R.id.downloader_image_view);
        // Waits longer than the other checks because the image has to be fetched and decoded
        // before the view gets a drawable.
        Backend.idleUntil(() -> iv.getDrawable() != null, 20000);
        assertNotNull(Backend.lastRequest("/AugLogo41.jpg"));

        // The text only has to be longer than 100 characters, so any non-trivial policy text
        // passes.
        assertTrue(text(services("pp"), R.id.tv_pp).length() > 100);

        ServicesActivity settings = services("Advanced Settings");
        ((CompoundButton) settings.findViewById(R.id.show_brand_name_switch)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.show_template_switch)).setChecked(false);
        // The default passed to getBoolean is true, so reading false proves that the switch wrote
        // false into the preferences.
        assertFalse(SharedPref.getSharedPref(app).getBoolean(Constants.KEY_SHOW_BRAND_NAME_ON_IMAGE, true));
        assertFalse(SharedPref.getSharedPref(app).getBoolean(Constants.KEY_SHOW_TEMPLATE_ON_IMAGE, true));
    }

    @Test public void aRecreatedServiceScreenShowsItsPageOnce() throws Exception {
        ActivityController<ServicesActivity> c = Robolectric.buildActivity(ServicesActivity.class, new Intent().putExtra("SERVICES", "pp")).setup();
        c.recreate(); // a rotation
        // After recreate the container holds exactly one fragment, so restoring the saved state
        // did not add a second copy of the page.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_container_services).count());
        ActivityController<ServicesActivity2> c2 = Robolectric.buildActivity(ServicesActivity2.class,
                new Intent().putExtra(ServicesActivity2.EXTRA_SERVICES_TITLE, "User_Profile_Images_List")).setup();
        c2.recreate();
        assertEquals(1, c2.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_container_services2).count());
    }

    @Test public void customDesignRequestFromAnEmptyCatalogue() throws Exception {
        Backend.logIn("9000013005");
        Activity paid = Robolectric.buildActivity(PaidLogoActivity.class,
                new Intent().putExtra("TYPE", "SERVICE_TYPE_WHATSAPP_DP")).setup().get();
        // The coming-soon layout is what the screen shows when the catalogue for this type is
        // empty.
        Backend.idleUntil(() -> paid.findViewById(R.id.coming_soon_layout).getVisibility() == View.VISIBLE, 15000); // no designs yet
        paid.findViewById(R.id.coming_soon_layout).performClick();
        Intent start = shadowOf(paid).getNextStartedActivity();
        assertEquals(CustomizeDesignActivity.class.getName(), start.getComponent().getClassName());

        CustomizeDesignActivity c = Robolectric.buildActivity(CustomizeDesignActivity.class, start).setup().get();
        c.findViewById(R.id.cbFlyer).performClick();
        // Checking the flyer box opens that category's own section, whose add-text, message and
        // image controls are used next.
        assertEquals(View.VISIBLE, c.findViewById(R.id.llMoreFlyer).getVisibility());
        c.findViewById(R.id.btnCustomizeMoreAddTextFlyer).performClick();
        ((EditText) c.findViewById(R.id.etCustomizeMoreMessageFlyer)).setText("Diwali sale flyer");
        // The PNG goes under the cache's images folder, so that FileProvider.getUriForFile can map
        // it to a content URI the screen can open.
        File png = new File(app.getCacheDir(), "images/flyer.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        c.findViewById(R.id.btnCustomizeMoreChooseImageFlyer).performClick();
        // Hands the picker's result straight back to the activity, as if the user had chosen the
        // PNG.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, 
                new Intent().setData(FileProvider.getUriForFile(app, "com.valrerex.okkapp.fileprovider", png)));
        Backend.failNext("/v1/supportMessage/create");
        c.findViewById(R.id.btnCustomizeMoreSubmit).performClick();
        Backend.idleUntil(() -> "An error occurred, please retry.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // On the failed request the progress dialog stays the latest dialog, which means no
        // success dialog was shown over it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no "successfully submitted" for a failed request
        c.findViewById(R.id.btnCustomizeMoreSubmit).performClick();
        // The retry is done once some other dialog has replaced the progress dialog as the latest
        // one.
        Backend.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 15000);

        // The body of the last support message, sent by the retry, must carry the title, the
        // URL-encoded message and the uploaded image's link.
        String body = Backend.lastRequest("/v1/supportMessage/create").get("body").getAsString();
        assertTrue(body, body.contains("title=Flyer") && body.contains("message=Diwali+sale+flyer"));
        assertTrue(body, body.contains("imageMessage=https"));
        assertTrue(Backend.lastRequest("/storage/upload").get("url").getAsString().contains("uploads"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

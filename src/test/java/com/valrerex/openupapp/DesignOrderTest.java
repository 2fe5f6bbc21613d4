/*
 * Tests the paid design catalogue that PaidLogoActivity shows for each TYPE, together with its
 * video player and tag filters, the order-data form in UserDataCollectionActivity and the user's
 * orders list, all against Backend. Each test logs in its own phone number, opens screens through
 * Robolectric intents and taps views. It then checks the started intents and their bundles, the
 * SharedPref values and the recorded requests. catalogue and form build the screens as the app's
 * own navigation would, and click returns the activity a tap started.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.UserDataCollectionActivity;
import com.valrerex.openupapp.fragments.ExoplayerFragment;
import com.valrerex.openupapp.fragments.FilteredDesignsFragment;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.LogoItemData;
import com.valrerex.openupapp.model.OrderedLogoItemData;
import com.valrerex.openupapp.util.SharedPref;
import com.valrerex.openupapp.view_holder.LogoItemViewHolder;
import com.valrerex.openupapp.view_holder.OrderedLogoItemViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Design catalogue, ordering a design, the order-data form and the user's orders. */
@RunWith(RobolectricTestRunner.class)
public class DesignOrderTest {
    /**
     * The Robolectric application; every SharedPref read and the DownloadManager lookup go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        Backend.start();
    }

    /** Opens the service's screen and waits for the catalogue's first rows. */
    static RecyclerView catalogue(AppCompatActivity[] out, String type) throws Exception {
        // The one-element array hands the activity back to the caller alongside the returned list,
        // and each call replaces out[0]. The wait lasts until at least one row is laid out.
        out[0] = Robolectric.buildActivity(PaidLogoActivity.class, new Intent().putExtra("TYPE", type)).setup().get();
        RecyclerView rv = out[0].findViewById(R.id.logo_list_recycler_view);
        Backend.idleUntil(() -> rv.getChildCount() > 0, 15000);
        return rv;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity can be read
     * once; it is null if the tap started nothing.
     */
    static Intent click(Activity a, View row, int id) {
        row.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * An alogo catalogue loads page 1 with limit 8 and caches its answer under "alogo". The play
     * button opens an ExoplayerFragment, and a tag opens a FilteredDesignsFragment whose pages use
     * limit 5.
     */
    @Test public void catalogueOfTheTypeOpensPlayerAndFilters() throws Exception {
        Backend.logIn("9000012001");
        AppCompatActivity[] a = new AppCompatActivity[1];
        View row = catalogue(a, "SERVICE_TYPE_ANIMATE_LOGOS").getChildAt(0);
        Toolbar bar = a[0].findViewById(R.id.toolbar);
        assertEquals("Animate Logos Service", bar.getTitle());
        assertEquals(View.GONE, a[0].findViewById(R.id.toolbar_title).getVisibility()); // the brand-name title is the home's
        int shown = 0; // the toolbar's own title has room to show
        // Counts toolbar TextViews that have width and the service title; exactly one means the
        // title is shown once and actually laid out.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof TextView && bar.getChildAt(i).getWidth() > 0
                && "Animate Logos Service".contentEquals(((TextView) bar.getChildAt(i)).getText())) shown++;
        assertEquals(1, shown);
        assertTrue(Backend.lastRequest("/v1/designlist/read").get("url").getAsString().contains("designType=alogo&page=1&limit=8"));
        assertTrue(SharedPref.getSharedPref(app).getString("alogo", "").contains("des_alogo_1"));

        Intent play = click(a[0], row, R.id.video_audio_play_button);
        assertEquals("VIDEO_PLAYER", play.getStringExtra("SERVICES"));
        ActivityController<ServicesActivity> pc = Robolectric.buildActivity(ServicesActivity.class, play).setup();
        ServicesActivity player = pc.get();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.fragment_container_services) instanceof ExoplayerFragment);
        assertNotNull(player.findViewById(R.id.player_view));
        // back from the background, the view plays through a new player (the paused one was released)
        Player paused = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        // Takes the player screen to the background and back, so onStop and onStart both run.
        pc.pause().stop().start().resume();
        assertNotNull(((PlayerView) player.findViewById(R.id.player_view)).getPlayer());
        assertNotSame(paused, ((PlayerView) player.findViewById(R.id.player_view)).getPlayer());

        Intent tag = click(a[0], row, R.id.logo_item_tag_1);
        // A tag filter is passed as the design type, the key "tags" and the tag value.
        assertEquals(Arrays.asList("alogo", "tags", "food"), Arrays.asList(tag.getStringArrayExtra("filters")));
        // Set before the filtered screen starts, so its page-2 request fails.
        Backend.failNext("page=2&limit=5&tags=food");
        ServicesActivity filtered = Robolectric.buildActivity(ServicesActivity.class, tag).setup().get();
        assertTrue(filtered.getSupportFragmentManager().findFragmentById(R.id.fragment_container_services) instanceof FilteredDesignsFragment);
        RecyclerView rv = filtered.findViewById(R.id.logo_list_recycler_view);
        Backend.idleUntil(() -> rv.getChildCount() > 0, 15000);
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("designType=alogo&page=1&limit=5&tags=food"));
        // the failed next page hides the bottom spinner and is the one asked again
        Backend.idleFor(2000);
        assertEquals(View.GONE, filtered.findViewById(R.id.progress_bar_bottom).getVisibility());
        // No page 3 is asked after page 2 failed, so paging does not skip past the failed page.
        assertEquals(0, Backend.count("page=3&limit=5&tags=food"));
        // another filtered screen's filter leaves this one's alone
        long food = Backend.count("limit=5&tags=food");
        Robolectric.buildActivity(ServicesActivity.class, new Intent(tag).putExtra("filters", new String[]{"alogo", "businessType", "bakery"})).setup();
        ((FilteredDesignsFragment) filtered.getSupportFragmentManager().findFragmentById(R.id.fragment_container_services)).getJsonData();
        Backend.idleFor(1000);
        assertEquals(food + 1, Backend.count("limit=5&tags=food"));
    }

    /**
     * A logo screen is opened, then a business-card screen. Afterwards the logo screen's refresh
     * and resume still ask for designType=logo for both designs and orders.
     */
    @Test public void twoCataloguesAskForTheirOwnTypes() throws Exception {
        Backend.logIn("9000012010");
        ActivityController<PaidLogoActivity> logo = Robolectric.buildActivity(PaidLogoActivity.class, new Intent().putExtra("TYPE", "SERVICE_TYPE_LOGO")).setup();
        RecyclerView rv = logo.get().findViewById(R.id.logo_list_recycler_view);
        Backend.idleUntil(() -> rv.getChildCount() > 0, 15000);
        catalogue(new AppCompatActivity[1], "SERVICE_TYPE_BUSINESS_CARD");
        // the first screen's pull to refresh and its orders on coming back ask for its own type
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(logo.get().findViewById(R.id.order_paid_logos_swipe_refresh))).onRefresh();
        logo.pause().resume();
        Backend.idleFor(500);
        assertTrue(Backend.lastRequest("/v1/designlist/read").get("url").getAsString().contains("designType=logo&"));
        assertTrue(Backend.lastRequest("/v1/userorderedDesigns/read").get("url").getAsString().contains("designType=logo&"));
    }

    /**
     * 8 and 0 are View.GONE and View.VISIBLE: ebook and logo rows hide the play button, while
     * audio-message and product-video rows show it.
     */
    @Test public void playButtonFollowsTheFileType() throws Exception {
        Backend.logIn("9000012002");
        AppCompatActivity[] a = new AppCompatActivity[1];
        String[][] cases = {{"SERVICE_TYPE_EBOOK", "8"}, {"SERVICE_TYPE_AUDIO_MESSAGES", "0"}, {"SERVICE_TYPE_PRODUCT_VIDEO", "0"}, {"SERVICE_TYPE_LOGO", "8"}};
        for (String[] c : cases) {
            View row = catalogue(a, c[0]).getChildAt(0);
            assertEquals(c[0], Integer.parseInt(c[1]), row.findViewById(R.id.video_audio_play_button).getVisibility());
        }
        // a video row's holder shows an image next, one with a single tag, no business type and no attraction, then one with both
        RecyclerView rv = catalogue(a, "SERVICE_TYPE_PRODUCT_VIDEO");
        // Rebinds an existing video-row holder. File type "image" hides the play button, and a
        // tags array with a null second entry hides tag 2. The second bind, with a business type,
        // an attraction text and two tags, shows both.
        LogoItemViewHolder h = (LogoItemViewHolder) rv.findViewHolderForAdapterPosition(0);
        String url = "https://media.assets.example/designs/logo_1.jpg";
        h.bindData(a[0], new LogoItemData("des_logo_9", "99", url, "logo", null, "", "image", "logo", new String[]{"food", null}, null));
        assertEquals(View.GONE, h.itemView.findViewById(R.id.video_audio_play_button).getVisibility());
        assertEquals(View.GONE, h.logoTag2.getVisibility());
        h.bindData(a[0], new LogoItemData("des_logo_8", "99", url, "logo", "Restaurant", "Ready in 24 hours", "image", "logo", new String[]{"food", "modern"}, null));
        assertEquals(View.VISIBLE, h.logoBusinessType.getVisibility());
        assertEquals(View.VISIBLE, h.logoAttraction.getVisibility());
    }

    /**
     * A logo design needs business name and phone, so Buy opens the form with a DATA bundle. A
     * create-icons design needs nothing, so Buy goes straight to GetCoinsActivity with amount
     * "199" and DESIGN_DATA.
     */
    @Test public void orderGoesToTheFormWhenDataIsRequiredElseToPayment() throws Exception {
        Backend.logIn("9000012003");
        AppCompatActivity[] a = new AppCompatActivity[1];
        Intent i;
        View row = catalogue(a, "SERVICE_TYPE_LOGO").getChildAt(0);
        i = click(a[0], row, R.id.logo_item_buy_button);
        assertEquals(UserDataCollectionActivity.class.getName(), i.getComponent().getClassName());
        Bundle b = i.getBundleExtra("DATA");
        assertEquals("BUY_DESIGN", b.getString("fromWhere"));
        assertEquals("des_logo_1", b.getString("offerId"));
        assertEquals(new HashSet<>(Arrays.asList("dataBusinessName", "dataPhoneNumber")), b.getSerializable("DATA_REQUIRED"));
        assertEquals("logo", ((Map<?, ?>) b.getSerializable("DEFAULT_DATA")).get("designType"));

        row = catalogue(a, "SERVICE_TYPE_CREATE_ICONS").getChildAt(0);
        i = click(a[0], row, R.id.logo_item_buy_button);
        assertEquals(GetCoinsActivity.class.getName(), i.getComponent().getClassName());
        b = i.getBundleExtra("SUBSCRIPTION_DATA");
        assertEquals("BUY_DESIGN", b.getString("fromWhere"));
        assertEquals("199", b.getString("amount"));
        assertEquals("des_icon_1", ((Map<?, ?>) b.getSerializable("DESIGN_DATA")).get("designOrderedId"));
    }

    /** The form as the catalogue's Buy starts it. */
    static Intent form(String offerId, String amount, String designType, String... required) {
        // Builds the DEFAULT_DATA map that Buy passes, taking userId from Constants.USER.
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("designOrderedId", offerId);
        defaults.put("userId", Constants.USER);
        defaults.put("designType", designType);
        defaults.put("amountPaid", amount);
        Bundle b = new Bundle();
        b.putSerializable("DEFAULT_DATA", defaults);
        // A null offerId opens the form for editing saved data, with no purchase keys (amount,
        // offerId, fromWhere) in the bundle.
        if (offerId != null) { b.putString("amount", amount); b.putString("offerId", offerId); b.putString("fromWhere", "BUY_DESIGN"); }
        // The required data keys travel as a serializable HashSet built from the varargs, so one
        // with no names gives an empty set.
        b.putSerializable("DATA_REQUIRED", new HashSet<>(Arrays.asList(required)));
        return new Intent(RuntimeEnvironment.getApplication(), UserDataCollectionActivity.class).putExtra("DATA", b);
    }

    /**
     * With amount "0", Done posts the data, creates the order and finishes the form. It also saves
     * the template as the default type and URL and caches the business name under its data key.
     */
    @Test public void freeTemplateIsOrderedAtOnceAndBecomesTheDefault() throws Exception {
        Backend.logIn("9000012004");
        UserDataCollectionActivity f = Robolectric.buildActivity(UserDataCollectionActivity.class,
                form("des_template_1", "0", "template", "dataBusinessName", "dataPhoneNumber")).setup().get();
        ((EditText) f.findViewById(R.id.business_name_et)).setText("Ravi Sweets");
        f.findViewById(R.id.button_done).performClick();
        Backend.idleUntil(() -> f.isFinishing(), 15000);

        JsonObject data = Backend.lastRequest("/v1/userorderdata/");
        assertEquals("POST", data.get("method").getAsString());
        assertTrue(data.get("body").getAsString().contains("dataBusinessName=Ravi+Sweets"));
        assertTrue(Backend.lastRequest("/v1/userorderedDesigns/create").get("body").getAsString().contains("designOrderedId=des_template_1"));
        assertEquals("template", SharedPref.getSharedPref(app).getString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, ""));
        assertEquals("https://storage.example/BGaaTemplate021201.jpg", SharedPref.getSharedPref(app).getString(Constants.KEY_DEFAULT_TEMPLATE_URL, ""));
        assertEquals("Ravi Sweets", SharedPref.getSharedPref(app).getString("dataBusinessName", ""));
    }

    /**
     * The first Done fails at data create. The second Done creates the data but fails at order
     * create, shows the retry toast and keeps the form open. The third Done, with the data now
     * stored, updates it by PUT, so the create count stays at 2.
     */
    @Test public void aFailedSaveOrOrderEndsTheWaitAndTheRetryUpdates() throws Exception {
        Backend.logIn("9000012008");
        UserDataCollectionActivity f = Robolectric.buildActivity(UserDataCollectionActivity.class,
                form("des_template_1", "0", "template", "dataBusinessName", "dataPhoneNumber")).setup().get();
        ((EditText) f.findViewById(R.id.business_name_et)).setText("Ravi Sweets");
        Backend.failNext("/v1/userorderdata/create");
        f.findViewById(R.id.button_done).performClick();
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
        Backend.failNext("/v1/userorderedDesigns/create");
        f.findViewById(R.id.button_done).performClick();
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
        assertEquals("An error occurred, please retry.", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        f.findViewById(R.id.button_done).performClick();
        Backend.idleUntil(() -> f.isFinishing(), 15000);
        assertEquals(2, Backend.count("/v1/userorderdata/create"));
        assertEquals("PUT", Backend.lastRequest("/v1/userorderdata/").get("method").getAsString());
    }

    /**
     * Fields whose data keys are in DATA_REQUIRED show and are filled from SharedPref. Email and
     * the logo picker are not required, so they are GONE. Saving sends a PUT and stores the new
     * tagline under KEY_DATA_TAGLINE.
     */
    @Test public void myDataShowsOnlyTheRequiredFieldsPrefilledAndUpdates() throws Exception {
        Backend.logIn("9000012005");
        SharedPref.getSharedPrefEditor(app).putString("dataBusinessName", "Ravi Sweets").putString("dataTagLine", "Fresh daily")
                .putString("dataPinCode", "110001").putString("dataWhatsApp", "9000012005").putString("dataState", "Rajasthan").commit();
        UserDataCollectionActivity f = Robolectric.buildActivity(UserDataCollectionActivity.class,
                form(null, null, null, "dataBusinessName", "dataTagLine", "dataPinCode", "dataWhatsApp", "dataState")).setup().get();
        assertEquals("Fresh daily", ((TextView) f.findViewById(R.id.business_tagline_et)).getText().toString());
        assertEquals("110001", ((TextView) f.findViewById(R.id.user_pincode_et)).getText().toString());
        assertEquals("9000012005", ((TextView) f.findViewById(R.id.user_whatsapp_et)).getText().toString());
        assertEquals("Rajasthan", ((TextView) f.findViewById(R.id.user_state_et)).getText().toString());
        assertEquals(View.VISIBLE, f.findViewById(R.id.business_tagline_til).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.user_email_til).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.select_business_logo_button).getVisibility());

        ((EditText) f.findViewById(R.id.business_tagline_et)).setText("Sweets since 1990");
        f.findViewById(R.id.button_done).performClick();
        Backend.idleUntil(() -> "Details Saved".equals(ShadowToast.getTextOfLatestToast()), 15000);
        JsonObject put = Backend.lastRequest("/v1/userorderdata/");
        assertEquals("PUT", put.get("method").getAsString());
        assertTrue(put.get("body").getAsString().contains("dataTagLine=Sweets+since+1990"));
        assertEquals("Sweets since 1990", SharedPref.getSharedPref(app).getString(Constants.KEY_DATA_TAGLINE, ""));
    }

    @Test public void paidDesignUploadsTheLogoAndGoesToPayment() throws Exception {
        Backend.logIn("9000012006");
        UserDataCollectionActivity f = Robolectric.buildActivity(UserDataCollectionActivity.class,
                form("des_logo_3", "149", "logo", "dataBusinessName", "dataLogoSourceLink")).setup().get();
        // A real 4x4 PNG in the cache dir gives the picker result a readable image file.
        File png = new File(app.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        f.findViewById(R.id.select_business_logo_button).performClick();
        // Answers the picker the logo button started with RESULT_OK and the file's Uri, as if the
        // user had chosen it.
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((EditText) f.findViewById(R.id.business_name_et)).setText("Ravi Sweets");
        f.findViewById(R.id.button_done).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        Backend.idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null, 15000);

        // The logo is uploaded to a storage path containing UserBusinessLogoForDesignOrders. Its
        // link is then passed in DESIGN_DATA and also saved under KEY_DATA_LOGO_SOURCE_LINK.
        assertTrue(Backend.lastRequest("/storage/upload").get("url").getAsString().contains("UserBusinessLogoForDesignOrders"));
        Intent pay = shadowOf(f).getNextStartedActivity();
        assertEquals(GetCoinsActivity.class.getName(), pay.getComponent().getClassName());
        Bundle b = pay.getBundleExtra("SUBSCRIPTION_DATA");
        assertEquals("149", b.getString("amount"));
        assertEquals("des_logo_3", b.getString("offerId"));
        Map<?, ?> design = (Map<?, ?>) b.getSerializable("DESIGN_DATA");
        assertTrue(String.valueOf(design.get("dataLogoSourceLink")).startsWith("http"));
        assertEquals(design.get("dataLogoSourceLink"), SharedPref.getSharedPref(app).getString(Constants.KEY_DATA_LOGO_SOURCE_LINK, ""));
        assertEquals("POST", Backend.lastRequest("/v1/userorderdata/").get("method").getAsString());
    }

    /**
     * Two orders are created directly: a free template and a 199 ebook. Write permission is
     * granted so downloads can be queued, and the orders list loads page 1 with limit 10.
     */
    @Test public void myOrdersSetTheDefaultTemplateAndDownloadOthers() throws Exception {
        JsonObject user = Backend.logIn("9000012007");
        String create = "https://stagingjuly.userservice.example/v1/userorderedDesigns/create?token=" + user.get("token").getAsString();
        Backend.post(create, "designOrderedId=des_template_4&designType=template&amountPaid=0&orderedSourceLink=https://media.assets.example/designs/aaTemplate021202.jpg");
        Backend.post(create, "designOrderedId=des_ebook_1&designType=ebook&amountPaid=199&orderedSourceLink=https://media.assets.example/designs/ebook_1.pdf");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ServicesActivity> orders = Robolectric.buildActivity(ServicesActivity.class, new Intent().putExtra("SERVICES", "all_orders")).setup();
        ServicesActivity a = orders.get();
        RecyclerView rv = a.findViewById(R.id.logo_orders_recycler_view);
        Backend.idleUntil(() -> rv.getChildCount() == 2, 15000);
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("page=1&limit=10"));

        // The template row's button makes it the default template, and the ebook row's button
        // queues the download, so one DownloadManager request exists.
        for (int k = 0; k < 2; k++) {
            TextView button = rv.getChildAt(k).findViewById(R.id.logo_download_button);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
        }
        assertEquals("template", SharedPref.getSharedPref(app).getString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, ""));
        assertEquals("https://storage.example/BGaaTemplate021202.jpg", SharedPref.getSharedPref(app).getString(Constants.KEY_DEFAULT_TEMPLATE_URL, ""));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Uses request 1 if it exists and falls back to 0, so the check holds whichever number the
        // shadow gave the single request.
        DownloadManager.Request r = shadowOf(dm).getRequest(1) != null ? shadowOf(dm).getRequest(1) : shadowOf(dm).getRequest(0);
        assertEquals("https://media.assets.example/designs/ebook_1.pdf", shadowOf(r).getUri().toString());
        assertTrue(shadowOf(r).getDestination().toString().endsWith(".pdf"));
        String logo = "https://media.assets.example/designs/logo_1.jpg";
        for (int k = 0; k < 2; k++) { // each row shows a completed logo order next: its button downloads, and says so
            ((OrderedLogoItemViewHolder) rv.getChildViewHolder(rv.getChildAt(k))).bindData(a, new OrderedLogoItemData("des_logo_1", logo, logo, "199", "Complete", "logo"));
            assertEquals("Download", ((TextView) rv.getChildAt(k).findViewById(R.id.logo_download_button)).getText().toString());
        }

        // Clearing the default template sets its type back to "text".
        a.findViewById(R.id.clear_default_template_button).performClick();
        assertEquals("text", SharedPref.getSharedPref(app).getString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, ""));

        // back on the screen paging starts again; a burst of scroll events before the answer asks for one page
        orders.pause().resume();
        // A 100-pixel viewport leaves room for the alternating 500-pixel scrolls. The four scrolls
        // fire before any answer arrives, and no page 3 is asked.
        rv.layout(0, 0, rv.getWidth(), 100);
        for (int k = 0; k < 4; k++) rv.scrollBy(0, k % 2 == 0 ? 500 : -500);
        Backend.idleFor(500);
        assertEquals(0, Backend.count("page=3"));

        // scrolling past the end asks for the next page; a page past the last ends paging
        rv.getLayoutParams().height = 100;
        rv.requestLayout();
        for (int k = 0; k < 6; k++) {
            rv.scrollBy(0, k % 2 == 0 ? 500 : -500);
            Backend.idleFor(500);
        }
        assertTrue(Backend.requests().toString().contains("page=2"));
        assertFalse(Backend.requests().toString().contains("page=5"));
    }
}

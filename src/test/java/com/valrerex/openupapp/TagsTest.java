/*
 * Exercises the tag screens under Robolectric against Backend, with each test logged in as a new
 * random number whose token is kept. It covers the tag feed, paid tags, tag search, my tags, tag
 * suggestions and downloaded images. Activities are started with intent extras only; list waits
 * until an adapter holds a given count and its cards are laid out, and drag sends synthetic
 * touches that trigger paging and pull-to-refresh. Paging is checked by counting recorded requests
 * whose URL contains page=N, and Backend.failNext makes the next matching request fail. The
 * paid-tag test follows intents from TagsActivity through ServicesActivity to GetCoinsActivity and
 * checks the order data handed on.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.DownloadedImagesActivity;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.SearchTagActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.PaidTagsItem;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/** Tag feed, paid tags, tag search, my tags, tag suggestions and downloaded images against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    /**
     * The logged-in user's token, sent by buy and by the direct posts to Backend.
     */
    private String token;

    @Before public void setUp() throws Exception {
        Backend.start();
        // A fresh ten-digit number starting with 9 for each test: a remainder of 23 gives
        // 100000023, so the number is 9100000023.
        token = Backend.logIn("9" + (100000000 + System.nanoTime() % 899999999)).get("token").getAsString();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The target class is set on the given intent, so callers pass only extras; setup runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static Intent tag(String name) {
        // Some tests pass the name in quotes; the toolbar still shows #diwali and the request
        // carries tags=diwali.
        return new Intent().putExtra("TAG", name);
    }

    private static PaidTagsItem realEstate() {
        // Its prices 99, 499 and 899 are what the paid test expects for one month, six months and
        // one year.
        return new PaidTagsItem("tag06", "realestate", "Real Estate", "Designs for Real Estate",
                "https://media.assets.example/tags/realestate.jpg", "99", "499", "899", false);
    }

    private static RecyclerView list(Activity a, int id, int count) throws InterruptedException {
        RecyclerView rv = a.findViewById(id);
        // The count must match first; the second wait then needs layout finished and children
        // present (or an empty list), so getChildAt(0) returns a bound card.
        Backend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count, 15000);
        Backend.idleUntil(() -> !rv.isLayoutRequested() && (rv.getChildCount() > 0 || count == 0), 5000);
        return rv;
    }

    /** A finger drag on the view, from y0 to y1. */
    private static void drag(View v, float y0, float y1) {
        // The drag is a down event, ten moves 20 ms apart and an up at 220 ms; a drag from 400 to
        // 50 moves the finger up toward the list's end, and one from 20 to 600 pulls down from the
        // top.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    /** Buys images for the user at the replacement, as sharing them does (price 0: no coins needed). */
    private void buy(String... ids) throws Exception {
        // For each id, a GET to shareAction at a base price of 0 records a purchase, and reading
        // the whole stream waits for that request to finish before the next.
        for (String id : ids) {
            URL url = new URL("https://api-staging.appbackend.example/v1/shareAction/actionN?token=" + token + "&user=" + Constants.USER
                    + "&imageBasePrice=0&imageId=" + id);
            try (InputStream in = ((HttpURLConnection) url.openConnection()).getInputStream()) { in.readAllBytes(); }
        }
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test public void tagFeedShowsTheTagsImagesPagesOnAndRefreshes() throws Exception {
        TagsActivity a = start(TagsActivity.class, tag("\"diwali\""));
        // The diwali feed holds 3 images.
        RecyclerView rv = list(a, R.id.recyclerViewTagsActivity, 3);

        assertEquals("#diwali", ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // The first page is requested with limit=5 and page=1.
        assertTrue(Backend.lastRequest("/v1/feed/imageoverlay/readN").get("url").getAsString().contains("tags=diwali&active=true&limit=5&page=1"));
        // The buy label stays hidden for a tag that is not paid.
        assertEquals(View.GONE, a.findViewById(R.id.buy_paid_tag_text_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBarTagActivityCenter).getVisibility());

        // a drag to the end asks for the next page; the tag has no more, the list stays
        drag(a.findViewById(R.id.swiperefreshlayout_tags_activity), 400, 50);
        // The drag asks for page 2 once; once its spinner hides, the list still holds 3.
        Backend.idleUntil(() -> Backend.count("page=2") == 1, 10000);
        Backend.idleUntil(() -> a.findViewById(R.id.progressBarTagActivityBottom).getVisibility() == View.GONE, 10000);
        assertEquals(3, rv.getAdapter().getItemCount());

        // pull to refresh: the user's tags and page 1 again
        rv.scrollToPosition(0);
        // Pull-to-refresh only starts at the top, so the test waits until the list can no longer
        // scroll up.
        Backend.idleUntil(() -> !rv.canScrollVertically(-1), 5000);
        // The page-1 count before refreshing, so the refresh's own request can be told apart.
        long before = Backend.count("page=1");
        drag(a.findViewById(R.id.swiperefreshlayout_tags_activity), 20, 600);
        SwipeRefreshLayout srl = a.findViewById(R.id.swiperefreshlayout_tags_activity);
        assertTrue(srl.isRefreshing());
        // the spinner's end animation, which Robolectric does not run, hands on to the listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        // A refresh asks for the user's tags and page 1 again.
        Backend.idleUntil(() -> Backend.count("page=1") > before && Backend.count("/v1/usertags/read") > 0, 10000);
        list(a, R.id.recyclerViewTagsActivity, 3);
        // The spinner stops once the refreshed page is shown.
        Backend.idleUntil(() -> !srl.isRefreshing(), 5000);
    }

    @Test public void aFailedTagPageEndsItsSpinnerAndTheNextDragAsksAgain() throws Exception {
        // Only the first feed request fails; the center spinner of that activity must still hide.
        Backend.failNext("/v1/feed/imageoverlay/readN");
        TagsActivity f = start(TagsActivity.class, tag("\"diwali\""));
        Backend.idleUntil(() -> f.findViewById(R.id.progressBarTagActivityCenter).getVisibility() == View.GONE, 10000);

        // A second activity loads normally, since only one request was set to fail.
        TagsActivity a = start(TagsActivity.class, tag("\"diwali\""));
        list(a, R.id.recyclerViewTagsActivity, 3);
        // Page 2 is set to fail; its bottom spinner must hide afterwards.
        Backend.failNext("page=2");
        drag(a.findViewById(R.id.swiperefreshlayout_tags_activity), 400, 50);
        Backend.idleUntil(() -> a.findViewById(R.id.progressBarTagActivityBottom).getVisibility() == View.GONE, 10000);
        drag(a.findViewById(R.id.swiperefreshlayout_tags_activity), 50, 400);
        // A second request for page 2, and none for page 3, show the failed page was not counted
        // as loaded.
        Backend.idleUntil(() -> Backend.count("page=2") == 2, 10000);
        assertEquals(0, Backend.count("page=3"));
    }

    @Test public void paidTagBuysOneOfThreePeriodsThroughGetCoins() throws Exception {
        Bundle data = new Bundle();
        data.putSerializable("TAG_DATA", realEstate());
        // The paid tag's item travels as a Serializable inside a TAG_DATA bundle.
        TagsActivity a = start(TagsActivity.class, tag("realestate").putExtra("IS_TAG_PAID", true).putExtra("TAG_DATA", data));
        TextView buy = a.findViewById(R.id.buy_paid_tag_text_view);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // The label shows the monthly price.
        assertEquals("Buy @99/month", buy.getText().toString());

        // Buying finishes TagsActivity and opens ServicesActivity in BUY_TAG mode.
        buy.performClick();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServicesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BUY_TAG", next.getStringExtra("SERVICES"));

        ServicesActivity s = start(ServicesActivity.class, next);
        // The main looper is idled so the price views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u20B999", ((TextView) s.findViewById(R.id.buy_tag_one_month_price_text_view)).getText().toString());
        assertEquals("\u20B9499", ((TextView) s.findViewById(R.id.buy_tag_six_months_price_text_view)).getText().toString());
        assertEquals("\u20B9899", ((TextView) s.findViewById(R.id.price_one_year_text_view)).getText().toString());
        assertEquals("Buy Real Estate tags for six months", ((TextView) s.findViewById(R.id.buy_tag_six_months_title_text_view)).getText().toString());

        // Picking six months finishes ServicesActivity and hands the order to GetCoinsActivity.
        s.findViewById(R.id.buy_tag_six_months_button).performClick();
        assertTrue(s.isFinishing());
        Intent pay = shadowOf(s).getNextStartedActivity();
        assertEquals(GetCoinsActivity.class.getName(), pay.getComponent().getClassName());
        Bundle b = pay.getBundleExtra("SUBSCRIPTION_DATA");
        assertEquals("BUY_PAID_TAG", b.getString("fromWhere"));
        assertEquals("499", b.getString("amount"));
        assertEquals("tag06", b.getString("offerId"));
        // The order map names the user, the tag, the amount and an active flag.
        @SuppressWarnings("unchecked") HashMap<String, String> order = (HashMap<String, String>) b.getSerializable("PAID_TAG_DATA");
        assertEquals(Constants.USER, order.get("userId"));
        assertEquals(Constants.PHONE_NUMBER, order.get("userPhoneNumber"));
        assertEquals("realestate", order.get("tagName"));
        assertEquals("Real Estate", order.get("tagDisplayName"));
        assertEquals("Designs for Real Estate", order.get("tagdesc"));
        assertEquals("499", order.get("amountPaid"));
        assertEquals("true", order.get("active"));
        // sunRise and sunSet are GMT timestamps in yyyyMMddHHmmss; their gap in ms is divided by
        // 86,400,000, so six months must be 180 days, or 15,552,000,000 ms.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        long days = (f.parse(order.get("sunSet")).getTime() - f.parse(order.get("sunRise")).getTime()) / 86_400_000L;
        assertEquals(180, days);
    }

    @Test public void searchListsRemoteTagsFiltersAndOpensOne() throws Exception {
        SearchTagActivity a = start(SearchTagActivity.class, new Intent());
        // The remote search list holds 4 tags.
        RecyclerView rv = list(a, R.id.recyclerViewMasterTags, 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_view).getVisibility());
        // The list and its version are cached in preferences.
        assertEquals(1, SharedPref.getSharedPref(a).getInt("TAGS_SEARCH_VERSION", 0));
        assertTrue(SharedPref.getSharedPref(a).getString("TAGS_SEARCH_RESPONSE", "").contains("\"tagName\":\"christmas\""));
        assertEquals("Diwali", ((TextView) rv.getChildAt(0).findViewById(R.id.textViewMTTitle)).getText().toString());

        ((SearchView) a.findViewById(R.id.search_view)).setQuery("santa", false);
        // The query santa narrows the list to one tag.
        list(a, R.id.recyclerViewMasterTags, 1);
        // The looper is idled so the filtered card is rebound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View card = rv.getChildAt(0);
        assertEquals("Christmas", ((TextView) card.findViewById(R.id.textViewMTTitle)).getText().toString());
        // Tapping the card opens TagsActivity with the lower-case tagName as TAG.
        card.findViewById(R.id.cardViewMT).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("christmas", next.getStringExtra("TAG"));
    }

    @Test public void myTagsListsPurchasedTagsAndOpensOneAsPurchased() throws Exception {
        // A purchase is posted straight to Backend, so MY_TAGS has one entry to show.
        Backend.post("https://stagingjuly.userservice.example/v1/userexploretags/create?token=" + token,
                "tagId=tag06&userId=" + Constants.USER + "&amountPaid=99&active=true");
        ServicesActivity a = start(ServicesActivity.class, new Intent().putExtra("SERVICES", "MY_TAGS"));
        RecyclerView rv = list(a, R.id.my_tags_recycler_view, 1);
        View card = rv.getChildAt(0);
        assertEquals("Real Estate", ((TextView) card.findViewById(R.id.free_tags_title_text_view)).getText().toString());
        assertEquals("Designs for Real Estate", ((TextView) card.findViewById(R.id.free_tags_desc_text_view)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.my_tags_empty_text_view).getVisibility());

        // A tag opened from my tags is marked purchased and not paid.
        card.findViewById(R.id.free_tag_card_view).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("realestate", next.getStringExtra("TAG"));
        assertTrue(next.getBooleanExtra("IS_TAG_PURCHASED", false));
        assertFalse(next.getBooleanExtra("IS_TAG_PAID", true));
    }

    @Test public void purchasedTagShowsItsImagesUsableAndPaidOneLocked() throws Exception {
        // a purchased tag's cards keep their buttons; a paid one's are locked until it is bought
        RecyclerView bought = list(start(TagsActivity.class, tag("diwali").putExtra("IS_TAG_PURCHASED", true).putExtra("IS_TAG_PAID", false)),
                R.id.recyclerViewTagsActivity, 3);
        // The purchased tag's cards keep share and download enabled.
        assertTrue(bought.getChildAt(0).findViewById(R.id.btnshareWhatsapp).isEnabled());
        assertTrue(bought.getChildAt(0).findViewById(R.id.buttonDownloadImage).isEnabled());
        Bundle data = new Bundle();
        data.putSerializable("TAG_DATA", realEstate());
        RecyclerView paid = list(start(TagsActivity.class, tag("diwali").putExtra("IS_TAG_PAID", true).putExtra("TAG_DATA", data)),
                R.id.recyclerViewTagsActivity, 3);
        // The same tag opened as paid, with its data, has both buttons disabled.
        assertFalse(paid.getChildAt(0).findViewById(R.id.btnshareWhatsapp).isEnabled());
        assertFalse(paid.getChildAt(0).findViewById(R.id.buttonDownloadImage).isEnabled());
    }

    @Test public void suggestTagSendsTheMessageThanksAndCloses() throws Exception {
        ServicesActivity a = start(ServicesActivity.class, new Intent().putExtra("SERVICES", "SUGGEST_TAGS"));
        // The looper is idled so the suggestion screen is shown before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = a.findViewById(R.id.suggest_tags_edit_text);
        View submit = a.findViewById(R.id.suggest_tags_submit_button);
        // Submit starts disabled.
        assertFalse(submit.isEnabled());

        // typed and wiped: the button stays on, the empty message is not sent
        text.setText("x");
        // After text was typed and wiped, submit stays enabled.
        text.setText("");
        assertTrue(submit.isEnabled());
        // Pressing it with empty text sends nothing and keeps the screen open.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Backend.lastRequest("/v1/supportMessage/tagsVal"));
        assertFalse(a.isFinishing());

        text.setText("weddings");
        // With real text, the request is sent, the thanks toast shows and the activity finishes.
        submit.performClick();
        Backend.idleUntil(a::isFinishing, 15000);
        assertEquals("Thank you for your suggestion.", ShadowToast.getTextOfLatestToast());
        JsonObject sent = Backend.lastRequest("/v1/supportMessage/tagsVal");
        // The token goes in the URL; the message, the title tagsVal and the user id go in the
        // body.
        assertTrue(sent.get("url").getAsString().contains("token=" + token));
        String body = sent.get("body").getAsString();
        assertTrue(body, body.contains("message=weddings") && body.contains("title=tagsVal") && body.contains("userId=" + Constants.USER));
    }

    @Test public void downloadedImagesPageByTotalCountUpToTheLastPage() throws Exception {
        // Seven purchases make two pages at a limit of 5.
        buy("img001", "img002", "img004", "img009", "img010", "img012", "img013");
        DownloadedImagesActivity a = start(DownloadedImagesActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.downloaded_images_recycler_view);
        // At least the first page of 5 has arrived.
        Backend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 5, 15000);
        assertEquals(View.GONE, a.findViewById(R.id.downloaded_images_empty_layout).getVisibility());
        assertTrue(Backend.lastRequest("/v1/image/feed/purchasedN").get("url").getAsString().contains("limit=5&page=1"));

        // 7 bought: page 2 brings the last 2, and no page 3 is asked for
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // All 7 are shown once page 2 arrives.
        list(a, R.id.downloaded_images_recycler_view, 7);
        // Three more large scrolls at the end: since ceil(7 / 5) = 2, no page 3 may be requested.
        for (int i = 0; i < 3; i++) {
            rv.scrollBy(0, 2000);
            Backend.idleFor(300);
        }
        assertEquals(1, Backend.count("page=2"));
        assertEquals(0, Backend.count("page=3"));
        assertEquals(7, rv.getAdapter().getItemCount());
    }

    @Test public void downloadedImagesAskOnePageAtATimeAndAFailedFirstPageEndsItsSpinner() throws Exception {
        // The first purchases page fails, and its center spinner must still hide.
        Backend.failNext("/v1/image/feed/purchasedN");
        DownloadedImagesActivity f = start(DownloadedImagesActivity.class, new Intent());
        Backend.idleUntil(() -> f.findViewById(R.id.progressBarYourPurchaseCenter).getVisibility() == View.GONE, 10000);

        // The purchases are made only after the failed load.
        buy("img001", "img002", "img004", "img009", "img010", "img012", "img013");
        DownloadedImagesActivity a = start(DownloadedImagesActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.downloaded_images_recycler_view);
        Backend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 5, 15000);
        for (int i = 0; i < 3; i++) { rv.scrollBy(0, 2000); rv.scrollBy(0, -100); } // a burst while page 2 is in flight
        // All 7 arrive even after a burst of scrolls.
        list(a, R.id.downloaded_images_recycler_view, 7);
        Backend.idleFor(500);
        // No page 3 is asked for, even after that burst.
        assertEquals(0, Backend.count("page=3"));
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test public void searchFilterMatchesNameTextTagNameAndKeywordsAndTheCacheKeepsItsVersion() throws Exception {
        SearchTagActivity a = start(SearchTagActivity.class, new Intent());
        RecyclerView rv = list(a, R.id.recyclerViewMasterTags, 4);
        SearchView search = a.findViewById(R.id.search_view);
        // Each query must leave exactly one tag with the expected title first: upper case, part of
        // a name with and without its space, and a word that is not in any title.
        String[][] cases = {{"good m", "Good Morning"}, {"SALE AND", "Offers"}, {"goodmor", "Good Morning"}, {"deepawali", "Diwali"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            list(a, R.id.recyclerViewMasterTags, 1);
            assertEquals(c[0], c[1], ((TextView) rv.getChildAt(0).findViewById(R.id.textViewMTTitle)).getText().toString());
        }
        // A query matching nothing empties the list, and an empty query restores all 4.
        search.setQuery("nothing like it", false);
        list(a, R.id.recyclerViewMasterTags, 0);
        search.setQuery("", false);
        list(a, R.id.recyclerViewMasterTags, 4);

        // the same version as the remote one: the cached list stays, sorted by position
        SharedPref.getSharedPrefEditor(a).putInt("TAGS_SEARCH_VERSION", 1).putString("TAGS_SEARCH_RESPONSE", "{\"version\":1,\"tags\":["
                + "{\"name\":\"B\",\"image\":\"https://media.assets.example/tags/b.jpg\",\"text\":\"b\",\"postion\":\"2\",\"tagName\":\"b\",\"relatedKeywords\":\"\"},"
                + "{\"name\":\"A\",\"image\":\"https://media.assets.example/tags/a.jpg\",\"text\":\"a\",\"postion\":\"1\",\"tagName\":\"a\",\"relatedKeywords\":\"\"}]}").commit();
        // A cached list whose version equals the remote one is shown instead of the remote list,
        // ordered by postion.
        SearchTagActivity cached = start(SearchTagActivity.class, new Intent());
        RecyclerView rv2 = list(cached, R.id.recyclerViewMasterTags, 2);
        // Once the spinner hides, the remote check has finished, and the cache must still hold.
        Backend.idleUntil(() -> cached.findViewById(R.id.progress_bar_search_tag).getVisibility() == View.GONE, 15000);
        assertEquals(2, rv2.getAdapter().getItemCount());
        // A comes first despite being second in the cached JSON, because its postion is 1.
        assertEquals("A", ((TextView) rv2.getChildAt(0).findViewById(R.id.textViewMTTitle)).getText().toString());
    }

    @Test public void emptyListsShowTheirEmptyViews() throws Exception {
        // A new user has bought nothing, so the empty layout shows and the list and spinner are
        // hidden.
        DownloadedImagesActivity d = start(DownloadedImagesActivity.class, new Intent());
        Backend.idleUntil(() -> d.findViewById(R.id.downloaded_images_empty_layout).getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, d.findViewById(R.id.downloaded_images_recycler_view).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.progressBarYourPurchaseCenter).getVisibility());

        // With no tags bought, my tags shows its empty text instead of the list.
        ServicesActivity m = start(ServicesActivity.class, new Intent().putExtra("SERVICES", "MY_TAGS"));
        // The empty-text view is checked for null before its visibility is read.
        Backend.idleUntil(() -> m.findViewById(R.id.my_tags_empty_text_view) != null
                && m.findViewById(R.id.my_tags_empty_text_view).getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, m.findViewById(R.id.my_tags_recycler_view).getVisibility());
    }
}

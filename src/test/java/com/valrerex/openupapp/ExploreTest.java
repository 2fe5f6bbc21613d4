/*
 * Robolectric tests that drive HomeActivity's home feed and its Explore tab against Backend,
 * checking what the screens show, which requests go out and what lands in the shared preferences.
 * Before every test, setUp starts Backend, logs one user in and sets a brand name both on the
 * server and in the preferences. start() then launches HomeActivity through HomeTest.launch and
 * keeps the controller and activity in fields that the feed and fragment lookups read. Waits go
 * through Backend.idleUntil with a condition and a millisecond limit. drag, row and idle are the
 * shared ways to scroll a list, reach a bound row and let time pass.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.fragments.CalendarFragment;
import com.valrerex.openupapp.fragments.FreeTagsFragment;
import com.valrerex.openupapp.fragments.HomeFragment;
import com.valrerex.openupapp.fragments.NewExploreFragment;
import com.valrerex.openupapp.fragments.PaidTagsFragment;
import com.valrerex.openupapp.model.PaidTagsItem;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home feed with its featured rows, and the Explore tab, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Controller and activity of the latest start(). The lookups below read a, and tests use c to
     * take the activity through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> c;
    private HomeActivity a;

    /**
     * Runs before every test. The brand set here on both sides is what lets launch reach the
     * wallet wait without a brand-name dialog in the way.
     */
    @Before public void setUp() throws Exception {
        Backend.start();
        JsonObject login = Backend.logIn("9800000001");
        HomeTest.brand(login, "Acme");
    }

    /**
     * Must run before feed() or explorePage(), which read the field a that it sets. Calling it
     * again replaces both fields with the new activity.
     */
    private HomeActivity start() throws Exception {
        c = HomeTest.launch();
        a = c.get();
        return a;
    }

    /**
     * Returns the first fragment in the list that is an instance of type, subclasses included.
     * When none matches, it fails the test with an AssertionError naming the class instead of
     * returning null.
     */
    private <T extends Fragment> T fragment(List<Fragment> in, Class<T> type) {
        for (Fragment f : in) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView feed() {
        // HomeFragment is found among the activity's top-level fragments, and its recyclerView
        // field is read directly.
        return fragment(a.getSupportFragmentManager().getFragments(), HomeFragment.class).recyclerView;
    }

    private Fragment explorePage(Class<? extends Fragment> type) {
        // The Explore pages are children of NewExploreFragment, so the page is looked up in its
        // child fragment manager, not in the activity's.
        NewExploreFragment explore = fragment(a.getSupportFragmentManager().getFragments(), NewExploreFragment.class);
        return fragment(explore.getChildFragmentManager().getFragments(), type);
    }

    private static int count(RecyclerView rv) {
        // A list with no adapter yet counts as empty, so polling conditions can call this before
        // the adapter is attached without a NullPointerException.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** A finger drag upwards over the list, as the user scrolls it. */
    static void drag(View v) {
        // All events share the down time t and advance 10 ms per move, so the six events read as
        // one continuous gesture ending at t + 60.
        long t = SystemClock.uptimeMillis();
        // The drag runs from 90% to 10% of the height along the horizontal centre; for a view 1000
        // px tall that is from y = 900 to y = 100.
        float x = v.getWidth() / 2f, from = v.getHeight() * 0.9f, to = v.getHeight() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Five moves in equal steps: i = 1 gives 900 + (100 - 900) * 1 / 5 = 740, and i = 5 lands
        // exactly on 100.
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The row at pos, scrolled into view. */
    private static View row(RecyclerView rv, int pos) throws InterruptedException {
        // scrollToPosition only requests a layout, so the view holder is polled for up to 5
        // seconds before its itemView is read.
        rv.scrollToPosition(pos);
        Backend.idleUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null, 5000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void idle() throws InterruptedException {
        // Waits until uptime is 500 ms past now, with a 5 second limit, so posted work such as
        // smooth scrolls and delayed callbacks gets time to run.
        long end = SystemClock.uptimeMillis() + 500;
        Backend.idleUntil(() -> SystemClock.uptimeMillis() >= end, 5000);
    }

    @Test public void feedShowsPageOneThenPagesOnDragAndRefreshesOnReselect() throws Exception {
        start();
        RecyclerView rv = feed();
        // Page one holds five items, matching the limit=5 in the request queries counted below.
        Backend.idleUntil(() -> count(rv) == 5, 10000);
        assertFeedCache(5, "img001");
        // The update card only becomes visible after the server's answer, so it is polled. Its
        // close button must set it to GONE, not merely invisible.
        View card = a.findViewById(R.id.relative_layout_update);
        Backend.idleUntil(() -> card.getVisibility() == View.VISIBLE, 10000);
        assertEquals("A new version is out", ((TextView) a.findViewById(R.id.textViewUpdateTitle)).getText().toString());
        assertEquals("- Faster feed\n- New designs\n", ((TextView) a.findViewById(R.id.textViewUpdateDescription)).getText().toString());
        a.findViewById(R.id.imageViewClose).performClick();
        assertEquals(View.GONE, card.getVisibility());

        // a failed page hides the bottom spinner, and the next drag asks for it again
        Backend.failNext("limit=5&page=2");
        drag(rv);
        View bottom = a.findViewById(R.id.progressBarTab1Bottom);
        // Waits for exactly one page 2 request and for the bottom spinner to be hidden again after
        // that failure.
        Backend.idleUntil(() -> Backend.count("limit=5&page=2") == 1 && bottom.getVisibility() == View.GONE, 10000);
        // The list goes back to the top and settles before the second drag, so that drag again
        // moves it towards the end and triggers the next page.
        rv.scrollToPosition(0);
        idle();
        drag(rv);
        Backend.idleUntil(() -> count(rv) == 10, 10000);
        // Two page 2 requests in all: the failed one and the retry that filled the list to ten.
        assertEquals(2, Backend.count("limit=5&page=2"));
        // The saved feed size follows the list, so it is now ten.
        assertEquals(10, HomeTest.prefs().getInt("SERVER_RESPONSE_KEYArrayListSize", 0));

        // tap-to-top brings the first card back
        idle();
        a.findViewById(R.id.fabTapToTopTrending).performClick();
        idle();
        assertEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());

        // reselecting Home at the top asks for page 1 again and starts the list over
        long before = Backend.count("limit=5&page=1");
        a.findViewById(R.id.action_home).performClick();
        Backend.idleUntil(() -> count(rv) == 5, 10000);
        // Exactly one more page 1 request went out, and the cached size drops back from ten to
        // five, so the list was replaced, not appended to.
        assertEquals(before + 1, Backend.count("limit=5&page=1"));
        assertEquals(5, HomeTest.prefs().getInt("SERVER_RESPONSE_KEYArrayListSize", 0));
    }

    @Test public void nextStartShowsTheCacheFirstAndTheNewImagesToast() throws Exception {
        start();
        Backend.idleUntil(() -> count(feed()) == 5, 10000);
        // Finishing the first activity leaves its cache of five items in the preferences for the
        // next start to read.
        a.finish();
        // as a cache of three saved before the server's top changed, with an older top image
        SharedPref.getSharedPrefEditor(RuntimeEnvironment.getApplication())
                .putInt("SERVER_RESPONSE_KEYArrayListSize", 3)
                .putString(HomeFragment.KEY_IMAGE_SUNRISE_TIME, "20261213000000").commit();
        start();
        RecyclerView rv = feed();
        // The three cached rows are counted before any wait, so the second start shows the cache
        // at once.
        assertEquals(3, count(rv));
        Backend.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        Toast toast = ShadowToast.getLatestToast();
        // The toast's count comes from the server's answer to the noOfImages request, whose body
        // must carry the cached top image time.
        assertEquals("4 new images", ((TextView) toast.getView().findViewById(R.id.textView)).getText().toString());
        assertTrue(Backend.lastRequest("/v1/feed/noOfImages/api").get("body").getAsString().contains("topImageTime=20261213000000"));
        // the top is unchanged: the cached list stays
        idle();
        // After the wait the list still holds three, so the unchanged top did not trigger a
        // reload.
        assertEquals(3, count(rv));
        a.finish();

        // a changed top replaces the cache with page 1
        SharedPref.getSharedPrefEditor(RuntimeEnvironment.getApplication()).putString("SERVER_RESPONSE_KEY0IMAGE_ID", "old").commit();
        start();
        Backend.idleUntil(() -> count(feed()) == 5, 10000);
        assertFeedCache(5, "img001");
    }

    @Test public void featuredHashtagsAndTrendingEventOpenTheirTag() throws Exception {
        start();
        RecyclerView rv = feed();
        Backend.idleUntil(() -> count(rv) == 5, 10000);
        // Position 2 of the feed is the featured-tags row. Its inner list is polled until three
        // tags are present and the first is bound.
        View featured = row(rv, 2);
        RecyclerView tags = featured.findViewById(R.id.recyclerViewTagsLayout);
        Backend.idleUntil(() -> count(tags) == 3 && tags.findViewHolderForAdapterPosition(0) != null, 10000);
        assertEquals("Featured tags", ((TextView) featured.findViewById(R.id.tvTagsTitle)).getText().toString());
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewTag).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later call sees
        // only newer starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("diwali", next.getStringExtra("TAG"));
        // the row is bound again and at once to another row before its answer is in: each answer is kept for its own row
        HomeTest.prefs().edit().remove("FEATURED_TAGS_VERSION2").commit();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(2);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(h, 2);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(h, 0);
        Backend.idleUntil(() -> HomeTest.prefs().getInt("FEATURED_TAGS_VERSION2", 0) == 1, 10000);
        assertTrue(HomeTest.prefs().getString("FEATURED_TAGS_RESPONSE2", "").contains("Featured tags"));

        // One drag loads page 2 and brings the list to ten. Position 5 then holds the trending
        // event row.
        drag(rv);
        Backend.idleUntil(() -> count(rv) == 10, 10000);
        View event = row(rv, 5);
        Backend.idleUntil(() -> "Christmas".equals(((TextView) event.findViewById(R.id.textViewNameET)).getText().toString()), 10000);
        event.findViewById(R.id.buttonETShare).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());
        // The row shows the name as Christmas, while the tag handed to TagsActivity is lower-case.
        assertEquals("christmas", next.getStringExtra("TAG"));
    }

    @Test public void exploreListsTagsBadgesNewOnesAndOpensThem() throws Exception {
        start();
        // Both Explore pages are looked up before the Explore tab is selected, so their lists must
        // load while Home is showing.
        RecyclerView free = explorePage(FreeTagsFragment.class).getView().findViewById(R.id.free_tags_recycler_view);
        RecyclerView paid = explorePage(PaidTagsFragment.class).getView().findViewById(R.id.paid_tags_recycler_view);
        Backend.idleUntil(() -> count(free) == 5 && count(paid) == 3, 10000);
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        BadgeDrawable badge = nav.getBadge(R.id.action_explore);
        // The badge is expected while unseen tags exist, and selecting the Explore tab must hide
        // it.
        assertTrue(badge.isVisible());

        a.findViewById(R.id.action_explore).performClick();
        assertFalse(badge.isVisible());
        View first = row(paid, 0);
        assertEquals("\u20b9 99/month", ((TextView) first.findViewById(R.id.paid_tags_pricing_text_view)).getText().toString());
        first.findViewById(R.id.paid_tag_card_view).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("realestate", next.getStringExtra("TAG"));
        assertTrue(next.getBooleanExtra("IS_TAG_PAID", false));
        // The whole paid item travels serialised in a bundle, also under the key TAG_DATA.
        PaidTagsItem item = (PaidTagsItem) next.getBundleExtra("TAG_DATA").getSerializable("TAG_DATA");
        assertEquals("99", item.getTagOneMonthPrice());
        // Opening a tag hides its not-seen marker on the row.
        assertEquals(View.GONE, first.findViewById(R.id.paid_tag_not_seen_view).getVisibility());

        row(free, 1).findViewById(R.id.free_tag_card_view).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals("goodmorning", next.getStringExtra("TAG"));

        // the last page came back without a result: no further page is asked for
        assertEquals(1, Backend.count("paid=false&page=2"));
        // Each list has made exactly one page 2 request by now.
        assertEquals(1, Backend.count("paid=true&page=2"));
        drag(free);
        drag(paid);
        idle();
        // The substring page=3 matches requests from both lists, so zero shows that neither drag
        // asked for another page.
        assertEquals(0, Backend.count("page=3"));

        TabLayout tabs = a.findViewById(R.id.new_explore_tab_layout);
        // Tab 1 is clicked before tab 2 to reach the calendar page.
        tabs.getTabAt(1).view.performClick();
        tabs.getTabAt(2).view.performClick();
        RecyclerView calendar = explorePage(CalendarFragment.class).getView().findViewById(R.id.recyclerViewCalender);
        Backend.idleUntil(() -> count(calendar) == 3, 10000);
        assertEquals("Event Name : christmas", ((TextView) row(calendar, 0).findViewById(R.id.textViewEventName)).getText().toString());
        // back on Free, its recreated view lists the tags again; they travel over https
        tabs.getTabAt(0).view.performClick();
        RecyclerView again = explorePage(FreeTagsFragment.class).getView().findViewById(R.id.free_tags_recycler_view);
        Backend.idleUntil(() -> count(again) == 5, 10000);
        // The count looks for requests whose text contains the plain http form of the server
        // address.
        assertEquals(0, Backend.count("http://staging.api.example"));
    }

    @Test public void paidTagsAskAFailedPageAgainAndKeepTheStoredSetsTheirOwn() throws Exception {
        // The stored set is seeded with one tag. The set the preferences hand back is kept, to
        // check later that the code never changed that instance.
        HomeTest.prefs().edit().putStringSet(PaidTagsFragment.STORED_TAGS_KEY, new HashSet<>(Collections.singleton("old"))).commit();
        Set<String> owned = HomeTest.prefs().getStringSet(PaidTagsFragment.STORED_TAGS_KEY, null);
        // The failure is queued before start, so the first paid page 2 request is the one that
        // fails.
        Backend.failNext("paid=true&page=2");
        start();
        a.findViewById(R.id.action_explore).performClick();
        RecyclerView paid = explorePage(PaidTagsFragment.class).getView().findViewById(R.id.paid_tags_recycler_view);
        Backend.idleUntil(() -> count(paid) == 3 && Backend.count("paid=true&page=2") == 1, 10000);
        idle();
        drag(paid);
        Backend.idleUntil(() -> Backend.count("paid=true&page=2") == 2, 10000); // the failed page again, not the one after it
        assertEquals(0, Backend.count("paid=true&page=3"));
        // the preferences' own set stays as read: a changed copy is what onStop writes, so the write is not skipped
        assertEquals(Collections.singleton("old"), owned);
        // Pausing and stopping the activity is what makes the paid fragment write its set.
        // Afterwards the set must include realestate, a tag from the loaded list.
        c.pause().stop();
        assertTrue(HomeTest.prefs().getStringSet(PaidTagsFragment.STORED_TAGS_KEY, null).contains("realestate"));
    }

    @Test public void badgeHidesOnceEveryNewTagIsSeen() throws Exception {
        start();
        RecyclerView free = explorePage(FreeTagsFragment.class).getView().findViewById(R.id.free_tags_recycler_view);
        Backend.idleUntil(() -> count(free) == 5, 10000);
        BadgeDrawable badge = ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getBadge(R.id.action_explore);
        // The five free tags are opened in turn. The badge must stay through every click but the
        // last and hide after it.
        for (int i = 0; i < 5; i++) {
            assertTrue(badge.isVisible());
            row(free, i).findViewById(R.id.free_tag_card_view).performClick();
        }
        assertFalse(badge.isVisible());
        // seen tags are no longer marked new on the next start
        c.pause().stop().destroy();
        start();
        RecyclerView again = explorePage(FreeTagsFragment.class).getView().findViewById(R.id.free_tags_recycler_view);
        Backend.idleUntil(() -> count(again) == 5, 10000);
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.free_tag_not_seen_view).getVisibility());

        // a tag seen after the sets were read from the preferences reaches their file too
        c.pause().stop().destroy();
        // The file's set is replaced by goodmorning alone before this start. diwali, opened at row
        // 0 after that read, can only reach the file through this start's own write.
        SharedPref.getSharedPrefEditor(RuntimeEnvironment.getApplication()).putStringSet(FreeTagsFragment.SEEN_TAGS_KEY, new HashSet<>(Arrays.asList("goodmorning"))).commit();
        start();
        RecyclerView third = explorePage(FreeTagsFragment.class).getView().findViewById(R.id.free_tags_recycler_view);
        Backend.idleUntil(() -> count(third) == 5, 10000);
        row(third, 0).findViewById(R.id.free_tag_card_view).performClick();
        c.pause().stop().destroy();
        // The XML file under the app's data directory is read directly rather than through
        // SharedPreferences, and polled for up to 5 seconds.
        Path file = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve("shared_prefs/MyPref.xml");
        Backend.idleUntil(() -> seen(file).contains("<string>diwali</string>"), 5000);
    }

    /** The seen free tags as the preferences file holds them. */
    private static String seen(Path file) {
        try {
            // Takes the text from the first occurrence of the key up to the next closing set tag.
            // A missing file, or a key absent from it (indexOf gives -1 and substring throws),
            // yields an empty string, so the poll just tries again.
            String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            return xml.substring(xml.indexOf(FreeTagsFragment.SEEN_TAGS_KEY)).split("</set>")[0];
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** What the feed saved for the next start. */
    private static void assertFeedCache(int size, String topId) {
        // Checks three keys: the saved size, the id of the top item, and that the first saved
        // item's text contains that id.
        assertEquals(size, HomeTest.prefs().getInt("SERVER_RESPONSE_KEYArrayListSize", 0));
        assertEquals(topId, HomeTest.prefs().getString("SERVER_RESPONSE_KEY0IMAGE_ID", ""));
        assertTrue(HomeTest.prefs().getString("SERVER_RESPONSE_KEY0", "").contains(topId));
    }
}

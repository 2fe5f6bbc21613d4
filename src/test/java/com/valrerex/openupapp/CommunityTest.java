/*
 * Exercises the community poll list, the community card and the city-based WhatsApp group list by
 * driving Robolectric activities against Backend, which records every request and answers it. Each
 * test starts Backend in setUp and logs in its own phone number. It then clicks views and waits
 * with Backend.idleUntil until a condition on the UI or on the recorded requests holds. The
 * helpers build the screens: polls hosts CommunityFragment in a bare AppCompatActivity, and
 * services starts ServicesActivity with a SERVICES title. Other helpers read back recorded bodies,
 * so assertions compare what the UI shows with what was sent and what SharedPref keeps.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.fragments.CommunityFragment;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Polls, the community card and the local WhatsApp groups, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * The vote-create endpoint. Tests post to it directly as other users to seed votes before the
     * user under test votes, so the percentage denominators are known in advance.
     */
    static final String VOTE = "https://dash.pollservice.example/v1/usercommaction/create?token=YOUR_API_TOKEN";

    /**
     * Runs before every test, so each test's requests go through a started Backend that the
     * helpers below can query.
     */
    @Before public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Reads the user id from the login answer's data._id field; vote bodies, uniqueVote keys and
     * user-update URLs are all built from it.
     */
    static String id(JsonObject login) {
        return login.getAsJsonObject("data").get("_id").getAsString();
    }

    /**
     * Assumes the view found under the id is a TextView; any other view type makes the cast throw.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragment is attached
     * when it returns. The SERVICES extra selects the screen, e.g. "openup_community" for the card
     * or "Whatsapp Group List" for the groups.
     */
    static ServicesActivity services(String title) {
        return Robolectric.buildActivity(ServicesActivity.class, new Intent().putExtra("SERVICES", title)).setup().get();
    }

    /**
     * Returns null until the RecyclerView has laid out a holder for that adapter position, which
     * is why callers wait on row(...) != null instead of reading it at once.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /**
     * Keeps the recording order, so get(0) is the first matching call and get(1) the second; the
     * paging checks rely on this order.
     */
    static List<String> bodies(String urlPart) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonObject r : Backend.requests()) if (r.get("url").getAsString().contains(urlPart)) out.add(r.get("body").getAsString());
        return out;
    }

    /**
     * Matches a URL substring only, so two calls with different parts can both be satisfied by the
     * same request.
     */
    static boolean sent(String urlPart) {
        return Backend.lastRequest(urlPart) != null;
    }

    /**
     * commitNow attaches the fragment synchronously, so the RecyclerView can be found right away.
     * The wait then lasts until page 1 has loaded and its first row is bound, or up to 15 s.
     */
    static RecyclerView polls() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        RecyclerView list = a.findViewById(R.id.polls_recycler_view);
        Backend.idleUntil(() -> row(list, 0) != null, 15000);
        return list;
    }

    /**
     * Each option is its own nested layout with a result text view inside it, so the option view
     * is found first and the text is read within it.
     */
    static String result(View poll, int option) {
        return text(poll.findViewById(option), R.id.poll_option_result_text_view);
    }

    /**
     * One earlier vote for option1 by another user, plus this user's vote for option2, gives 2
     * votes. Options 1 and 2 then show 50% each and option 4 shows 0%.
     */
    @Test public void pollsPageVoteShowsPercentKeepsItAndNextFollows() throws Exception {
        String other = id(Backend.logIn("9000013001"));
        Backend.post(VOTE, "userId=" + other + "&commId=poll1&selection=option1");
        String me = id(Backend.logIn("9000013002"));

        RecyclerView list = polls();
        // Page 1 yields five polls, and its readAll body asks for page=1.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(bodies("/v1/community/readAll").get(0).contains("page=1"));
        View poll = row(list, 0);
        assertEquals("Which festival sells most for you?", text(poll, R.id.poll_4_question_text_view));
        assertEquals("Holi", text(poll.findViewById(R.id.poll_4_option_2), R.id.poll_option_text_view));

        poll.findViewById(R.id.poll_4_option_2).performClick();
        Backend.idleUntil(() -> result(poll, R.id.poll_4_option_2).equals("50% voted for this"), 15000);
        assertEquals("50% voted for this", result(poll, R.id.poll_4_option_1));
        assertEquals("0% voted for this", result(poll, R.id.poll_4_option_4));
        // uniqueVote is the user id followed directly by the poll id, e.g. me + "poll1".
        String vote = Backend.lastRequest("/v1/usercommaction/create").get("body").getAsString();
        assertTrue(vote, vote.contains("userId=" + me) && vote.contains("commId=poll1") && vote.contains("selection=option2")
                && vote.contains("uniqueVote=" + me + "poll1"));
        // The vote result is kept in SharedPref as JSON under the poll id: count 2 is the total
        // number of votes, and selectedIndex 2 matches the tapped option 2.
        JsonObject kept = JsonParser.parseString(SharedPref.getSharedPref(RuntimeEnvironment.getApplication())
                .getString("poll1", "")).getAsJsonObject();
        assertEquals(2, kept.get("count").getAsInt());
        assertEquals(2, kept.get("selectedIndex").getAsInt());

        // two seconds later the next poll is in view; two before the end of the page, page 2 follows
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        // After the vote the list advances by itself. Only one child is laid out, so a single poll
        // fills the view.
        Backend.idleUntil(() -> lm.findFirstVisibleItemPosition() == 1, 15000);
        assertEquals(1, lm.getChildCount());
        // Advancing alone does not fetch more; only one readAll request exists so far.
        assertEquals(1, bodies("/v1/community/readAll").size());
        // With five items, position 2 leaves two after it, which triggers page 2. Page 2 adds one
        // poll, taking the count from 5 to 6.
        list.scrollToPosition(2);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 6, 15000);
        assertTrue(bodies("/v1/community/readAll").get(1).contains("page=2"));

        // a recreated view (as the home pager does) lists the polls again from page 1, once each; back at the third
        // poll, it asks for page 2 again
        AppCompatActivity a = (AppCompatActivity) list.getContext();
        // Detaching and re-attaching the same fragment destroys and rebuilds its view but keeps
        // the fragment instance.
        Fragment f = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        RecyclerView again = a.findViewById(R.id.polls_recycler_view);
        // The rebuilt list reaches 6 again: page 1 is fetched once more (5 polls) plus page 2 (1
        // poll), rather than piling onto the old items.
        Backend.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 6, 15000);
        assertTrue(bodies("/v1/community/readAll").get(2).contains("page=1"));
        assertTrue(bodies("/v1/community/readAll").get(3).contains("page=2"));
    }

    /**
     * Two seeded votes for option1 plus this user's vote for option2 make 3 votes. 2/3 shows as 66
     * and 1/3 as 33, so the percentages are cut off rather than rounded up to 67.
     */
    @Test public void votesCountIntoTruncatedPercentsOnceAndTheCacheShowsThem() throws Exception {
        for (String phone : new String[]{"9000013003", "9000013004"}) {
            Backend.post(VOTE, "userId=" + id(Backend.logIn(phone)) + "&commId=poll1&selection=option1");
        }
        Backend.logIn("9000013005");
        View poll = row(polls(), 0);
        poll.findViewById(R.id.poll_4_option_2).performClick();
        Backend.idleUntil(() -> result(poll, R.id.poll_4_option_1).equals("66% voted for this"), 15000);
        assertEquals("33% voted for this", result(poll, R.id.poll_4_option_2));
        assertEquals("0% voted for this", result(poll, R.id.poll_4_option_3));
        poll.findViewById(R.id.poll_4_option_3).performClick();  // a second tap sends nothing
        // Three create calls in all: the two seeding posts and this user's single vote.
        assertEquals(3, bodies("/v1/usercommaction/create").size());

        // another visit: the kept result shows at once, with the chosen option marked
        View again = row(polls(), 0);
        assertEquals("66% voted for this", result(again, R.id.poll_4_option_1));
        // selected_poll_option_view inside each option marks the one the user chose.
        assertEquals(View.VISIBLE, again.findViewById(R.id.poll_4_option_2).findViewById(R.id.selected_poll_option_view).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.poll_4_option_1).findViewById(R.id.selected_poll_option_view).getVisibility());
        again.findViewById(R.id.poll_4_option_1).performClick();
        // A tap on an already voted poll, even in a fresh list, leaves the create count at 3.
        assertEquals(3, bodies("/v1/usercommaction/create").size());

        // a vote on the next poll; in a new list, a row bound to it and at once back to this one keeps this one's results
        RecyclerView list = (RecyclerView) again.getParent();
        list.scrollToPosition(1);
        Backend.idleUntil(() -> row(list, 1) != null, 15000);
        row(list, 1).findViewById(R.id.poll_4_option_1).performClick();
        SharedPreferences prefs = SharedPref.getSharedPref(RuntimeEnvironment.getApplication());
        // Waits until poll 2's result is stored under its own key "poll2".
        Backend.idleUntil(() -> !prefs.getString("poll2", "").isEmpty(), 15000);
        RecyclerView fresh = polls();
        // Binding one holder to position 1 and at once back to 0 mimics fast recycling. After 2 s
        // the test checks that poll1 still holds count 3, so work begun for the row's binding to
        // poll 2 does not overwrite poll 1's kept result.
        RecyclerView.ViewHolder h = fresh.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) fresh.getAdapter()).bindViewHolder(h, 1);
        ((RecyclerView.Adapter) fresh.getAdapter()).bindViewHolder(h, 0);
        Backend.idleFor(2000);
        assertEquals(3, JsonParser.parseString(prefs.getString("poll1", "")).getAsJsonObject().get("count").getAsInt());
    }

    /**
     * failNext makes the next vote call fail. The "Error occurred" toast appears, the progress bar
     * is GONE, and the same option can be tapped again to send a new vote that then shows results.
     */
    @Test public void aFailedVoteHidesTheSpinnerAndCanBeSentAgain() throws Exception {
        Backend.logIn("9000013029");
        View poll = row(polls(), 0);
        Backend.failNext("/v1/usercommaction/create");
        poll.findViewById(R.id.poll_4_option_2).performClick();
        Backend.idleUntil(() -> "Error occurred".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(View.GONE, poll.findViewById(R.id.poll_4_progress_bar).getVisibility());
        poll.findViewById(R.id.poll_4_option_2).performClick();
        Backend.idleUntil(() -> result(poll, R.id.poll_4_option_2).endsWith("voted for this"), 15000);
    }

    /**
     * Unpaid, the card shows the Join texts and stores the terms image URL from its answer in
     * SharedPref. With KEY_WHATSAPP_GROUP_PAID set to "True", a new card shows the Open texts.
     */
    @Test public void communityCardTextsFollowThePaidStateAndOpenTheGroups() throws Exception {
        Backend.logIn("9000013006");
        Application app = RuntimeEnvironment.getApplication();
        ServicesActivity a = services("openup_community");
        View v = a.findViewById(R.id.fragment_container_services);
        Backend.idleUntil(() -> text(v, R.id.whatsapp_groups_title_text_view).equals("Join business groups"), 15000);
        assertEquals("Meet businesses in your city", text(v, R.id.whatsapp_groups_desc_text_view));
        assertEquals("Join", text(v, R.id.whatsapp_groups_button));
        assertEquals("https://media.assets.example/cards/whatsapp_terms.jpg", SharedPref.getSharedPref(app)
                .getString(Constants.KEY_WHATSAPP_TERMS_AND_CONDITIONS_IMAGE_URL, ""));
        v.findViewById(R.id.whatsapp_groups_button).performClick();
        // Join starts ServicesActivity for the "Whatsapp Group List" screen.
        assertEquals("Whatsapp Group List", shadowOf(a).getNextStartedActivity().getStringExtra("SERVICES"));

        // commit writes synchronously, so the next card built reads the paid flag.
        SharedPref.getSharedPrefEditor(app).putString(Constants.KEY_WHATSAPP_GROUP_PAID, "True").commit();
        View w = services("openup_community").findViewById(R.id.fragment_container_services);
        Backend.idleUntil(() -> text(w, R.id.whatsapp_groups_title_text_view).equals("You are in"), 15000);
        assertEquals("Open your groups", text(w, R.id.whatsapp_groups_desc_text_view));
        assertEquals("Open", text(w, R.id.whatsapp_groups_button));
    }

    /**
     * Waits until the adapter holds exactly count items and the last one is bound, so every row
     * can be read after it returns.
     */
    static RecyclerView groups(Activity a, int count) throws Exception {
        RecyclerView list = a.findViewById(R.id.recyclerViewWhatsappGroupList);
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && row(list, count - 1) != null, 15000);
        return list;
    }

    /**
     * Relies on the city dialog being the latest dialog shown; it types the text and presses OK.
     */
    static void enterCity(String city) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.city_edit_text)).setText(city);
        d.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * Full group flow: the city is asked and saved, the city's groups load, an unpaid group leads
     * to payment, and after the purchase the city is not asked again and Join opens the WhatsApp
     * invite after the terms.
     */
    @Test public void cityAskedOnceGroupsOfTheCityPayOrJoinInWhatsApp() throws Exception {
        JsonObject me = Backend.logIn("9000013007");
        Application app = RuntimeEnvironment.getApplication();
        ServicesActivity card = services("openup_community");
        Backend.idleUntil(() -> text(card.findViewById(R.id.fragment_container_services), R.id.whatsapp_groups_button).equals("Join"), 15000);
        card.findViewById(R.id.whatsapp_groups_button).performClick();
        Intent open = shadowOf(card).getNextStartedActivity();

        // The intent the card started is reused to open the group list directly.
        Activity a = Robolectric.buildActivity(ServicesActivity.class, open).setup().get();
        enterCity("Delhi");
        // The city is saved in SharedPref as soon as OK is accepted.
        assertEquals("Delhi", SharedPref.getSharedPref(app).getString(Constants.KEY_USER_CITY, ""));
        RecyclerView list = groups(a, 2);
        // The user update body starts with the city, e.g. "city=Delhi&".
        assertTrue(Backend.lastRequest("/v1/user/update/" + id(me)).get("body").getAsString().startsWith("city=Delhi&"));
        // The first group page is asked with active=true, page 1, limit 10, the user id and the
        // city.
        assertTrue(sent("/v1/whatsAppGroups/read?active=true&page=1&limit=10&userId=" + id(me)) && sent("&city=Delhi"));
        // Two groups fit in a limit of 10, yet page 2 is still asked and comes back empty.
        Backend.idleUntil(() -> sent("/v1/whatsAppGroups/read?active=true&page=2"), 15000);  // the next page: none left
        View row = row(list, 0);
        assertEquals("Delhi", text(row, R.id.whatsApp_group_location));
        assertEquals("Paid Status: Unpaid", text(row, R.id.whatsApp_group_paid_status));

        // An unpaid group's button starts GetCoinsActivity with SUBSCRIPTION_DATA: amount "99",
        // offerId the group id wag01, and the city.
        row.findViewById(R.id.join_whatsApp_group_button).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(GetCoinsActivity.class.getName(), pay.getComponent().getClassName());
        Bundle b = pay.getBundleExtra("SUBSCRIPTION_DATA");
        assertEquals("PAY_FOR_WHATSAPP_GROUP", b.getString("fromWhere"));
        assertEquals("99", b.getString("amount"));
        assertEquals("wag01", b.getString("offerId"));
        assertEquals("Delhi", b.getString("city"));

        // the payment's server side, played by the test; then a new process (the card's statics gone)
        Backend.post("https://api-staging.appbackend.example/v1/whatsAppGroupsOfUser/create?token=" + me.get("token").getAsString(), "groupId=wag01");
        // Clearing the static terms URL stands for a restarted process. The terms dialog still has
        // to show its image, which the test waits for below.
        Constants.WHATSAPP_TNC_URL = "";
        // The dialog count is saved so that an extra city dialog on the new screen would show up
        // as a difference.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity b2 = Robolectric.buildActivity(ServicesActivity.class, open).setup().get();
        View bought = row(groups(b2, 2), 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());  // the city is not asked again
        assertEquals("Paid Status: Paid", text(bought, R.id.whatsApp_group_paid_status));
        // A paid group's Join first shows the terms dialog. Its OK starts an ACTION_VIEW intent
        // for the invite, limited to the com.whatsapp package, and closes the dialog.
        bought.findViewById(R.id.join_whatsApp_group_button).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        ImageView image = terms.findViewById(R.id.tnc_image_view);
        Backend.idleUntil(() -> image.getDrawable() != null, 15000);
        terms.findViewById(R.id.buttonOk).performClick();
        Intent join = shadowOf(b2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://chat.whatsapp.example/invite/wag01", join.getDataString());
        assertEquals("com.whatsapp", join.getPackage());
        assertFalse(terms.isShowing());
    }

    /**
     * Each rejected city keeps the dialog open and shows its own toast. The blank entry is refused
     * as empty, the 31-character one breaks the 30-character limit, and '#' and '&' count as
     * special characters. Nothing is saved and no user update is sent.
     */
    @Test public void badCitiesAreRefusedAndSpacesLeaveTheQuery() throws Exception {
        Backend.logIn("9000013008");
        Application app = RuntimeEnvironment.getApplication();
        Activity a = services("Whatsapp Group List");
        String[][] bad = {{"  ", "City can not be empty"}, {"Aaaaaaaaaabbbbbbbbbbccccccccccd", "City must be less than 30 characters"},
                {"Pune#1", "No special characters allowed"}, {"Surat&Co", "No special characters allowed"}};
        for (String[] c : bad) {
            enterCity(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("", SharedPref.getSharedPref(app).getString(Constants.KEY_USER_CITY, ""));
        assertNull(Backend.lastRequest("/v1/user/update/"));

        // Cancelling the city dialog shows a toast and the empty-list view, and asks for no
        // groups.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        assertEquals("We need your city to fetch results", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());

        Activity b = services("Whatsapp Group List");
        // The entered city is trimmed before it is stored and shown ("New Delhi"), and the query
        // drops its inner space ("city=NewDelhi").
        enterCity(" New Delhi ");
        assertEquals("New Delhi", SharedPref.getSharedPref(app).getString(Constants.KEY_USER_CITY, ""));
        View row = row(groups(b, 1), 0);
        assertEquals("New Delhi", text(row, R.id.whatsApp_group_location));
        assertNotNull(Backend.lastRequest("city=NewDelhi"));
    }
}

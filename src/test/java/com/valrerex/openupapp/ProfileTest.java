/*
 * Drives HomeActivity's profile tab, the contacts screen and ContactsViewModel under Robolectric,
 * with Backend.start called before each test and a user logged in through Backend. Each test
 * builds a screen, waits through Backend.idleUntil until the views it checks hold the expected
 * values, then clicks views and reads the intents that the shadow activity records as started. The
 * nested Contacts provider is registered under ContactsContract.AUTHORITY, so contact queries
 * return its static rows. Its static fields are shared state: tests set rows before building it
 * and read queriedOnMain afterwards.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valrerex.openupapp.activities.DownloadedImagesActivity;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.ServicesActivity2;
import com.valrerex.openupapp.activities.UserDataCollectionActivity;
import com.valrerex.openupapp.fragments.UserProfileFragment;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.PhoneContact;
import com.valrerex.openupapp.util.SharedPref;
import com.valrerex.openupapp.viewmodels.ContactsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The profile tab and its links, and the phone's contacts, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Runs before each test, and every test below relies on it for logIn, post and idleUntil.
     */
    @Before public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Casts the view with the given id to TextView, so an id that is not a TextView throws
     * ClassCastException and an id absent under root throws NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The profile tab as HomeActivity's pager holds it. */
    static View profile(HomeActivity a) {
        // Scans the fragments the support fragment manager holds and returns the view of the first
        // UserProfileFragment; Fragment.getView is null until that fragment has created its view.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof UserProfileFragment) return f.getView();
        throw new AssertionError("no profile tab");
    }

    /**
     * Pops rather than peeks the started-intent queue, so each call sees only what its own click
     * started once the queue was cleared; it answers null when the click started nothing.
     */
    static Intent click(Activity a, View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test public void profileShowsTheUserAndEachLinkOpensItsScreen() throws Exception {
        Backend.logIn("9000013101");
        // Granted before the activity is built so the user-image click below opens a screen; the
        // next test shows the request made without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = profile(a);
        // Drops intents started while the activity was set up, so the first click() does not read
        // one of them.
        shadowOf(a).clearNextStartedActivities();
        // Waits until phone, coins, daily tip and user image have all loaded; 15000 is the limit
        // handed to idleUntil.
        Backend.idleUntil(() -> text(v, R.id.tvProfilePhoneNo).equals("9000013101") && text(v, R.id.tvCoins).equals("100")
                && text(v, R.id.tvProfileDailyTip).equals("Tip of the day\nAdd your brand name so every share carries it")
                && ((ImageView) v.findViewById(R.id.ivUserImage)).getDrawable() != null, 15000);
        // This user has no brand name, so the label shows the prompt text instead.
        assertEquals("Add Brand Name", text(v, R.id.tvProfileBrandName));

        Intent i = click(a, v, R.id.ivUserImage);
        assertEquals(ServicesActivity2.class.getName(), i.getComponent().getClassName());
        assertEquals("User_Profile_Images_List", i.getStringExtra(ServicesActivity2.EXTRA_SERVICES_TITLE));
        assertEquals("Advanced Settings", click(a, v, R.id.btnAdvSettings).getStringExtra("SERVICES"));
        assertEquals(DownloadedImagesActivity.class.getName(), click(a, v, R.id.view_downloads_button).getComponent().getClassName());
        assertEquals("all_orders", click(a, v, R.id.view_orders_button).getStringExtra("SERVICES"));
        i = click(a, v, R.id.view_data_button);
        assertEquals(UserDataCollectionActivity.class.getName(), i.getComponent().getClassName());
        // The collection screen receives a set of 16 required entries inside the DATA bundle.
        assertEquals(16, ((HashSet<?>) i.getBundleExtra("DATA").getSerializable("DATA_REQUIRED")).size());
        i = click(a, v, R.id.my_contacts_text_view);
        assertEquals(ServicesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("my_contacts", i.getStringExtra("SERVICES"));
        i = click(a, v, R.id.llCoins);
        assertEquals(GetCoinsActivity.class.getName(), i.getComponent().getClassName());
        // The coins screen is opened with no extras at all.
        assertNull(i.getExtras());

        // The services entry switches HomeActivity's static viewPager to page 1 and starts no
        // activity.
        v.findViewById(R.id.llServices).performClick();
        assertEquals(1, HomeActivity.viewPager.getCurrentItem());

        // Keeping the dialog from before the click shows that the brand-name click created a
        // dialog of its own rather than reusing an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.tvProfileBrandName).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The contact sheet's call button starts a dial intent with a tel: number and also
        // dismisses the sheet.
        v.findViewById(R.id.contact_us_text_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvCall).performClick();
        assertEquals("tel:5550100000", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(sheet.isShowing());
    }

    @Test public void cachedProfileFirstThenTheServerNameIsKeptAndStorageIsAsked() throws Exception {
        // The server's brand name is changed to "New Shop" while the cached preferences below
        // still hold "Old Shop", so the screen must replace cached data with the server's.
        JsonObject me = Backend.logIn("9000013102");
        Application app = RuntimeEnvironment.getApplication();
        Backend.post("https://api-staging.appbackend.example/v1/user/changeBrandName?token=" + me.get("token").getAsString(),
                "user=" + CommunityTest.id(me) + "&displayName=New Shop");
        // commit() writes synchronously, so the cached profile is in place before HomeActivity
        // reads it on start.
        SharedPref.getSharedPrefEditor(app).putString("USER_PROFILE_RESPONSE", "[{\"phoneNumber\":\"9000013102\",\"displayName\":\"Old Shop\"}]")
                .putString("USER_PROFILE_BRAND_NAME", "Old Shop").commit();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = profile(a);
        // Once the label shows the server name, the three preference keys checked below must also
        // hold it, the cached JSON included.
        Backend.idleUntil(() -> text(v, R.id.tvProfileBrandName).equals("New Shop"), 15000);
        assertEquals("New Shop", SharedPref.getSharedPref(app).getString("USER_PROFILE_BRAND_NAME", ""));
        assertTrue(SharedPref.getSharedPref(app).getString("USER_PROFILE_RESPONSE", "").contains("New Shop"));
        assertEquals("New Shop", SharedPref.getSharedPref(app).getString(Constants.KEY_BRAND_NAME, ""));
        // Constants.SUBSCRIBED is a String, and it reads "false" for this user.
        assertEquals("false", Constants.SUBSCRIBED);

        // no storage permission: it is asked for, and a refusal opens nothing
        shadowOf(a).clearNextStartedActivities();
        v.findViewById(R.id.ivUserImage).performClick();
        // The shadow records the permission request; answering it by hand with PERMISSION_DENIED
        // plays the user's refusal.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Permission Required"));  // (HomeActivity's own toast follows it)
        // The only started intent is the system's permission-request action; the null after it
        // shows that no profile-images screen followed.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The phone's contacts as the contacts provider answers them, in its sort order. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row gives values in projection column order; MatrixCursor.addRow throws
         * IllegalArgumentException unless a row has exactly as many values as the projection has
         * columns.
         */
        static String[][] rows = {};
        /**
         * Holds the result of the last query only; the last test asserts it is false.
         */
        static boolean queriedOnMain;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the selection, arguments and sort order, so rows come back in array order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            queriedOnMain = Looper.myLooper() == Looper.getMainLooper();
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows) c.addRow(r);
            return c;
        }
        /**
         * The remaining operations change nothing and return null or zero.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test public void contactsListedAfterThePermissionAndSendOpensWhatsAppLink() throws Exception {
        Backend.logIn("9000013103");
        // Set before the provider is built, since query reads the static array each time it is
        // called.
        Contacts.rows = new String[][]{{"Asha", "98765 43210"}, {"Bala", "09123456789"}};
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Opens the services screen for "my_contacts", which holds the contacts list and the
        // import button.
        Activity a = CommunityTest.services("my_contacts");
        RecyclerView list = a.findViewById(R.id.contacts_recycler_view);

        a.findViewById(R.id.import_contacts_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // A refusal shows the toast and leaves the list with no adapter.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission is required to function", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());

        // Granted at application level, so the second import click reads the contacts without
        // asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.findViewById(R.id.import_contacts_button).performClick();
        // Waits until the adapter is set and the second row is bound, since
        // findViewHolderForAdapterPosition is null for a row not laid out.
        Backend.idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null, 15000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bala", text(row, R.id.contact_name));
        // "09123456789" loses its leading 0 and gains +91, giving "+919123456789".
        assertEquals("+919123456789", text(row, R.id.contact_number));
        row.findViewById(R.id.contact_send_button).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, send.getAction());
        // Send opens a VIEW intent built from the normalised number with text=Hello.
        assertEquals("http://wa.me/+919123456789?text=Hello", send.getDataString());
    }

    @Test public void numbersAreNormalisedAndListedOnce() throws Exception {
        Contacts.rows = new String[][]{
                {"Asha", "098765 43210"},                // spaces and one leading 0 go, +91 comes
                {"Asha work", "+91 98765 43210"},        // the same number written another way: listed once
                {"Bala", "9123456789,08123456789"},      // two numbers in one field
                {"Chitra", "12345"},                     // shorter than 10: left out
                {"Dev", "+44 20 7946 0958"},             // another length: kept as it is, spaces gone
                {"Esha", "0 98765 4321"},                // 10 digits after the 0 only with the space counted
                {null, "9000000001"}};                   // no name: listed with an empty one
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The view model is built directly on the application, with no activity, and getContacts
        // starts the load.
        ContactsViewModel model = new ContactsViewModel(RuntimeEnvironment.getApplication());
        model.getContacts();
        Backend.idleUntil(() -> model.getContactsLiveData().getValue() != null, 15000);
        List<String> got = new ArrayList<>();
        for (PhoneContact c : model.getContactsLiveData().getValue()) got.add(c.getName() + " " + c.getPhoneNumber());
        // The list must match in this exact order: Chitra is gone, the two spellings of Asha's
        // number give one entry, and Bala's single field gives two entries.
        assertEquals(List.of("Asha +919876543210", "Bala +919123456789", "Bala +918123456789", "Dev +442079460958",
                "Esha 987654321", " +919000000001"), got);
        // False shows that the provider was queried off the main looper.
        assertFalse(Contacts.queriedOnMain);
    }
}

/*
 * Runs the app's main screen: a five-page ViewPager kept in step with a bottom navigation bar,
 * plus a navigation drawer. onCreate builds these views only when Constants.isOnline reports a
 * connection; otherwise it finishes and opens SplashScreenActivity. In either case it then routes
 * any "DEEP_LINK" intent extra to another activity and fetches Firebase Remote Config data into
 * shared preferences and Constants.getNowDataArray. Each onResume asks the server for the user
 * profile and copies cached preferences into static fields of Constants, which other screens read.
 * Static fields hand this activity's view pager, bottom bar, analytics loggers and latest instance
 * to other classes.
 */
package com.valrerex.openupapp.activities;

import static com.valrerex.openupapp.util.SharedPref.getSharedPref;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.MyFragmentPagerAdapter;
import com.valrerex.openupapp.fragments.CommunityFragment;
import com.valrerex.openupapp.fragments.HomeFragment;
import com.valrerex.openupapp.fragments.NewExploreFragment;
import com.valrerex.openupapp.fragments.ServicesFragment;
import com.valrerex.openupapp.fragments.UserProfileFragment;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.services.MyFirebaseMessagingService;
import com.valrerex.openupapp.util.MyApplication;
import com.valrerex.openupapp.util.NewCommonNavDrawer;
import com.valrerex.openupapp.util.SharedPref;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the bottom bar itself. Page indices 0 to 4 match the five menu items in the order
 * setupViewPager adds fragments, and both onPageSelected and onNavigationItemSelected rely on that
 * order.
 */
public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "HomeActivity";
    /**
     * Set in onCreate to the most recent instance, before the online check, and used by the quit
     * dialog in onBackPressed to finish this screen.
     */
    public static Activity homeActivity;
    /**
     * Static so other classes can switch pages, but it is assigned only when onCreate takes the
     * online branch.
     */
    public static ViewPager viewPager;
    public static AppEventsLogger facebookAnalytics;
    public static FirebaseAnalytics firebaseAnalytics;//to maintain firebase analytics;
    /**
     * Static so showExploreBadge and hideExploreBadge need no instance. It stays null until
     * onCreate takes the online branch, and calling either badge method before then throws a
     * NullPointerException.
     */
    public static BottomNavigationView bottomNavigationView;
    /**
     * Assigned only in the online branch of onCreate and read by onBackPressed to close the drawer
     * first.
     */
    private DrawerLayout drawer;

    /**
     * Created once and reused on every back press at page 0; title, message and both buttons are
     * set again each time before create().
     */
    private AlertDialog.Builder builder;
    private String deepLinkQuery;
    public final int MY_REQUEST_CODE = 17362;
    /**
     * The only request code onRequestPermissionsResult answers; results for any other code are
     * ignored.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_home);
        //To Restrict Orientation Change
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is requested only below API 26; on Oreo and later this method requests no
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //Facebook analytics logger
        facebookAnalytics = AppEventsLogger.newLogger(getApplicationContext());
        // Assigned before the online check, so it points at this instance even when the activity
        // finishes at once for lack of a connection.
        HomeActivity.homeActivity = HomeActivity.this;
        // A VmPolicy built with no detect or penalty calls checks nothing, so this replaces any
        // earlier VM policy with an empty one.
        StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(policyBuilder.build());
        // Lets AppCompat inflate vector drawables from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        //set up the screen only when online, otherwise go back to the splash screen
        if (Constants.isOnline(HomeActivity.this)) {
            builder = new AlertDialog.Builder(HomeActivity.this);
            drawer = findViewById(R.id.drawer_layout);//nav drawer layout id
            //Bottom Bar Navigation
            bottomNavigationView = findViewById(R.id.bottom_navigation);
            // Taps on bottom bar items are handled by onNavigationItemSelected below.
            bottomNavigationView.setOnNavigationItemSelectedListener(this);
            //Collect User Info
            Constants.getUserDetails(HomeActivity.this);
            //Setting an empty VM policy
            StrictMode.VmPolicy.Builder vmPolicyBuilder;
            vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
            firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
            HashMap<String, String> map = new HashMap<>();
            map.put("Name", Constants.BRAND_NAME);
            map.put("Brand Name", Constants.BRAND_NAME);
            map.put("Mobile Number", Constants.PHONE_NUMBER);
            map.put("UserId", Constants.USER);

            NewCommonNavDrawer.setNavDrawer(HomeActivity.this, getWindow().getDecorView().getRootView());

            viewPager = findViewById(R.id.viewpager);
            // setupViewPager fixes the page order that the listener below and
            // onNavigationItemSelected map by index.
            setupViewPager(viewPager);
            // With five pages and a limit of 4 pages on each side, every page is always within the
            // limit from any position, so the pager keeps all five fragments alive instead of
            // destroying and recreating them as the user swipes.
            viewPager.setOffscreenPageLimit(4);
            // Makes the bottom bar follow swipes by checking the matching menu item; only
            // onPageSelected does any work.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping to position 2, for example, checks action_services. A position
                    // outside 0 to 4 checks nothing.
                    if (position == 0)
                        bottomNavigationView.getMenu().findItem(R.id.action_home).setChecked(true);
                    else if (position == 1)
                        bottomNavigationView.getMenu().findItem(R.id.action_explore).setChecked(true);
                    else if (position == 2)
                        bottomNavigationView.getMenu().findItem(R.id.action_services).setChecked(true);
                    else if (position == 3)
                        bottomNavigationView.getMenu().findItem(R.id.action_community).setChecked(true);
                    else if (position == 4)
                        bottomNavigationView.getMenu().findItem(R.id.action_profile).setChecked(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Defaults to false when the key was never written, so the brand name prompt can
            // appear until the user opts out.
            boolean hideChangeBrandNameDialogueBox = getSharedPref(this).getBoolean(Constants.KEY_DONT_SHOW_CHANGE_BRAND_NAME_DIALOGUE_BOX, false);
            // The name is trimmed first, so a BRAND_NAME of "   " counts as empty and opens the
            // prompt unless the opt-out flag is true.
            if (Constants.BRAND_NAME.trim().equals("") && !hideChangeBrandNameDialogueBox)
                Constants.updateBrandName(this);

            //Here we are Updating Tags
            Constants.getUserTags(Constants.TOKEN, Constants.USER, HomeActivity.this);
        } else {
            // Offline path: the activity finishes and the splash screen opens. With no return
            // here, the deep link check and getRemoteConfigData below still run.
            HomeActivity.this.finish();
            startActivity(new Intent(HomeActivity.this, SplashScreenActivity.class));
            overridePendingTransition(R.animator.enter, R.animator.exit);
        }

        // A deep link is handled only when the launching intent carries a "DEEP_LINK" extra;
        // otherwise the missing query is just logged.
        if (getIntent().hasExtra("DEEP_LINK"))
            checkForDeepLinkQueries();
        else
            Log.e(TAG, "checkForDeepLinkQueries: null deep link query");
        // Runs on both the online and the offline path.
        getRemoteConfigData();
    }

    /**
     * Index 1 of the bottom menu is the Explore item, matching pager page 1. getOrCreateBadge
     * makes the badge on the first call and returns the same badge afterwards; it is placed at the
     * item's top-end corner.
     */
    public static void showExploreBadge() {
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(bottomNavigationView.getMenu().getItem(1).getItemId());
        badgeDrawable.setVisible(true);
        badgeDrawable.setBadgeGravity(BadgeDrawable.TOP_END);
    }

    /**
     * Goes through getOrCreateBadge as well, so calling it before showExploreBadge creates a badge
     * and then hides it.
     */
    public static void hideExploreBadge() {
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(bottomNavigationView.getMenu().getItem(1).getItemId());
        badgeDrawable.setVisible(false);
    }

    /**
     * Tests the query in a fixed order: a "order" prefix, then "hashtag" anywhere, then "myOrders"
     * and "watermark" ignoring case. The first match opens one activity with the enter/exit
     * animation. A query matching none of them is only logged.
     */
    private void checkForDeepLinkQueries() {
        deepLinkQuery = getIntent().getStringExtra("DEEP_LINK");
        if (deepLinkQuery != null) {
            Log.e(TAG, "checkForDeepLinkQueries: deep link path= " + deepLinkQuery);
            // startsWith() is case-sensitive and anchored. "myOrders" and "myorders" skip this
            // branch and reach the equalsIgnoreCase check below.
            if (deepLinkQuery.startsWith("order")) {
                // The query starts with "order", which is 5 characters. For example, "orderLogo"
                // gives the key "logo".
                String designType = deepLinkQuery.substring(5).toLowerCase();
                Log.e(TAG, "checkQueryAndSendIntent: path to order designType" + designType);
                Intent orderIntent = new Intent(HomeActivity.this, PaidLogoActivity.class);
                // The key is lower-cased before the lookup, so only lower-case keys in servicesMap
                // can match. The value found is passed to PaidLogoActivity as "TYPE".
                orderIntent.putExtra("TYPE", MyApplication.servicesMap.get(designType));
                startActivity(orderIntent);
                overridePendingTransition(R.animator.enter, R.animator.exit);//Activity's transition animations
            } else if (deepLinkQuery.contains("hashtag")) {
                // "hashtag" is 7 characters long, so a query of "hashtagfestival" sends the tag
                // "festival" to TagsActivity.
                String hashtag = deepLinkQuery.substring(7);
                Log.e(TAG, "checkQueryAndSendIntent: path to hashtag " + hashtag);
                Intent tagIntent = new Intent(HomeActivity.this, TagsActivity.class);
                tagIntent.putExtra("TAG", hashtag);
                startActivity(tagIntent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            } else if (deepLinkQuery.equalsIgnoreCase("myOrders")) {
                Log.e(TAG, "checkQueryAndSendIntent: path to my orders");
                // Both this branch and the watermark branch open ServicesActivity; only the
                // "SERVICES" extra differs, "all_orders" here and "remove_watermark" below.
                Intent servicesIntent = new Intent(HomeActivity.this, ServicesActivity.class);
                servicesIntent.putExtra("SERVICES", "all_orders");
                startActivity(servicesIntent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            } else if (deepLinkQuery.equalsIgnoreCase("watermark")) {
                Log.e(TAG, "checkQueryAndSendIntent: path to watermark fragment");
                Intent servicesIntent = new Intent(HomeActivity.this, ServicesActivity.class);
                servicesIntent.putExtra("SERVICES", "remove_watermark");
                startActivity(servicesIntent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            } else {
                Log.e(TAG, "checkQueryAndSendIntent: no path present");
            }
        }
    }


    /**
     * Works with the Remote Config string "buyNow", a JSON object holding an int "version" and an
     * "allVal" array of two-item arrays. On success it does two independent steps. First it
     * rebuilds Constants.getNowDataArray from the JSON saved in preferences by an earlier run.
     * Then it stores the freshly fetched JSON if its version differs from the saved one. As a
     * result, newly fetched data reaches getNowDataArray on a later call, not on this one.
     */
    private void getRemoteConfigData() {
        Log.d(TAG, "getRemoteConfigData: get random actions data from remote config");
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .setMinimumFetchIntervalInSeconds(10)
                        .build();
        firebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        // fetchAndActivate is asynchronous; the listener runs later on the main thread, after
        // onCreate has returned.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // On a failed fetch nothing is changed: the saved preferences and
                        // getNowDataArray keep their earlier contents.
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                            // Remote Config returns an empty string for a key with no value. new
                            // JSONObject("") at the second step then throws, and the catch at its
                            // end only logs it.
                            String response = firebaseRemoteConfig.getString("buyNow");
                            Log.e(TAG, "onComplete: firebaseRemoteConfig random data response= " + response);
                            try {
                                SharedPreferences sharedPref = SharedPref.getSharedPref(getApplicationContext());
                                String data = sharedPref.getString(Constants.KEY_RANDOM_ACTION_DATA_STRING, "");
                                // The empty default means nothing has been saved yet, so the array
                                // is left as it was.
                                if (!data.isEmpty()) {
                                    JSONObject object = new JSONObject(data);
                                    JSONArray allValArray = object.getJSONArray("allVal");
                                    // Row i takes items 0 and 1 of allVal element i. For example,
                                    // [["a","b"],["c","d"]] gives a 2×2 array
                                    // {{"a","b"},{"c","d"}}.
                                    Constants.getNowDataArray = new String[allValArray.length()][2];
                                    for (int i = 0; i < allValArray.length(); i++) {
                                        Constants.getNowDataArray[i][0] = allValArray.getJSONArray(i).getString(0);
                                        Constants.getNowDataArray[i][1] = allValArray.getJSONArray(i).getString(1);
                                    }
                                    Log.e(TAG, "onComplete: getNowDataArray values= " + Arrays.deepToString(Constants.getNowDataArray));
                                } else
                                    Log.d(TAG, "onComplete: no previous data for get now found");
                            } catch (Exception e) {
                                Log.e(TAG, "onComplete: no previous data for get now found");
                            }

                            try {
                                SharedPreferences sharedPref = SharedPref.getSharedPref(getApplicationContext());
                                // Defaults to 0 when no version has been saved, so the first
                                // fetched version other than 0 is always stored.
                                int version = sharedPref.getInt(Constants.KEY_RANDOM_ACTION_DATA_VERSION, 0);
                                Log.d(TAG, "try random get now data version= " + version);

                                JSONObject jsonObject = new JSONObject(response);
                                int newVersion = jsonObject.getInt("version");
                                Log.d(TAG, "try random get now data server version= " + newVersion);
                                // With 3 saved and 4 fetched, both the JSON string and the version
                                // 4 are written. With 3 fetched, nothing is written.
                                if (newVersion != version) {
                                    // Each commit() writes to disk synchronously on the calling
                                    // thread, here the main thread, one edit at a time.
                                    SharedPref.getSharedPrefEditor(getApplicationContext())
                                            .putString(Constants.KEY_RANDOM_ACTION_DATA_STRING, response)
                                            .commit();
                                    SharedPref.getSharedPrefEditor(getApplicationContext())
                                            .putInt(Constants.KEY_RANDOM_ACTION_DATA_VERSION, newVersion)
                                            .commit();
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "onComplete: get random data array error " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * getResult(ApiException.class) throws the task's ApiException when sign-in failed. The catch
     * logs its message, so a failed sign-in never leaves this method with an exception.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.e(TAG, "handleSignInResult: ");
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "handleSignInResult: in");
        } catch (Exception e) {
            Log.e(TAG, " signInResult:failed code= " + e.getMessage());
        }
    }

    /**
     * Logs an "Email_Added" Firebase event with the user id, the account email and the phone
     * number, but only for a non-null account.
     */
    private void updateUI(GoogleSignInAccount account) {
        Log.e(TAG, "updateUI: called");
        if (account != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("User", Constants.USER);
            bundle.putString("EmailId", account.getEmail());
            bundle.putString("PhoneNumber", Constants.PHONE_NUMBER);
            mFirebaseAnalytics.logEvent("Email_Added", bundle);
        } else
            Log.e(TAG, "updateUI: account is null");
    }

    /**
     * Chains two PUT requests. The wallet recharge request is queued only from the success
     * listener of the email update, so a failed email update never starts a recharge. Both
     * requests send form parameters through getParams, each paired with Constants.TOKEN.
     */
    private void sendAccountDataToServer(final String emailId, final String offerId) {
        String url = Api.sendGmailDataToServer();
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: " + response);
                        String walletUrl = Api.walletRecharge();
                        StringRequest walletStringRequest = new StringRequest(Request.Method.PUT, walletUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e(TAG, "onResponse: wallet/recharge " + response);

                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            int amount = data.getInt("amount");
                                            // A response of {"data":{"amount":50}} sets
                                            // WALLET_AMOUNT to "50". Any parse failure leaves the
                                            // previous amount and prints the stack trace.
                                            Constants.WALLET_AMOUNT = String.valueOf(amount);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "onErrorResponse: wallet/recharge " + error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("offerId", offerId);
                                params.put("token", Constants.TOKEN);
                                return params;
                            }
                        };
                        MySingleton.getInstance(HomeActivity.this).addToRequestQueue(walletStringRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: sendAccountToServer " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("emailId", emailId);
                params.put("token", Constants.TOKEN);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //Adding Fragments to ViewPager
    private void setupViewPager(ViewPager viewPager) {
        // Adding order is page index: 0 Home, 1 Explore, 2 Services, 3 Community, 4 Profile. The
        // bottom bar code maps to these positions.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
        adapter.addFragment(new HomeFragment(), getResources().getString(R.string.fragment_home));
        adapter.addFragment(new NewExploreFragment(), "Explore");
        adapter.addFragment(new ServicesFragment(), getResources().getString(R.string.fragment_services));
        adapter.addFragment(new CommunityFragment(), "Community");
        adapter.addFragment(new UserProfileFragment(), getResources().getString(R.string.fragment_user_profile_title));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen. getUserDefaultTemplate sets Constants.EMAIL from
        // preferences right away. The profile request is answered later on the main thread, after
        // onResume returns, and then replaces EMAIL with the server's "emailId" when present. So
        // the server value wins once it arrives.
        super.onResume();
        //here we update our wallet amount, and user's templates
        Constants.setWalletAmount(HomeActivity.this);
        profileData(HomeActivity.this);
        getUserDefaultTemplate();
        getUserBrandNameAndTemplatePreferences();
        Constants.getReferredUser(HomeActivity.this);
        try {
            // Whenever MyFirebaseMessagingService.tag holds anything other than "home", each
            // onResume opens TagsActivity with that tag. Any exception here, such as a null tag,
            // is swallowed, and the screen simply stays.
            if (!MyFirebaseMessagingService.tag.equals("home")) {
                Intent intent = new Intent(HomeActivity.this, TagsActivity.class);
                intent.putExtra("TAG", MyFirebaseMessagingService.tag);
                startActivity(intent);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and does nothing else.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // On page 0, back asks whether to quit. On any other page it moves one page left, for
            // example from Community (3) to Services (2).
            if (viewPager.getCurrentItem() == 0) {
                builder.setTitle(getString(R.string.all_quit_title));
                builder.setMessage(getString(R.string.all_quit_message));
                builder.setPositiveButton(R.string.all_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each finish() has its own try block, so a missing static reference to an
                        // activity that was never opened only prints a stack trace and the next
                        // finish still runs. System.exit(0) then ends the whole process.
                        try {
                            HomeActivity.homeActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            GetCoinsActivity.getCoinsActivityReference.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            LoginActivity.loginActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            TagsActivity.tagsActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.exit(0);
                    }
                });
                builder.setNegativeButton(R.string.all_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // A new dialog is created from the reused builder on every press.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
    }

    /**
     * Requests the profile, expects a JSON array and reads only its first object. "phoneNumber"
     * and "displayName" are read outside any inner try. If either is missing, the outer catch
     * skips everything after it, including the toolbar and wallet updates, although fields saved
     * before that point stay saved. Each other field has its own try. On a missing field, the
     * referral code falls back to "", watermark to "false", and logo order and WhatsApp status to
     * "False", each also saved. Email, userTEmail, fbId and city keep their old values.
     */
    public void profileData(final Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        String url = Api.userProfile();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: user profile data " + response);
                        try {
                            JSONArray array = new JSONArray(response);
                            // An empty array throws here, and the outer catch leaves every
                            // Constants field and preference unchanged.
                            JSONObject jsonObject = array.getJSONObject(0);
                            Constants.PHONE_NUMBER = jsonObject.getString("phoneNumber");
                            try {
                                Constants.REFERRED_BY_REFER_CODE = jsonObject.getString("referByReferCode");
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_REFERRED_BY_REFER_CODE, Constants.REFERRED_BY_REFER_CODE).apply();
                            } catch (Exception e) {
                                Constants.REFERRED_BY_REFER_CODE = "";
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_REFERRED_BY_REFER_CODE, "").apply();
                            }
                            try {
                                Constants.EMAIL = jsonObject.getString("emailId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Constants.USER_T_EMAIL = jsonObject.getString("userTEmail");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Constants.FB_ID = jsonObject.getString("fbId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Constants.PAID_FOR_WATERMARK_REMOVAL = jsonObject.getString("waterMark");
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_PAID_FOR_WATERMARK_REMOVAL, Constants.PAID_FOR_WATERMARK_REMOVAL).apply();
                                Log.e(TAG, "onResponse: user watermark paid " + Constants.PAID_FOR_WATERMARK_REMOVAL);
                            } catch (Exception e) {
                                Constants.PAID_FOR_WATERMARK_REMOVAL = "false";
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_PAID_FOR_WATERMARK_REMOVAL, Constants.PAID_FOR_WATERMARK_REMOVAL).apply();
                                Log.e(TAG, "onResponse: paid for watermark not available");
                            }
                            try {
                                Constants.LOGO_ORDER_STATUS = jsonObject.getString("userLogoOrdered");
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_LOGO_ORDER_STATUS, Constants.LOGO_ORDER_STATUS).apply();
                                Log.e(TAG, "onResponse: user logo ordered status " + Constants.LOGO_ORDER_STATUS);
                            } catch (Exception e) {
                                Constants.LOGO_ORDER_STATUS = "False";
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_LOGO_ORDER_STATUS, Constants.LOGO_ORDER_STATUS).apply();
                                Log.e(TAG, "onResponse: logo ordered status not available");
                            }
                            //here setting user whatsApp paid status either true or false
                            try {
                                Constants.WHATSAPP_GROUP_PAID = jsonObject.getString("userWhatsAppPaid");
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_WHATSAPP_GROUP_PAID, Constants.WHATSAPP_GROUP_PAID).apply();
                                Log.e(TAG, "onResponse: user whatsApp paid " + Constants.WHATSAPP_GROUP_PAID);
                            } catch (Exception e) {
                                Constants.WHATSAPP_GROUP_PAID = "False";
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_WHATSAPP_GROUP_PAID, Constants.WHATSAPP_GROUP_PAID).apply();
                                Log.e(TAG, "onResponse: user WhatsApp paid status not available");
                            }
                            //here we are getting user's city name
                            try {
                                Constants.CITY = jsonObject.getString("city");
                                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_USER_CITY, Constants.CITY).apply();
                                Log.e(TAG, "onResponse: user city is " + Constants.CITY);
                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: user city not available");
                            }
                            Constants.BRAND_NAME = jsonObject.getString("displayName");
                            SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_BRAND_NAME, Constants.BRAND_NAME).apply();
                            // The toolbar title is looked up in this activity's layout, whatever
                            // context was passed in.
                            TextView toolTitle = findViewById(R.id.toolbar_title);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The trailing edit icon is added only on API 23 and later.
                                toolTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_edit), null);
                            }

                            // A blank name shows placeholder text at 15sp and 10 ems wide; a real
                            // name is shown at 20sp and 5 ems.
                            if (Constants.BRAND_NAME.trim().equals("")) {
                                toolTitle.setText("Company/Shop/दुकान का नाम");
                                toolTitle.setTextSize(15);
                                toolTitle.setEms(10);
                            } else {
                                toolTitle.setText(Constants.BRAND_NAME);
                                toolTitle.setTextSize(20);
                                toolTitle.setEms(5);
                            }
                            try {
                                Constants.SUBSCRIBED = jsonObject.getString("subscribed");
                                SharedPref.getSharedPrefEditor(HomeActivity.this).putString(Constants.KEY_SUBSCRIBED, Constants.SUBSCRIBED).apply();
                            } catch (Exception e) {
                                // A missing "subscribed" field sets only the in-memory value to
                                // "false". The previously saved preference is not overwritten.
                                Constants.SUBSCRIBED = "false";
                            }
                            Log.e(TAG, "onResponse: subscribed " + Constants.SUBSCRIBED);
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Refreshes the wallet a second time, after the profile data has
                            // arrived.
                            Constants.setWalletAmount(HomeActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Both flags default to true, so the brand name and the template are shown on images until the
     * user turns them off.
     */
    public void getUserBrandNameAndTemplatePreferences() {
        //here get true if user wants to show brand name on image
        Constants.SHOW_BRAND_NAME_ON_IMAGE = getSharedPref(this).getBoolean(Constants.KEY_SHOW_BRAND_NAME_ON_IMAGE, true);
        Constants.SHOW_TEMPLATE_ON_IMAGE = getSharedPref(this).getBoolean(Constants.KEY_SHOW_TEMPLATE_ON_IMAGE, true);
        Log.e(TAG, "getUserBrandNameAndTemplatePreferences: " + Constants.SHOW_BRAND_NAME_ON_IMAGE + " " + Constants.SHOW_TEMPLATE_ON_IMAGE);
    }

    /**
     * Copies the cached template and contact values from preferences into Constants, using "" for
     * any key never saved.
     */
    public void getUserDefaultTemplate() {
        Constants.USER_DEFAULT_TEMPLATE_URL = getSharedPref(this).getString(Constants.KEY_DEFAULT_TEMPLATE_URL, "");
        Constants.USER_ADDRESS = getSharedPref(this).getString(Constants.KEY_ADDRESS, "");
        Constants.EMAIL = getSharedPref(this).getString(Constants.KEY_EMAIL, "");
        Constants.VALUE_DATA_NAME = getSharedPref(this).getString(Constants.KEY_DATA_NAME, "");
        Constants.VALUE_DATA_EMAIL = getSharedPref(this).getString(Constants.KEY_DATA_EMAIL, "");
        Constants.VALUE_DATA_PHONE = getSharedPref(this).getString(Constants.KEY_DATA_PHONE, "");
        Constants.VALUE_DATA_ADDRESS = getSharedPref(this).getString(Constants.KEY_DATA_ADDRESS, "");
        Constants.VALUE_DATA_BUSINESS_NAME = getSharedPref(this).getString(Constants.KEY_DATA_BUSINESS_NAME, "");
        Constants.VALUE_DATA_TAGLINE = getSharedPref(this).getString(Constants.KEY_DATA_TAGLINE, "");
        Constants.VALUE_DATA_CITY = getSharedPref(this).getString(Constants.KEY_DATA_CITY, "");
        Constants.VALUE_DATA_STATE = getSharedPref(this).getString(Constants.KEY_DATA_STATE, "");
        Constants.VALUE_DATA_PINCODE = getSharedPref(this).getString(Constants.KEY_DATA_PINCODE, "");
        Constants.VALUE_DATA_WHATSAPP = getSharedPref(this).getString(Constants.KEY_DATA_WHATSAPP, "");
        Constants.VALUE_DATA_FB = getSharedPref(this).getString(Constants.KEY_DATA_FB, "");
        Constants.VALUE_DATA_INSTAGRAM = getSharedPref(this).getString(Constants.KEY_DATA_INSTAGRAM, "");
        Constants.VALUE_DATA_WEBSITE = getSharedPref(this).getString(Constants.KEY_DATA_WEBSITE, "");
        Constants.VALUE_DATA_MESSAGE = getSharedPref(this).getString(Constants.KEY_DATA_MESSAGE, "");
        Constants.VALUE_DATA_LOGO_SOURCE_LINK = getSharedPref(this).getString(Constants.KEY_DATA_LOGO_SOURCE_LINK, "");
        Constants.VALUE_DATA_SELFIE_SOURCE_LINK = getSharedPref(this).getString(Constants.KEY_DATA_SELFIE_SOURCE_LINK, "");
        // Must run after the reads above, since it builds the order data map from the Constants
        // values they just set.
        Constants.fillUserOrderDataMap();

        Log.e(TAG, "getUserDefaultTemplate: user ordered data= " + Constants.userOrderDataPairs);
        Log.e(TAG, "getUserDefaultTemplate: default template url= " + Constants.USER_DEFAULT_TEMPLATE_URL);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the bar mark the tapped item as selected; an unknown id returns
        // false and the selection stays.
        switch (item.getItemId()) {
            case R.id.action_home:
                viewPager.setCurrentItem(0);
                return true;
            case R.id.action_explore:
                // Only a tap on Explore hides the badge; swiping to page 1 goes through
                // onPageSelected, which leaves it visible.
                hideExploreBadge();
                viewPager.setCurrentItem(1);
                return true;
            case R.id.action_services:
                viewPager.setCurrentItem(2);
                return true;
            case R.id.action_community:
                viewPager.setCurrentItem(3);
                return true;
            case R.id.action_profile:
                viewPager.setCurrentItem(4);
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PERMISSIONS_REQUEST_CODE with a result is answered, and only its first result is
        // looked at.
        if (requestCode != PERMISSIONS_REQUEST_CODE || grantResults.length == 0)
            return;
        // A first result of PERMISSION_DENIED shows a warning toast; any other value, which means
        // granted, shows the granted toast.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(HomeActivity.this, "Permission is required to function",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HomeActivity.this, "Permission Granted", Toast.LENGTH_SHORT).show();
        }
    }
}

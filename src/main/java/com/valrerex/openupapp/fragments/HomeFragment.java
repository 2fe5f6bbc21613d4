/*
 * Shows a paged image feed in a RecyclerView, backed by a SharedPreferences cache of the parsed
 * items, and an app-update card driven by Firebase Remote Config. When the view is created, cached
 * items are restored and shown at once. Then getData fetches the first page and rebuilds the list
 * only when the top image id differs from the stored one. Scrolling near the end calls
 * getMoreData, which appends the next page and re-saves the whole list, and the sResponse flag
 * keeps a new page load from starting while a feed request is pending. Pull-to-refresh,
 * reselecting the home tab at the top and the first onResume with the OnlyOnce flag unset all call
 * feedRefresh, which clears the cache markers so the next response is reloaded.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.adapters.MyAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed state lives in instance fields that the scroll listener, the Volley callbacks and the
 * refresh paths all read and write. The context field must be set by onAttach before onViewCreated
 * runs, since nearly every step passes it to SharedPref or Volley.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    public RecyclerView recyclerView;

    /**
     * Set when the user starts dragging the list, and cleared as soon as a next-page load is
     * attempted, so one drag starts at most one load.
     */
    private boolean isScrolling = false;
    /**
     * This and the next two fields are refreshed on every scroll callback: children on screen,
     * items in the adapter, and the first visible position.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItemCount;
    /**
     * Created either from the restored cache or by getData. getMoreData only calls
     * notifyDataSetChanged on it, so one of those paths must have run first.
     */
    private MyAdapter tab1TrendingAdapter;

    /**
     * The one list behind the adapter. The restore loop, parseJsonData and getMoreData all write
     * into it, and saveArrayList persists it one slot per item.
     */
    private ArrayList<ImageData> imageDataArrayList = new ArrayList<>();

    /**
     * Last page loaded or requested. It starts at 1, is reset to 1 by a refresh or a changed top
     * image, is raised before each next-page request and is rolled back when that request fails.
     */
    private int pageNumber = 1;
    /**
     * Scratch fields reused by both parsers for the item being read.
     */
    private String contentType, logoSizeString;
    private Context context;
    private ProgressBar pbBottom, pbCenter;
    /**
     * Gate for paging: false while a getData or getMoreData request is pending, true once it
     * answers or fails, and also true after a cache restore.
     */
    private boolean sResponse;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fabTapToTop;
    private LinearLayoutManager layoutManager;

    private TextView textViewUpdateTitle, textViewUpdateDescription;
    Button textViewUpdate;
    private CardView cardViewUpdate;
    private RelativeLayout relativeLayout;
    private ImageView imageViewClose;


    /**
     * Cache layout: SERVER_RESPONSE_KEY plus an index holds item i as Gson JSON, plus
     * ARRAY_LIST_SIZE_KEY holds the item count, plus LAST_PAGE_NUMBER_KEY holds the last page, and
     * plus "0" plus IMAGE_ID holds the id of the top item.
     */
    public static String ARRAY_LIST_SIZE_KEY = "ArrayListSize";
    public static String LAST_PAGE_NUMBER_KEY = "LastPageNumber";
    public static String SERVER_RESPONSE_KEY = "SERVER_RESPONSE_KEY";
    public static String IMAGE_ID = "IMAGE_ID";
    /**
     * Holds the sunRise value of the newest top item, stored by getData and sent back by
     * newImageInFeed on the next view creation.
     */
    public static String KEY_IMAGE_SUNRISE_TIME = "KEY_IMAGE_SUNRISE_TIME";

    /**
     * Key under which the raw updateInfo JSON is stored when the installed and remote versions
     * differ.
     */
    public final String UPDATE_RESPONSE = "UPDATE_RESPONSE";
    public final String UPDATE_VERSION = "UPDATE_VERSION";

    /**
     * Set from the package versionName in updateAppCard and compared as a string with the remote
     * app_version.
     */
    public static String currentAppVersion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e(TAG, "onViewCreated: ");

        // A fresh VmPolicy.Builder with no detect calls builds a policy that checks nothing, and
        // installing it replaces the process-wide VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        textViewUpdateTitle = view.findViewById(R.id.textViewUpdateTitle);
        textViewUpdateDescription = view.findViewById(R.id.textViewUpdateDescription);
        textViewUpdate = view.findViewById(R.id.textViewUpdate);
        cardViewUpdate = view.findViewById(R.id.card_view_update);
        imageViewClose = view.findViewById(R.id.imageViewClose);
        relativeLayout = view.findViewById(R.id.relative_layout_update);

        // The update card stays hidden until Remote Config reports a different version.
        relativeLayout.setVisibility(View.GONE);

        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout_tab1);
        // The FAB belongs to the activity's layout, not this fragment's view, so it is looked up
        // through the attached context.
        fabTapToTop = ((Activity) context).findViewById(R.id.fabTapToTopTrending);
        pbCenter = view.findViewById(R.id.pbTab1Center);
        pbBottom = view.findViewById(R.id.progressBarTab1Bottom);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The center spinner stays up until the cache restore or the first getData answer hides
        // it.
        pbCenter.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // Slot 0 doubles as the "cache exists" marker. feedRefresh and a changed top image blank
        // it, so an empty string here means nothing to restore.
        String jsonServerResponse = SharedPref.getSharedPref(context).getString(SERVER_RESPONSE_KEY + String.valueOf(0), "");

        Log.e(TAG, "onViewCreated: ss " + jsonServerResponse);

        // Restore the cached feed, if any
        if (!jsonServerResponse.equals("")) {
            // Reads exactly the stored count of slots. For example, a stored size of 10 decodes
            // slots 0 through 9 back into ImageData with Gson.
            int arrayListSize = SharedPref.getSharedPref(context).getInt(SERVER_RESPONSE_KEY + ARRAY_LIST_SIZE_KEY, 0);
            for (int i = 0; i < arrayListSize; i++) {
                Gson gson = new Gson();
                String json = SharedPref.getSharedPref(context).getString(SERVER_RESPONSE_KEY + String.valueOf(i), "");
                ImageData imageData = gson.fromJson(json, ImageData.class);
                imageDataArrayList.add(imageData);
            }

            tab1TrendingAdapter = new MyAdapter(getActivity(), imageDataArrayList, "true", false, false);
            recyclerView.setAdapter(tab1TrendingAdapter);

            pbCenter.setVisibility(View.GONE);

            // Opening the gate lets scrolling page right away from the cached data. pageNumber
            // takes the stored last page, so after two cached pages it becomes 2 and the next
            // near-end scroll asks for page 3.
            sResponse = true;
            pageNumber = SharedPref.getSharedPref(context).getInt(SERVER_RESPONSE_KEY + LAST_PAGE_NUMBER_KEY, 0);
        }

        // Listens on the activity's static bottom navigation view, so the handler is replaced each
        // time this view is created.
        HomeActivity.bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_home:

                        // At the top, a reselect refreshes the feed. Anywhere else it only scrolls
                        // to the top, so a second reselect then refreshes.
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            feedRefresh(context);
                        } else {
                            recyclerView.smoothScrollToPosition(0);

                        }

                        break;
                }
            }
        });

        // The stored sunRise of the last known top item lets the server count newer images before
        // the first page is fetched.
        String imageSunriseTime = SharedPref.getSharedPref(context).getString(KEY_IMAGE_SUNRISE_TIME,"");

        if (!imageSunriseTime.equals("")){
            newImageInFeed(imageSunriseTime);
        }

        // Runs even when the cache was restored, so a new top image replaces the cached feed.
        getData();

        fabTapToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The smooth scroll starts the motion, and scrollToPositionWithOffset then places
                // item 0 flush at the top straight away, however far down the list is.
                recyclerView.smoothScrollToPosition(0);
                layoutManager.scrollToPositionWithOffset(0, 0);

                // Expanding the activity's app bar with animation brings the collapsed toolbar
                // back with the list.
                AppBarLayout mAppBarLayout = ((Activity) context).findViewById(R.id.app_bar_layout);

                mAppBarLayout.setExpanded(true, true);

                fabTapToTop.hide();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // SCROLL_STATE_TOUCH_SCROLL has the same value, 1, as RecyclerView's dragging
                // state, so only a finger drag sets the flag. Settling after a programmatic scroll
                // does not.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItemCount = layoutManager.findFirstVisibleItemPosition();

                // Fires when the last visible item is within two of the end. For example, 3
                // visible items with the first at position 4 and 9 items in all give 3 + 4 + 2 = 9
                // >= 9, so it fires.
                if (isScrolling && (visibleItemCount + pastVisibleItemCount + 2) >= totalItemCount) {
                    // Skipped while a feed request is pending, so repeated scroll callbacks don't
                    // queue duplicate page requests.
                    if (sResponse) {
                        int lastPageNumber = SharedPref.getSharedPref(context).getInt(SERVER_RESPONSE_KEY + LAST_PAGE_NUMBER_KEY,0);

                        // Cleared before the request, so the next load needs a new drag.
                        isScrolling = false;
                        // Raised before the request. The error handler sets it back to pageNo - 1
                        // if the request fails.
                        pageNumber++;

                        // With a stored last page of 2 and pageNumber going from 2 to 3, 2 <= 3
                        // holds and page 3 is requested. When the stored value is larger,
                        // pageNumber is still raised but no request is sent.
                        if (lastPageNumber <= pageNumber) {
                            // Five items per page, the same size getData asks for on page 1.
                            int postsPerPage = 5;

                            getMoreData(pageNumber, postsPerPage);
                        }
                    }

                }

                // The FAB shows whenever the first visible item is not position 0, and hides once
                // the list is back at the top.
                if (pastVisibleItemCount == 0) {
                    fabTapToTop.hide();
                } else {
                    fabTapToTop.show();
                }
            }
        });

        // The refresh spinner is cleared after a fixed 1500 ms, whether or not the feed request
        // has answered by then.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            feedRefresh(context);

            new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1500);
        });

        updateAppCard();

    }

    /**
     * Reads the installed versionName, then fetches the updateInfo JSON from Remote Config and
     * fills and shows the update card only when the two version strings differ. It also wires the
     * close and update buttons.
     */
    private void updateAppCard() {

        try {
            // Flag 0 asks for the basic PackageInfo of this app's own package, which carries
            // versionName.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentAppVersion = pInfo.versionName;
            Log.e(TAG, "updateAppCard checkVersion: " + currentAppVersion);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "updateAppCard checkVersion: exception " + e.getMessage());
            e.printStackTrace();
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of 10 seconds means fetches within that window are served from
        // Remote Config's cached values rather than the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The completion listener runs once fetch and activate finish, and the card is only
        // touched when the task succeeded.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();

                            // updateInfo is expected to be a JSON object with app_version, title,
                            // pointers, update and, unless update is "info", buttonText.
                            String json = firebaseRemoteConfig.getString("updateInfo");

                            JSONObject jsonObject;
                            try {
                                Log.e(TAG, "updateAppCard: updateInfo response " + json);
                                jsonObject = new JSONObject(json);

                                String serverAppVersion = jsonObject.getString("app_version");
                                Log.e(TAG, "updateAppCard: current " + currentAppVersion + " server app_version " + serverAppVersion);

                                // Plain string comparison, so any difference shows the card,
                                // whether the remote value is higher or lower. For example,
                                // installed "2.3" against remote "2.4" shows it, and "2.4" against
                                // "2.4" hides it.
                                if (!currentAppVersion.equals(serverAppVersion)) {
                                    SharedPref.getSharedPrefEditor(context).putString(UPDATE_RESPONSE, json).apply();

                                    String title = jsonObject.getString("title");
                                    textViewUpdateTitle.setText(title);

                                    JSONArray jsonArray = jsonObject.getJSONArray("pointers");

                                    StringBuilder description = new StringBuilder();

                                    // Each pointer adds one dash line. For example, pointers with
                                    // keys "A" and "B" give "- A\n- B\n".
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject pointer = jsonArray.getJSONObject(i);

                                        String key = pointer.getString("key");
                                        description.append("- " + key + "\n");
                                    }

                                    textViewUpdateDescription.setText(description);

                                    String update = jsonObject.getString("update");

                                    // The value "info" shows the card without a button. Any other
                                    // value needs buttonText, and a missing one throws into the
                                    // catch below before the card is made visible.
                                    if (update.equals("info")) {
                                        textViewUpdate.setVisibility(View.GONE);
                                    } else {
                                        String buttonText = jsonObject.getString("buttonText");
                                        textViewUpdate.setText(buttonText);
                                        textViewUpdate.setVisibility(View.VISIBLE);
                                    }

                                    relativeLayout.setVisibility(View.VISIBLE);

                                }
                                else {
                                    relativeLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A malformed JSON string or a missing key ends up here, and the
                                // card keeps its current visibility, which is hidden on a new
                                // view.
                                e.printStackTrace();
                            }

                        }
                    }
                });

        // Closing hides the card only for this view. The next onViewCreated runs the check again
        // and shows it while the versions still differ.
        imageViewClose.setOnClickListener(view -> {
            relativeLayout.setVisibility(View.GONE);
        });

        // Opens a fixed web address with ACTION_VIEW, so whichever app handles that address takes
        // over.
        textViewUpdate.setOnClickListener(view -> {
            String url = "http://bit.ly/2JkI0js";
            Intent updateIntent = new Intent();
            updateIntent.setAction(Intent.ACTION_VIEW);
            updateIntent.setData(Uri.parse(url));
            startActivity(updateIntent);
        });
    }

    /**
     * Forces a full reload of page 1. Blanking the stored top id makes getData's comparison differ
     * for any non-empty latest id, so the list is always rebuilt.
     */
    private void feedRefresh(Context context) {
        // The context passed in replaces the field, keeping later SharedPref and Volley calls on
        // the same context.
        this.context = context;

        Constants.getUserDetails(context);
        Constants.getUserTags(Constants.TOKEN,Constants.USER, context);

        // These three writes blank the last page, the slot-0 marker and the top image id, and the
        // same reset runs again in getData when the id differs.
        SharedPref.getSharedPrefEditor(context).putInt(SERVER_RESPONSE_KEY + LAST_PAGE_NUMBER_KEY, 0).apply();
        SharedPref.getSharedPrefEditor(context).putString(SERVER_RESPONSE_KEY + String.valueOf(0), "").apply();
        SharedPref.getSharedPrefEditor(context).putString(SERVER_RESPONSE_KEY + String.valueOf(0) + IMAGE_ID, "").apply();

        // Reset before getData so the save after the first page records page 1.
        pageNumber = 1;
        getData();
    }

    /**
     * Fetches page 1 and rebuilds the list only when the first item's id differs from the stored
     * top id. Otherwise it leaves the cached or displayed list untouched. It always stores the
     * first item's sunRise.
     */
    private void getData() {

        // Closes the paging gate until this request answers or fails.
        sResponse = false;
        // Always page 1 with 5 items, because this request both checks for a new top image and
        // supplies the first page.
        String url = Api.feedData(1, 5);

        Log.d(TAG, "getData: url=" + url);


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: getData " + response);

                        sResponse = true;

                        try {
                            // Stored id of the top item from the last rebuild, or an empty string
                            // after feedRefresh or on first use.
                            String imageId = SharedPref.getSharedPref(context).getString(SERVER_RESPONSE_KEY + String.valueOf(0) + IMAGE_ID, "");

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Result");
                            // The first Result element is treated as the newest item. An empty
                            // Result array throws into the catch and changes nothing.
                            JSONObject topItem = jsonArray.getJSONObject(0);
                            JSONObject object = topItem.getJSONObject("result");

                            String latestImageId = object.getString("_id");
                            String imageSunriseTime = object.getString("sunRise");

                            // Stored whether or not the top id changed, so newImageInFeed always
                            // counts from the latest known top item.
                            SharedPref.getSharedPrefEditor(context).putString(KEY_IMAGE_SUNRISE_TIME, imageSunriseTime).apply();

                            // Reload the feed only when the top image has changed
                            if (!latestImageId.equals(imageId)) {
                                SharedPref.getSharedPrefEditor(context).putInt(SERVER_RESPONSE_KEY + LAST_PAGE_NUMBER_KEY, 0).apply();
                                SharedPref.getSharedPrefEditor(context).putString(SERVER_RESPONSE_KEY + String.valueOf(0), "").apply();
                                SharedPref.getSharedPrefEditor(context).putString(SERVER_RESPONSE_KEY + String.valueOf(0) + IMAGE_ID, latestImageId).apply();

                                pageNumber = 1;
                                // Cleared first because parseJsonData inserts at indexes counted
                                // from 0. Into an empty list, that keeps the response order.
                                imageDataArrayList.clear();

                                parseJsonData(response);

                                // Slot 0 was blanked just above, so this saves the new first page
                                // together with pageNumber 1.
                                if (SharedPref.getSharedPref(context).getString(SERVER_RESPONSE_KEY + String.valueOf(0),"").equals("")){
                                    saveArrayList(imageDataArrayList);
                                }
                                // A new adapter is set, not a notify on the old one, because the
                                // list was rebuilt from scratch.
                                tab1TrendingAdapter = new MyAdapter(getActivity(), imageDataArrayList, "true", false, false);
                                recyclerView.setAdapter(tab1TrendingAdapter);
                                pbCenter.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the gate reopens and the center spinner is hidden, leaving whatever
                // list was restored from the cache.
                Log.e(TAG, "onErrorResponse: " + error);
                sResponse = true;
                pbCenter.setVisibility(View.GONE);
            }
        });

        // The first attempt times out after 5000 ms, followed by up to five retries. With Volley's
        // default backoff multiplier of 1, each retry doubles the timeout: 10000 ms, then 20000
        // ms, and so on.
        int socketTimeOut = 5000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(retryPolicy);

        // Requests go through the app's shared Volley queue held by MySingleton.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Appends page pageNo to the list, saves the whole list, and refreshes the adapter.
     */
    private void getMoreData(final int pageNo, int pageSize) {

        // Closing the gate stops the scroll listener from starting another page while this one is
        // pending.
        sResponse = false;

        // The bottom spinner shows while the page loads and is hidden in both callbacks.
        pbBottom.setVisibility(View.VISIBLE);

        String url = Api.feedData(pageNo, pageSize);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Reopened on any answer, even one that fails to parse below.
                        sResponse = true;

                        Log.d(TAG, "onResponse: getMoreData " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("Result");
                            // Items are appended in response order after those already in the
                            // list.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                ImageData iData = new ImageData();

                                JSONObject feedItem = jsonArray.getJSONObject(i);

                                iData.setImagePurchased(feedItem.getString("imagePurchased"));
                                iData.setLiked(feedItem.getString("like"));

                                JSONObject object = feedItem.getJSONObject("result");
                                iData.setSourceLink(object.getString("sourceLink"));
                                contentType = object.getString("contentType");
                                iData.setContentType(contentType);


                                // Only these six content types get the full field set. Any other
                                // type keeps just purchased, liked, source link, content type, an
                                // overlay flag of "false" and a thumbnail.
                                if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") || contentType.equals("trendingEvent") || contentType.equals("imageService") || contentType.equals("imageLink")) {

                                    iData.setBasePrice(object.getInt("basePrice"));
                                    iData.setImageId(object.getString("_id"));

                                    String value = object.getString("tags");

                                    iData.setImgTags(value);

                                    iData.setLogoYValue(object.getInt("yValue"));
                                    iData.setTrending(object.getString("trending"));

                                    // Missing or non-numeric counters default to 1, here and for
                                    // likes, shares and WhatsApp shares.
                                    try {
                                        iData.setViews(object.getInt("imageViewShow"));
                                    } catch (Exception ex) {
                                        iData.setViews(1);
                                    }
                                    try {
                                        iData.setLikes(object.getInt("like"));
                                    } catch (Exception exception) {
                                        iData.setLikes(1);
                                    }

                                    try {
                                        iData.setAdToWhere(object.getString("background"));
                                        Log.e(TAG, "parseJsonData: ad to where is available");
                                    } catch (Exception exception) {
                                        Log.d(TAG, "parseJsonData: background or where ad to where not available should go not available");
                                        iData.setAdToWhere("");
                                    }
                                    try {
                                        iData.setShare(object.getInt("shared"));
                                    } catch (Exception exception) {
                                        iData.setShare(1);
                                    }
                                    try {
                                        iData.setSunRise(object.getString("sunRise"));
                                        Log.d(TAG, "parseJsonData: sunrise value is " + object.getString("sunRise"));
                                    } catch (Exception exception) {
                                        // A missing sunRise falls back to the current time in
                                        // milliseconds as a string.
                                        iData.setSunRise(String.valueOf(System.currentTimeMillis()));
                                        Log.d(TAG, "parseJsonData: sunrise value is not found ");
                                    }

                                    try {
                                        iData.setWhatsappshare(object.getInt("whatsAppShare"));
                                    } catch (Exception ex) {
                                        iData.setWhatsappshare(1);
                                    }
                                    // Only the first description and first message entries are
                                    // read. A missing or empty array throws to the outer catch,
                                    // which drops the rest of the page.
                                    JSONArray descArray = object.getJSONArray("description");
                                    JSONObject descObject = descArray.getJSONObject(0);
                                    String imgDescription = descObject.getString("textD");
                                    iData.setImgDescription(imgDescription);


                                    JSONArray msgArray = object.getJSONArray("message");
                                    JSONObject msgObject = msgArray.getJSONObject(0);
                                    try {
                                        String imgMessage = msgObject.getString("textM");
                                        iData.setImgMessage(imgMessage);
                                    } catch (Exception exception) {
                                        // Default message when textM is missing.
                                        iData.setImgMessage("OpenUp");
                                    }

                                    JSONObject logoObject = feedItem.getJSONObject("logoResult");
                                    iData.setLogoSourceLink(logoObject.getString("logoSourceLink"));

                                    // The logo size is a "width,height" string. For example,
                                    // "120.5,40" gives width 120.5 and height 40.
                                    logoSizeString = logoObject.getString("size");

                                    // The split limit of 2 keeps any further commas in the height
                                    // part. A value without a comma leaves no second part, and
                                    // reading it throws to the outer catch.
                                    String[] logoSizeParts = logoSizeString.split(",", 2);

                                    iData.setLogoWidth(Float.valueOf(logoSizeParts[0]));
                                    iData.setLogoHeight(Float.valueOf(logoSizeParts[1]));

                                    //IOI

                                    try {
                                        // Overlay fields are read only when the flag trims to
                                        // "true". A failure inside this block is logged, and the
                                        // item is kept with the fields set so far.
                                        String overlayedImage = object.getString("overLayedImageExists");
                                        iData.setOverLayedImage(overlayedImage);

                                        if (overlayedImage.trim().equals("true")) {
                                            Log.e(TAG, "parseJsonData: overlayedImage " + overlayedImage);

                                            JSONArray overlayedArray = object.getJSONArray("overLayedImage");
                                            JSONObject overlayedArrayObject = overlayedArray.getJSONObject(0);

                                            iData.setX(overlayedArrayObject.getString("xOfOI"));
                                            iData.setY(overlayedArrayObject.getString("yOfOI"));

                                            String width = overlayedArrayObject.getString("widthOfOI");
                                            String height = overlayedArrayObject.getString("lengthOfOI");

                                            iData.setIoiWidth(width);
                                            iData.setIoiHeight(height);
                                            iData.setIoiSourceLink(feedItem.getString("currentUploadedImageforImageOverLaySourceLink"));

                                        } else {
                                            Log.e(TAG, "parseJsonData: overlayedImage " + overlayedImage);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "parseJsonData: parseJsonData overLayedImage exception " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                    //IOI ends

                                } else {
                                    // Types outside the six listed always get an overlay flag of
                                    // "false".
                                    iData.setOverLayedImage("false");
                                }
                                // An empty string stands in for a missing thumbnail link.
                                try {
                                    Log.e(TAG, "onResponse: thumbNailSourceLink " + object.getString("thumbNailSourceLink"));

                                    iData.setThumbNailSourceLink(object.getString("thumbNailSourceLink"));


                                } catch (Exception exception) {
                                    iData.setThumbNailSourceLink("");
                                    exception.printStackTrace();
                                }

                                imageDataArrayList.add(iData);


                            }

                            // Saves the whole list, not just the new page, along with pageNumber
                            // as the last page. For example, after page 3 with 15 items it writes
                            // slots 0 to 14 and last page 3.
                            saveArrayList(imageDataArrayList);

                        } catch (Exception e) {
                            // Items appended before a failure stay in memory, but the save above
                            // is skipped, so the cache still reflects the previous save.
                            Log.e(TAG, "onResponse: exception getMoreData " + e.getMessage());
                        }


                        // Runs after success or a parse failure alike, so any items appended
                        // before the failure still appear.
                        tab1TrendingAdapter.notifyDataSetChanged();
                        pbBottom.setVisibility(View.GONE);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: getMoreData " + error.getMessage());
                sResponse = true;
                // Rolls back the increment made by the scroll listener. For example, a failed page
                // 3 sets pageNumber to 2, so the next near-end drag asks for page 3 again.
                pageNumber = pageNo - 1;
                pbBottom.setVisibility(View.GONE);
            }
        });

        // Lets Volley keep this response in its cache.
        stringRequest.setShouldCache(true);

        int socketTimeOut = 5000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(retryPolicy);

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fills imageDataArrayList from a feed response, mapping each item the same way getMoreData
     * does, except for the default message text and insertion by index. getData clears the list
     * before calling it.
     */
    private void parseJsonData(final String response) {
        Log.d(TAG, "parseJsonData: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONArray("Result");

            // Parses items in order. The outer catch stops at the first item that throws, and the
            // items before it stay in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                ImageData iData = new ImageData();

                JSONObject feedItem = jsonArray.getJSONObject(i);

                iData.setImagePurchased(feedItem.getString("imagePurchased"));
                iData.setLiked(feedItem.getString("like"));

                JSONObject object = feedItem.getJSONObject("result");
                iData.setSourceLink(object.getString("sourceLink"));
                contentType = object.getString("contentType");
                iData.setContentType(contentType);


                // The same six content types as getMoreData get the full field set.
                if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") || contentType.equals("trendingEvent") || contentType.equals("imageService") || contentType.equals("imageLink")) {

                    iData.setBasePrice(object.getInt("basePrice"));
                    iData.setImageId(object.getString("_id"));

                    String value = object.getString("tags");

                    iData.setImgTags(value);

                    iData.setLogoYValue(object.getInt("yValue"));

                    iData.setTrending(object.getString("trending"));

                    try {
                        iData.setViews(object.getInt("imageViewShow"));
                    } catch (Exception ex) {
                        iData.setViews(1);
                    }
                    try {
                        iData.setLikes(object.getInt("like"));
                    } catch (Exception exception) {
                        iData.setLikes(1);
                    }

                    try {
                        iData.setAdToWhere(object.getString("background"));
                        Log.e(TAG, "parseJsonData: ad to where is available");
                    } catch (Exception exception) {
                        Log.d(TAG, "parseJsonData: background or where ad to where not available should go not available");
                        iData.setAdToWhere("");
                    }
                    try {
                        iData.setShare(object.getInt("shared"));
                    } catch (Exception exception) {
                        iData.setShare(1);
                    }

                    try {
                        iData.setSunRise(object.getString("sunRise"));
                        Log.d(TAG, "parseJsonData: sunrise value is " + object.getString("sunRise"));
                    } catch (Exception exception) {
                        iData.setSunRise(String.valueOf(System.currentTimeMillis()));
                        Log.d(TAG, "parseJsonData: sunrise value is not found ");
                    }


                    try {
                        iData.setWhatsappshare(object.getInt("whatsAppShare"));
                    } catch (Exception ex) {
                        iData.setWhatsappshare(1);
                    }
                    JSONArray descArray = object.getJSONArray("description");
                    JSONObject descObject = descArray.getJSONObject(0);
                    String imgDescription = descObject.getString("textD");
                    iData.setImgDescription(imgDescription);


                    JSONArray msgArray = object.getJSONArray("message");
                    JSONObject msgObject = msgArray.getJSONObject(0);
                    try {
                        String imgMessage = msgObject.getString("textM");
                        iData.setImgMessage(imgMessage);
                    } catch (Exception exception) {
                        // Default message when textM is missing. It differs from the text
                        // getMoreData uses.
                        iData.setImgMessage("OpenUP App");
                    }

                    JSONObject logoObject = feedItem.getJSONObject("logoResult");
                    iData.setLogoSourceLink(logoObject.getString("logoSourceLink"));

                    logoSizeString = logoObject.getString("size");

                    // Same "width,height" split as in getMoreData. For example, "80,80" gives
                    // width and height 80.
                    String[] logoSizeParts = logoSizeString.split(",", 2);

                    iData.setLogoWidth(Float.valueOf(logoSizeParts[0]));
                    iData.setLogoHeight(Float.valueOf(logoSizeParts[1]));

                    //IOI

                    try {
                        String overlayedImage = object.getString("overLayedImageExists");
                        iData.setOverLayedImage(overlayedImage);

                        if (overlayedImage.trim().equals("true")) {

                            Log.e(TAG, "parseJsonData: overlayedImage " + overlayedImage);

                            JSONArray overlayedArray = object.getJSONArray("overLayedImage");
                            JSONObject overlayedArrayObject = overlayedArray.getJSONObject(0);

                            iData.setX(overlayedArrayObject.getString("xOfOI"));
                            iData.setY(overlayedArrayObject.getString("yOfOI"));

                            String width = overlayedArrayObject.getString("widthOfOI");
                            String height = overlayedArrayObject.getString("lengthOfOI");

                            iData.setIoiWidth(width);
                            iData.setIoiHeight(height);
                            iData.setIoiSourceLink(feedItem.getString("currentUploadedImageforImageOverLaySourceLink"));

                        } else {
                            Log.e(TAG, "parseJsonData: overlayedImage " + overlayedImage);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "parseJsonData: parseJsonData overLayedImage exception " + e.getMessage());
                        e.printStackTrace();
                    }
                    //IOI ends

                } else {
                    iData.setOverLayedImage("false");
                }
                try {
                    Log.e(TAG, "onResponse: thumbNailSourceLink " + object.getString("thumbNailSourceLink"));

                    iData.setThumbNailSourceLink(object.getString("thumbNailSourceLink"));

                } catch (Exception exception) {
                    iData.setThumbNailSourceLink("");
                    exception.printStackTrace();
                }
                // Inserting at index i into the cleared list matches appending. Had the list held
                // items, the new ones would go in front of them.
                imageDataArrayList.add(i, iData);


            }
        } catch (Exception exception) {
            // Whatever was parsed before the failure stays in the list for getData to save and
            // show.
            Log.e(TAG, "parseJsonData: exception " + exception.getMessage());
        }
    }

    /**
     * Writes pageNumber as the last page, then each item as Gson JSON in slots 0 to size - 1, then
     * the size. Slots beyond the new size from an earlier, longer list stay stored, but the
     * restore loop reads only up to the stored size.
     */
    private void saveArrayList(ArrayList<ImageData> list) {
        Log.e(TAG, "saveArrayList: " );

        SharedPref.getSharedPrefEditor(context).putInt(SERVER_RESPONSE_KEY + LAST_PAGE_NUMBER_KEY, pageNumber).apply();

        for (int i = 0; i < list.size(); i++) {
            ImageData data = list.get(i);
            Gson gson = new Gson();
            String json = gson.toJson(data);
            // Each apply writes one slot, so a cache written from an n-item list takes n such
            // writes.
            SharedPref.getSharedPrefEditor(context).putString(SERVER_RESPONSE_KEY + String.valueOf(i), json).apply();
        }
        // The size is written after the item slots it describes.
        SharedPref.getSharedPrefEditor(context).putInt(SERVER_RESPONSE_KEY + ARRAY_LIST_SIZE_KEY, list.size()).apply();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context used by onViewCreated and the Volley callbacks, which all run after
        // attach.
        this.context = context;
    }

    /**
     * Posts the stored top image's sunRise and, when the server reports a non-zero noOfNewImages,
     * shows a top-centered toast with that count. Errors are only printed.
     */
    private void newImageInFeed(final String topImageTime){

        String url = Api.newImageInFeed();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            int noOfImages = jsonObject.getInt("noOfNewImages");

                            // A count of zero shows nothing.
                            if (noOfImages != 0){
                                LayoutInflater inflater = ((Activity)context).getLayoutInflater();

                                View view = inflater.inflate(R.layout.toast_new_image, ((Activity)context).findViewById(R.id.rootLayout));

                                Toast toast = new Toast(context);
                                toast.setDuration(Toast.LENGTH_LONG);
                                // Placed at the top center, offset 100 pixels down from the top
                                // edge.
                                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);

                                toast.setView(view);

                                toast.show();

                                TextView textView = view.findViewById(R.id.textView);
                                textView.setText(getString(R.string.text_new_images,noOfImages));


                            }
                        } catch (Exception e) {
                            // A malformed response or missing count is printed and shows no toast.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

            }
        }){
            // Sends topImageTime as a POST form field, which Volley encodes into the request body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("topImageTime",topImageTime);

                return hashMap;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public void onResume() {
        // The first onResume with the OnlyOnce flag unset forces one feed refresh, and later
        // resumes do nothing here.
        super.onResume();

        Log.e(TAG, "onResume: called ");

        // The default of 1 means the flag has never been written.
        int refresh = SharedPref.getSharedPref(context).getInt("OnlyOnce",1);

        if (refresh == 1){
            // commit writes 2 synchronously before the refresh starts, so later resumes skip this
            // block until the preferences are cleared.
            SharedPref.getSharedPrefEditor(context).putInt("OnlyOnce",2).commit();
            
            feedRefresh(context);
        }
    }
}

/*
 * Shows a paged list of designs for one service type, fetched over HTTP with Volley and cached per
 * type in SharedPref. onCreateView maps the TYPE argument to a design type code, and onViewCreated
 * wires the views, then calls feedRefresh, which resets paging and calls getData. getData shows
 * any cached first page at once, then getJsonData fetches page 1 and reparses only when the
 * response differs from the cache. Scrolling near the end calls getMoreData for the next page, and
 * parseDesignData appends that page to the same list; moreDataAvailable and isRequestPending gate
 * those calls, and setUpRecyclerView builds the adapter on the first non-empty parse.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.CustomizeDesignActivity;
import com.valrerex.openupapp.adapters.LogoListAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.LogoItemData;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPaidLogoFragment extends Fragment {
    private static final String TAG = "OrderPaidLogoFragment";
    /**
     * Single backing list handed to LogoListAdapter, so it is cleared and refilled in place rather
     * than replaced. The adapter then sees the new items after notifyDataSetChanged.
     */
    private ArrayList<LogoItemData> logoItemDataArrayList;
    private RecyclerView logoListRecyclerView;
    private LogoListAdapter logoListAdapter;
    ProgressBar progressBar, progressBarBottom;
    LinearLayout comingSoonLayout;
    LinearLayoutManager layoutManager;

    /**
     * One-based page index sent to the API. feedRefresh resets it to 1, each scroll-triggered load
     * raises it by one, and a failed load lowers it again.
     */
    int pageNumber = 1;
    /**
     * Page size sent with every request.
     */
    int limit = 8;
    /**
     * The server's totalRemaining from the latest parsed response. It is only checked for zero.
     */
    int totalDataRemaining;
    private Context mContext;

    /**
     * Cleared once a response reports zero remaining or has no result array, which stops further
     * scroll loads. feedRefresh sets it back to true.
     */
    boolean moreDataAvailable = true;
    /**
     * Set only around getMoreData requests, so at most one next-page request is queued at a time.
     * The page 1 fetch in getJsonData does not touch it.
     */
    boolean isRequestPending = false;

    /**
     * This instance's own design type. It is the SharedPref key and the design type query value.
     * An unrecognised TYPE leaves the previous value in place.
     */
    public String designType;
    /**
     * Design type codes sent as the query value and used as SharedPref keys, one per TYPE argument
     * handled in onCreateView.
     */
    public static final String DESIGN_TYPE_LOGO = "logo";
    public static final String DESIGN_TYPE_BUSINESS_CARD = "bcard";
    public static final String DESIGN_TYPE_ANIMATED_LOGOS = "alogo";
    public static final String DESIGN_TYPE_POSTER = "poster";
    public static final String DESIGN_TYPE_TEMPLATE = "template";
    public static final String DESIGN_TYPE_CERTIFICATE = "certificate";
    public static final String DESIGN_TYPE_LETTERHEAD = "lhead";
    public static final String DESIGN_TYPE_MAGAZINE = "magazine";
    public static final String DESIGN_TYPE_PRODUCT_IMAGE = "prodimage";
    public static final String DESIGN_TYPE_PRODUCT_VIDEO = "prodvideo";
    public static final String DESIGN_TYPE_WHATSAPP_DP = "wadp";
    public static final String DESIGN_TYPE_CREATE_ICONS = "icon";
    public static final String DESIGN_TYPE_ORDER_BADGES = "badge";
    public static final String DESIGN_TYPE_VIP_IMAGES = "vipimage";
    public static final String DESIGN_TYPE_INSTAGRAM_STORIES = "instastory";
    public static final String DESIGN_TYPE_VIDEO_MESSAGES = "vmessage";
    public static final String DESIGN_TYPE_AUDIO_MESSAGES = "amessage";
    public static final String DESIGN_TYPE_FACEBOOK_BANNERS = "fbb";
    public static final String DESIGN_TYPE_ANIMATED_SM_POST = "asocial";
    public static final String DESIGN_TYPE_FACEBOOK_ADS = "fbad";
    public static final String DESIGN_TYPE_EBOOK = "ebook";


    public OrderPaidLogoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        if (getArguments() != null) {
            // A bundle without TYPE falls back to the logo service. With no bundle at all,
            // designType stays null on a new instance.
            String serviceType = getArguments().getString("TYPE", "SERVICE_TYPE_LOGO");
            Log.d(TAG, "onCreateView: service type= " + serviceType);
            switch (serviceType) {
                case "SERVICE_TYPE_LOGO":
                    designType = DESIGN_TYPE_LOGO;
                    break;
                case "SERVICE_TYPE_BUSINESS_CARD":
                    designType = DESIGN_TYPE_BUSINESS_CARD;
                    break;
                case "SERVICE_TYPE_ANIMATE_LOGOS":
                    designType = DESIGN_TYPE_ANIMATED_LOGOS;
                    break;
                case "SERVICE_TYPE_ORDER_POSTER":
                    designType = DESIGN_TYPE_POSTER;
                    break;
                case "SERVICE_TYPE_ORDER_TEMPLATE":
                    designType = DESIGN_TYPE_TEMPLATE;
                    break;
                case "SERVICE_TYPE_ORDER_CERTIFICATE":
                    designType = DESIGN_TYPE_CERTIFICATE;
                    break;
                case "SERVICE_TYPE_ORDER_LETTERHEAD":
                    designType = DESIGN_TYPE_LETTERHEAD;
                    break;
                case "SERVICE_TYPE_ORDER_MAGAZINE":
                    designType = DESIGN_TYPE_MAGAZINE;
                    break;
                case "SERVICE_TYPE_PRODUCT_IMAGE":
                    designType = DESIGN_TYPE_PRODUCT_IMAGE;
                    break;
                case "SERVICE_TYPE_PRODUCT_VIDEO":
                    designType = DESIGN_TYPE_PRODUCT_VIDEO;
                    break;
                case "SERVICE_TYPE_WHATSAPP_DP":
                    designType = DESIGN_TYPE_WHATSAPP_DP;
                    break;
                case "SERVICE_TYPE_CREATE_ICONS":
                    designType = DESIGN_TYPE_CREATE_ICONS;
                    break;
                case "SERVICE_TYPE_ORDER_BADGES":
                    designType = DESIGN_TYPE_ORDER_BADGES;
                    break;
                case "SERVICE_TYPE_VIP_IMAGES":
                    designType = DESIGN_TYPE_VIP_IMAGES;
                    break;
                case "SERVICE_TYPE_INSTAGRAM_STORIES":
                    designType = DESIGN_TYPE_INSTAGRAM_STORIES;
                    break;
                case "SERVICE_TYPE_VIDEO_MESSAGES":
                    designType = DESIGN_TYPE_VIDEO_MESSAGES;
                    break;
                case "SERVICE_TYPE_AUDIO_MESSAGES":
                    designType = DESIGN_TYPE_AUDIO_MESSAGES;
                    break;
                case "SERVICE_TYPE_FACEBOOK_BANNERS":
                    designType = DESIGN_TYPE_FACEBOOK_BANNERS;
                    break;
                case "SERVICE_TYPE_ANIMATED_SM_POST":
                    designType = DESIGN_TYPE_ANIMATED_SM_POST;
                    break;
                case "SERVICE_TYPE_FACEBOOK_ADS":
                    designType = DESIGN_TYPE_FACEBOOK_ADS;
                    break;
                case "SERVICE_TYPE_EBOOK":
                    designType = DESIGN_TYPE_EBOOK;
                    break;
            }
        } else {
            Log.e(TAG, "onCreateView: empty bundle received");
        }
        // The view is not attached to container here; onViewCreated does the wiring.
        return inflater.inflate(R.layout.fragment_order_paid_logo, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.order_paid_logos_swipe_refresh);
        // A pull re-runs feedRefresh, and the spinner is hidden after a fixed 1000 ms whether or
        // not the request has finished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: swipe to refresh called");
                feedRefresh();
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
            }
        });
        // Created here, before any request is sent, because every parse path writes into it.
        logoItemDataArrayList = new ArrayList<>();
        logoListRecyclerView = view.findViewById(R.id.logo_list_recycler_view);
        layoutManager = new LinearLayoutManager(mContext);
        logoListRecyclerView.setLayoutManager(layoutManager);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBarBottom = view.findViewById(R.id.progress_bar_bottom);
        comingSoonLayout = view.findViewById(R.id.coming_soon_layout);
        // A service with no designs yet takes a custom design request instead.
        comingSoonLayout.setOnClickListener(v -> startActivity(new Intent(mContext, CustomizeDesignActivity.class)));
        logoListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 8 items loaded, 4 visible starting at position 3 gives 4 + 3 + 2 = 9 >=
                // 8, so page 2 is requested. Starting at position 1 gives 7 < 8, so nothing loads
                // yet.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // load the next page when the end of the list is close
                if (moreDataAvailable) {
                    if ((visibleItemCount + firstVisibleItemPosition + 2) >= totalItemCount) {
                        if (!isRequestPending) {
                            // The field is raised before the request so the next trigger asks for
                            // the following page; the error handler lowers it back on failure.
                            pageNumber++;
                            progressBarBottom.setVisibility(View.VISIBLE);
                            getMoreData(pageNumber);
                        } else {
                            Log.e(TAG, "onScrolled: waiting for pending request to complete");
                        }
                    }
                }
            }
        });
        // The top spinner covers the first load. parseDesignData, setUpRecyclerView or the
        // getJsonData error handler hides it.
        progressBar.setVisibility(View.VISIBLE);
        feedRefresh();
    }

    /**
     * Resets paging before getData, so getJsonData is only ever reached with pageNumber 1. The
     * cache therefore always holds a first-page response.
     */
    private void feedRefresh() {
        Log.d(TAG, "feedRefresh: called");
        moreDataAvailable = true;
        pageNumber = 1;
        getData();
    }

    /**
     * Clears the list first, so cached items do not stack on top of earlier ones. A cached copy is
     * parsed for an immediate display, and the network fetch always follows.
     */
    private void getData() {
        Log.d(TAG, "getData: called");
        logoItemDataArrayList.clear();
        // An empty string stands for no cached response, the same default used in getJsonData.
        String designData = SharedPref.getSharedPref(mContext).getString(designType, "");
        if (!designData.isEmpty()) {
//            SharedPref data available setup recycler view
            Log.e(TAG, "getData: shared pref data available");
            parseDesignData(designData);
            getJsonData();
        } else {
//            SharedPref data not available call API to get design data
            Log.e(TAG, "getData: shared pref data not available");
            getJsonData();
        }
    }

    /**
     * Fetches the current page and keeps the raw response under the designType key for the next
     * getData call.
     */
    public void getJsonData() {
        String url = Api.designListApi(pageNumber, limit, designType);
        Log.d(TAG, "getJsonData: called url= " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                String sharedPrefData = SharedPref.getSharedPref(mContext).getString(designType, "");
                // An identical response is skipped because getData already parsed the same cached
                // text into the list.
                if (!response.equals(sharedPrefData)) {
//                    feed data not equals sharedpref data
                    SharedPref.getSharedPrefEditor(mContext).putString(designType, response).apply();
                    Log.e(TAG, "onResponse: get json data feed data not equals stored data");
                    // Cleared again because the cached parse in getData may already have filled
                    // the list; without this the first page would appear twice.
                    logoItemDataArrayList.clear();
                    parseDesignData(response);
                } else {
                    Log.e(TAG, "onResponse: response data same as shared pref data");
                }
            }
        }, new Response.ErrorListener() {
            // Only the top spinner is hidden. Any items parsed from the cache stay on screen.
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error occurred while fetching data" + error.getMessage());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, "Error occurred " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Tagged so that cancelAll(this) in parseDesignData can drop page requests still in the
        // queue.
        stringRequest.setTag(this);
        MySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    /**
     * Appends the items from one response to logoItemDataArrayList, updates the paging flags, and
     * then either builds the adapter or notifies it. Any missing required key throws JSONException
     * into the catch below.
     */
    private void parseDesignData(String response) {
        Log.d(TAG, "parseLogoData: called");
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing totalRemaining key throws before any item is read. A value of 0 marks the
            // last page and drops queued next-page requests tagged with this fragment.
            totalDataRemaining = jsonObject.getInt("totalRemaining");
            if (totalDataRemaining == 0) {
                moreDataAvailable = false;
                MySingleton.getInstance(mContext).getRequestQueue().cancelAll(this);
                Log.e(TAG, "parseDesignData: no more data available cancelling all requests");
            }
            if (jsonObject.has("result")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                    // This local designType hides the field inside the loop, so each item takes
                    // its own designType from JSON while the field used at the adapter stays
                    // unchanged.
                    String id, demoLink, fileType, businessType, attraction, description, designType;
                    String postPrice, thumbnailSourceLink;
                    String[] tags, dataRequired;
                    LogoItemData logoItemData;
                    id = itemJsonObject.getString("_id");
                    demoLink = itemJsonObject.getString("designSourceLink");
                    postPrice = itemJsonObject.getString("pricing");
                    businessType = itemJsonObject.getString("businessType");
                    JSONArray tagsArray = itemJsonObject.getJSONArray("tags");
                    // Keeps at most the first two tags. For example, ["a","b","c"] gives
                    // {"a","b"}, and ["a"] gives {"a", null}.
                    tags = new String[2];
                    if (tagsArray.length() > 0) {
                        for (int j = 0; j < tagsArray.length(); j++) {
                            if (j < 2) {
                                tags[j] = tagsArray.getString(j);
                            }
                        }
                    }
                    dataRequired = null;
                    // dataReq is optional: a missing or non-array value is caught here, and an
                    // empty array also leaves dataRequired null.
                    try {
                        JSONArray dataReqArray = itemJsonObject.getJSONArray("dataReq");
                        if (dataReqArray.length() > 0) {
                            dataRequired = new String[dataReqArray.length()];
                            for (int k = 0; k < dataReqArray.length(); k++) {
                                dataRequired[k] = dataReqArray.getString(k);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "parseDesignData: data required is null");
                    }
                    // Only the first attraction is kept, and an empty array gives "".
                    JSONArray attractionArray = itemJsonObject.getJSONArray("attraction");
                    if (attractionArray.length() > 0)
                        attraction = attractionArray.getString(0);
                    else
                        attraction = "";
                    designType = itemJsonObject.getString("designType");
                    fileType = itemJsonObject.getString("fileType");
                    description = itemJsonObject.getString("description");

                    // Only video, audio and pdf items read thumbnailSourceLink and use the
                    // eleven-argument constructor. Any other file type, images included, uses the
                    // ten-argument form.
                    if (fileType.equals("video") || fileType.equals("audio") || fileType.equals("pdf")) {
                        thumbnailSourceLink = itemJsonObject.getString("thumbnailSourceLink");
                        logoItemData = new LogoItemData(id, postPrice, demoLink, description, businessType,
                                attraction, fileType, designType, tags, dataRequired, thumbnailSourceLink);
                    } else {
                        logoItemData = new LogoItemData(id, postPrice, demoLink, description, businessType,
                                attraction, fileType, designType, tags, dataRequired);
                    }
                    logoItemDataArrayList.add(logoItemData);
                }
            } else {
                // A response with no result array is treated as the end of the data, the same as
                // zero remaining.
                moreDataAvailable = false;
                MySingleton.getInstance(mContext).getRequestQueue().cancelAll(this);
                Log.e(TAG, "parseDesignData: no more data available cancelling all requests");
                progressBarBottom.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            // The adapter is built once per view. Later parses only notify it.
            if (logoListRecyclerView.getAdapter() == null) {
                setUpRecyclerView();
            } else {
                logoListAdapter.notifyDataSetChanged();
            }
            // Both spinners are hidden whichever of the two adapter paths ran.
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
        } catch (JSONException e) {
            Log.e(TAG, "onResponse: JSON exception occurred while parsing data from API " + e.getMessage());
            Toast.makeText(mContext, "Error parsing data", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The pageNumber parameter hides the field here, which is why the error handler names the
     * field through OrderPaidLogoFragment.this.
     */
    private void getMoreData(int pageNumber) {
        Log.e(TAG, "getMoreData: get more logo data called page= " + pageNumber);
        String url = Api.designListApi(pageNumber, limit, designType);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: get more data called" + response);
                // Cleared before parsing, so a scroll triggered by the newly added items can queue
                // the next page.
                isRequestPending = false;
                parseDesignData(response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error occurred while fetching data" + error.getMessage());
                Toast.makeText(
                        mContext, "Error occurred " + error.getMessage(), Toast.LENGTH_SHORT).show();
                // Cleared on failure too, so a later scroll can retry the same page.
                isRequestPending = false;
                // Undoes the increment made in onScrolled, so the retry asks for the same page.
                OrderPaidLogoFragment.this.pageNumber--;
                progressBarBottom.setVisibility(View.GONE);
            }
        });
        stringRequest.setTag(this);
        // Once moreDataAvailable is false the built request is dropped unsent, and
        // isRequestPending is left as it was.
        if (moreDataAvailable) {
            MySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
            isRequestPending = true;
        }
    }

    /**
     * Called only while the RecyclerView has no adapter. Switches between the coming-soon layout
     * and the list depending on whether any items were parsed.
     */
    private void setUpRecyclerView() {
        Log.d(TAG, "setUpRecyclerView: called");
        progressBar.setVisibility(View.GONE);
        progressBarBottom.setVisibility(View.GONE);
        // An empty first result shows the coming-soon layout and leaves the list without an
        // adapter, so the next successful parse comes back here.
        if (logoItemDataArrayList.isEmpty()) {
            comingSoonLayout.setVisibility(View.VISIBLE);
            logoListRecyclerView.setVisibility(View.GONE);
        } else {
            logoListRecyclerView.setVisibility(View.VISIBLE);
            comingSoonLayout.setVisibility(View.GONE);
            // Receives the field designType, the code for this fragment's service, together with
            // the shared list that later parses fill in.
            logoListAdapter = new LogoListAdapter(mContext, logoItemDataArrayList, designType);
            logoListRecyclerView.setHasFixedSize(true);
            logoListRecyclerView.setAdapter(logoListAdapter);
        }
    }

    /**
     * Stores the host context for view setup, SharedPref access, Volley requests and toasts. Every
     * later callback depends on it being set here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: called");
        mContext = context;
    }

    /**
     * These three overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

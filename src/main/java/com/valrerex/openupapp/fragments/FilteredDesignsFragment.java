/*
 * Shows a paged list of designs that match one filter passed in as arguments. The designs come
 * from Api.filteredDesignListApi through the Volley singleton and are parsed into LogoItemData
 * rows. onViewCreated wires the views and loads page 1 through getJsonData; scrolling near the end
 * bumps pageNumber and calls getMoreData, and swipe-to-refresh resets paging through feedRefresh.
 * Both paths hand the response to parseDesignData, which appends rows and calls setUpRecyclerView,
 * or ends paging when "result" is missing. The shared flags moreDataAvailable and isLoading stop
 * the scroll listener from queuing a second later-page request while one is pending.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.LogoListAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.LogoItemData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredDesignsFragment extends Fragment {

    private RecyclerView logoListRecyclerView;
    LinearLayoutManager layoutManager;    // linear layout manager for recycler view
    private static final String TAG = "FilteredDesignsFragment";
    private ArrayList<LogoItemData> logoItemDataArrayList;
    private LogoListAdapter logoListAdapter;
    ProgressBar progressBar;
    ProgressBar progressBarBottom;  // shows progress bar when more data is loading
    /**
     * Set in onAttach and used for the layout manager, the Volley singleton, toasts and the
     * player, so it is null before the fragment is attached.
     */
    Context context;
    LinearLayout comingSoonLayout;  // shows text coming soon when no data is available

    /**
     * Advanced by the scroll listener before each later-page request, stepped back by
     * getMoreData's error callback, and reset to 1 by feedRefresh.
     */
    int pageNumber = 1;   // starting page for pagination
    int limit = 5;     // total data fetched per page

    /**
     * This instance's own filter, set by its onCreate from the arguments; an instance created
     * without arguments has none.
     */
    private String filterKey, designType, filterValue;  // filter items

    /**
     * Cleared only by a response without "result" and set again only by feedRefresh; while it is
     * false the scroll listener requests nothing.
     */
    boolean moreDataAvailable = true;  // more data is available on server, default= true
    /**
     * Set after getMoreData queues a request and cleared by parseDesignData or by the error
     * callback; getJsonData neither sets nor checks it.
     */
    boolean isLoading = false;  // a later page is being fetched

    SimpleExoPlayer player;

    public FilteredDesignsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The array is read by position: 0 is the design type, 1 the filter key and 2 the filter
        // value, so an array with fewer than three entries throws ArrayIndexOutOfBoundsException.
        // Without the array, all three fields stay null and are passed to the URL builder as null.
        if (getArguments() != null && getArguments().getStringArray("filters") != null) {
            designType = getArguments().getStringArray("filters")[0];
            filterKey = getArguments().getStringArray("filters")[1];
            filterValue = getArguments().getStringArray("filters")[2];

            Log.d(TAG, "onCreate: arguments= designType= " + designType + " filterKey= " + filterKey + " filterValue= " + filterValue);

        } else {
            Log.e(TAG, "onCreate: null arguments received");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filtered_designs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.order_paid_logos_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: swipe to refresh called");

                feedRefresh();

                // The spinner is hidden after a fixed 1000 ms, whether or not the refresh request
                // has answered.
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
            }
        });

        logoItemDataArrayList = new ArrayList<>();

        logoListRecyclerView = view.findViewById(R.id.logo_list_recycler_view);

        // The scroll listener below reads this same layoutManager instance, so the two must stay
        // paired.
        layoutManager = new LinearLayoutManager(context);
        logoListRecyclerView.setLayoutManager(layoutManager);

        // progress bar initialization
        progressBar = view.findViewById(R.id.progress_bar);
        progressBarBottom = view.findViewById(R.id.progress_bar_bottom);

        // initialize coming soon txt view layout
        comingSoonLayout = view.findViewById(R.id.coming_soon_layout);


        // on scroll (pagination) for main recycler view  on scroll listener
        logoListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();


                if (moreDataAvailable && !isLoading) {
                    // Loads the next page once the last visible row is within two of the end.
                    // Example: with 5 items and rows 0 to 2 visible, 3 + 0 + 2 = 5 >= 5, so page 2
                    // is requested.
                    if ((visibleItemCount + pastVisibleItems + 2) >= totalItemCount) {
                        pageNumber++;     // increase page by one
                        progressBarBottom.setVisibility(View.VISIBLE);
                        getMoreData(pageNumber);
                    }
                }
            }
        });


        // video player
        releasePlayer();
        initializePlayer();

        progressBar.setVisibility(View.VISIBLE);
        getJsonData();
    }

    private void feedRefresh() {

        Log.d(TAG, "feedRefresh: called");

        // Reopens paging in case an earlier response ended it; isLoading is left as it is.
        moreDataAvailable = true;
        pageNumber = 1;

        getJsonData();

    }

    /**
     * Requests the page held in pageNumber, which is 1 at first load and after feedRefresh. No
     * retry policy is set on this request, unlike getMoreData's.
     */
    public void getJsonData() {
        Log.d(TAG, "getJsonData: called");

        final String url = Api.filteredDesignListApi(pageNumber, limit, designType, filterKey, filterValue);
        // Only these first-page requests carry this fragment as their tag, for cancelAll in
        // parseDesignData; getMoreData requests are untagged.

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: " + response);

                // clear arraylist
                logoItemDataArrayList.clear();

                // The list is cleared only when a response arrives, so a refresh replaces the rows
                // instead of appending to them, and a failed refresh keeps the old rows.
                parseDesignData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error occurred while fetching data" + error.getMessage());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Error occurred " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setTag(this);

        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Adds one LogoItemData per "result" entry, then refreshes the list. Each listed field is
     * required: a missing one throws JSONException, and rows added before it stay with no refresh.
     * A response without "result" ends paging; an empty "result" array goes through
     * setUpRecyclerView and does not end it.
     */
    private void parseDesignData(String response) {
        Log.d(TAG, "parseLogoData: called ");
        // Cleared before parsing, so even a failed parse lets the scroll listener request again.
        isLoading = false;

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("result")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject designObject = jsonArray.getJSONObject(i);

                    String id = designObject.getString("_id");
                    String imageLink = designObject.getString("designSourceLink");
                    String pricing = designObject.getString("pricing");
                    String businessType = designObject.getString("businessType");

                    // tags array
                    JSONArray tagsArray = designObject.getJSONArray("tags");
                    // Keeps at most the first two tags, and unfilled slots stay null. Example:
                    // ["a","b","c"] gives {"a","b"}, and ["a"] gives {"a", null}.
                    String[] tags = new String[2];
                    if (tagsArray.length() > 0) {
                        for (int j = 0; j < tagsArray.length(); j++) {
                            if (j < 2) {
                                tags[j] = tagsArray.getString(j);
                            }
                        }
                    }

                    // dataReq array to string array
                    JSONArray dataReqArray = designObject.getJSONArray("dataReq");
                    // Sized to the JSON array so that every entry is copied; an empty array gives
                    // a zero-length array.
                    String[] dataReqs = new String[dataReqArray.length()];
                    if (dataReqArray.length() > 0) {
                        for (int j = 0; j < dataReqArray.length(); j++) {
                            dataReqs[j] = dataReqArray.getString(j);
                        }
                    }

                    // attraction array to String class
                    JSONArray attractionArray = designObject.getJSONArray("attraction");
                    // Only the first attraction is kept; an empty array leaves the empty string.
                    String attraction = "";
                    if (attractionArray.length() > 0) {
                        attraction = attractionArray.getString(0);
                    }

                    // This local shadows the designType field. The adapter at setUpRecyclerView
                    // receives the field's filter value, not this per-item one.
                    String designType = designObject.getString("designType");
                    String fileType = designObject.getString("fileType");
                    String description = designObject.getString("description");


                    LogoItemData logoItemData = new LogoItemData(id, pricing, imageLink, description, businessType, attraction,
                            fileType, designType, tags, dataReqs);

                    Log.d(TAG, "onResponse: loop items " + logoItemData.toString());

                    logoItemDataArrayList.add(logoItemData);

                }

                setUpRecyclerView();

            } else {
                // The coming-soon layout appears only when no earlier page produced rows; once
                // rows exist, the end of data leaves the list as it is.
                if (logoItemDataArrayList.isEmpty()) {
                    comingSoonLayout.setVisibility(View.VISIBLE);
                    logoListRecyclerView.setVisibility(View.GONE);
                }

                Log.e(TAG, "onResponse: no more data available");

                // No more data available
                moreDataAvailable = false;
                // Both bars are hidden here because this branch skips setUpRecyclerView, which
                // hides them in the other branch.
                progressBarBottom.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // stop all requests because no more data is available
                MySingleton.getInstance(context).getRequestQueue().cancelAll(this);
            }

        } catch (JSONException e) {
            // Rows parsed before the failure remain in the list without an adapter refresh.
            Log.e(TAG, "onResponse: JSON exception occurred while parsing data from API " + e.getMessage());

            Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }

    }

    /**
     * The parameter shadows the field. The URL is built from the parameter, which the scroll
     * listener passes right after incrementing the field.
     */
    private void getMoreData(int pageNumber) {

        Log.d(TAG, "getMoreData: get more logo data called");
        final String url = Api.filteredDesignListApi(pageNumber, limit, designType, filterKey, filterValue);

        // if no more data available then stop requesting data
        if (moreDataAvailable) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d(TAG, "onResponse: get more data called" + response);

                    parseDesignData(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: volley error occurred while fetching data" + error.getMessage());
                    isLoading = false;
                    // Rolls the field back to the page before the failed one, so the next
                    // qualifying scroll asks for the same page again. For example, a failed page 3
                    // leaves pageNumber at 2.
                    FilteredDesignsFragment.this.pageNumber = pageNumber - 1;
                    progressBarBottom.setVisibility(View.GONE);
                    Toast.makeText(context, "Error occurred " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            // Uses a 5 s initial timeout and up to 5 retries, with the timeout growing by Volley's
            // default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
            // Holds the scroll listener off until this request's response or error callback clears
            // the flag.
            isLoading = true;
        }
    }

    /**
     * Hides both progress bars, then shows the coming-soon layout for an empty list or the rows
     * otherwise. An adapter that already has items is only notified, so the scroll position is
     * kept; otherwise a new adapter is built and attached.
     */
    private void setUpRecyclerView() {
        Log.d(TAG, "setUpRecyclerView: called");

        progressBar.setVisibility(View.GONE);
        progressBarBottom.setVisibility(View.GONE);

        if (logoItemDataArrayList.isEmpty()) {
            comingSoonLayout.setVisibility(View.VISIBLE);
            logoListRecyclerView.setVisibility(View.GONE);
        } else {

            if (logoListAdapter != null && logoListAdapter.getItemCount() != 0) {
                logoListAdapter.notifyDataSetChanged();
            } else {

                // if recycler view was hidden then show it as we have data now
                logoListRecyclerView.setVisibility(View.VISIBLE);
                comingSoonLayout.setVisibility(View.GONE);

                logoListAdapter = new LogoListAdapter(context, logoItemDataArrayList, designType);

                logoListRecyclerView.setHasFixedSize(true);
                logoListRecyclerView.setAdapter(logoListAdapter);
            }

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Builds the player with the default track selector and load control. It needs context, so it
     * can run only after onAttach.
     */
    private void initializePlayer() {
        player= ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector(), new DefaultLoadControl()   );
    }

    /**
     * Nulling the field after release makes any repeated call do nothing; this method is called
     * from both onViewCreated and onStop.
     */
    private void releasePlayer() {
        if (player != null)
        {
            Log.e(TAG, "releasePlayer: inner " );
            player.stop();
            player.release();
            player= null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released on every stop; onStart does not rebuild it, and only
        // onViewCreated does.
        releasePlayer();
    }
}

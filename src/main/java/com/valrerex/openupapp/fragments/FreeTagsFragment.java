/*
 * Shows a paged list of free, active explore tags fetched from the server with Volley, and marks
 * the ones the user has not seen yet. onViewCreated resets the paging state, sets up infinite
 * scroll and swipe-to-refresh, loads the persisted tag sets and requests page 1. Every response
 * goes through parseResponseData, which appends items, records new tag names and builds the
 * adapter on the first data or notifies it after that. The stored and seen sets are static, so all
 * instances and the static seenTag share them, and they are written to shared preferences in
 * onStop. The fields isLoading, page and moreDataAvailable limit scrolling to one next-page
 * request at a time and stop further requests once a response has no result array.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.adapters.FreeTagsRecyclerAdapter;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.FreeTagsItem;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// fragment listing the free explore tags
public class FreeTagsFragment extends Fragment {

    private static final String TAG = "FreeTagsFragment";


    /**
     * Set in onAttach and used for shared preferences, toasts, the layout manager, the adapter and
     * the request queue singleton.
     */
    Context context;
    /**
     * Names of every tag received so far. It is static so seenTag can compare it with the seen set
     * without an instance, and onViewCreated replaces it with a copy loaded from shared
     * preferences.
     */
    static HashSet<String> storedTagsSet = new HashSet<>();
    /**
     * Names of tags the user has seen. Any tag whose name is missing here is built with its new
     * flag set to true.
     */
    static HashSet<String> seenTagsSet = new HashSet<>();

    RecyclerView freeTagsRecyclerView;
    ArrayList<FreeTagsItem> freeTagsItemArrayList;
    FreeTagsRecyclerAdapter freeTagsRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * page is the last page requested by scrolling, and limit is the page size sent with every
     * request.
     */
    int page = 1, limit = 10;
    /**
     * Cleared when a response has no result key, which stops scroll loading until feedRefresh sets
     * it again.
     */
    boolean moreDataAvailable = true;
    ProgressBar progressBar, progressBarBottom;
    /**
     * True from queuing a next-page request until its response is parsed or fails, so further
     * scrolling does not queue duplicates.
     */
    boolean isLoading = false;

    public static final String STORED_TAGS_KEY = "STORED_FREE_TAGS_KEY";
    public static final String SEEN_TAGS_KEY = "SEEN_FREE_TAGS_KEY";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        return inflater.inflate(R.layout.fragment_free_tags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated: called");

        freeTagsRecyclerView = view.findViewById(R.id.free_tags_recycler_view);
        progressBar = view.findViewById(R.id.free_tags_progress_bar);
        progressBarBottom = view.findViewById(R.id.free_tags_progress_bar_bottom);
        linearLayoutManager = new LinearLayoutManager(context);
        freeTagsItemArrayList = new ArrayList<>();
        // Setting the adapter to null makes the first parsed response build a fresh adapter for
        // this view.
        freeTagsRecyclerAdapter = null;
        page = 1;
        moreDataAvailable = true;

        //set progressbar of center to visible
        progressBar.setVisibility(View.VISIBLE);


        //add onScrollListener to reach bottom of recycler view
        freeTagsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                if (moreDataAvailable) {
                    // Loads more when the last visible row is within two rows of the end. For
                    // example, with the first visible row at 5, 4 rows visible and 10 items in
                    // total, 5 + 4 + 2 = 11 >= 10, so the next page is requested.
                    if ((firstVisibleItemPosition + visibleItemCount + 2) >= totalItemCount) {
                        if (!isLoading) {

                                // The page is advanced before the request is sent. The error
                                // handler in getMoreTags steps it back, so the next scroll retries
                                // the same page.
                                page++;
                                progressBarBottom.setVisibility(View.VISIBLE);
                                getMoreTags(page);

                        } else {
                            Log.e(TAG, "onScrolled: request in progress");
                        }
                    }
                }




            }
        });

        //set up swipe to refresh
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.free_tags_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: swipe to refresh called");

                feedRefresh();
                // The refresh spinner is cleared after a fixed 2000 ms, whether or not the request
                // has answered.
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 2000);

            }
        });


        //load free tags set from shared prefs
        storedTagsSet = new HashSet<>(SharedPref.getSharedPref(context).getStringSet(STORED_TAGS_KEY, new HashSet<>()));
        Log.d(TAG, "onViewCreated: stored tags= " + storedTagsSet);
        // Both sets are copied into new HashSets so that later adds do not change the set
        // instances returned by SharedPreferences.
        seenTagsSet = new HashSet<>(SharedPref.getSharedPref(context).getStringSet(SEEN_TAGS_KEY, new HashSet<>()));
        Log.d(TAG, "onViewCreated: seen tags= " + seenTagsSet);

        //get free tags data
        getFreeTags();

    }

    /**
     * Records a tag as seen and calls HomeActivity.hideExploreBadge once the seen count equals the
     * stored count. The check compares sizes, not contents: with stored {a, b} and seen {a},
     * seenTag("b") makes both sizes 2.
     */
    public static void seenTag(String tagName) {
        seenTagsSet.add(tagName);
        if (storedTagsSet.size() == seenTagsSet.size()) {
            HomeActivity.hideExploreBadge();
        }
    }

    private void filterResults(String query) {
        Log.d(TAG, "filterResults: called");
        ArrayList<FreeTagsItem> filteredTagsList = new ArrayList<>();

        for (FreeTagsItem tagsItem : freeTagsItemArrayList) {
            // A case-insensitive substring match against the display name, name or description,
            // with the query trimmed. An empty query keeps every item.
            if (tagsItem.getTagDisplayName().toLowerCase().contains(query.toLowerCase().trim()) || tagsItem.getTagName().toLowerCase().contains(query.toLowerCase().trim()) || tagsItem.getTagDescription().toLowerCase().contains(query.toLowerCase().trim())) {
                filteredTagsList.add(tagsItem);
            }
        }

        if (freeTagsRecyclerAdapter != null) {
            freeTagsRecyclerAdapter.filterResults(filteredTagsList);
        }
    }

    /**
     * Resets paging so scrolling can load again from page 2 after the new first page arrives.
     */
    private void feedRefresh() {
        Log.d(TAG, "feedRefresh: called");
        //reset more data available bool
        moreDataAvailable = true;
        page = 1;

        getFreeTags();
    }

    //get first page of free tags data from server
    private void getFreeTags() {
        // Always requests page 1 regardless of the page field, so the same method serves both the
        // initial load and refresh. Its response clears the list before parsing.
        String url = "https://staging.api.example/v1/exploretags/read?token=" + Constants.TOKEN + "&active=true&paid=false&page="+1+"&limit=" + limit;
        Log.d(TAG, "getFreeTags: called page= "+1+" limit= "+limit);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //clear existing list data
                freeTagsItemArrayList.clear();
                //parse response data
                parseResponseData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: Volley error while getting data " + error.getMessage());
                Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });

        // Tagging the request with this fragment lets parseResponseData cancel all of its pending
        // requests with cancelAll(this).
        stringRequest.setTag(this);
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Does nothing but log when moreDataAvailable is false. Otherwise it queues a request for the
     * given page and marks loading. Its success path appends items without clearing the list.
     */
    private void getMoreTags(int page) {
        if (moreDataAvailable) {
            String url = "https://staging.api.example/v1/exploretags/read?token=" + Constants.TOKEN + "&active=true&paid=false&page="+page+"&limit=" + limit;
            Log.d(TAG, "getMoreTags: called page= "+page);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    parseResponseData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, loading is released and the page counter is rolled back so that
                    // a later scroll retries the same page.
                    isLoading = false;
                    FreeTagsFragment.this.page--;
                    Log.e(TAG, "onErrorResponse: Volley error while getting data " + error.getMessage());
                    Toast.makeText(context, "Error fetching more data", Toast.LENGTH_SHORT).show();
                    progressBarBottom.setVisibility(View.GONE);
                }
            });

            stringRequest.setTag(this);
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
            isLoading = true;
        } else {
            Log.e(TAG, "getMoreTags: No more data available hence request not sent");
        }

    }

    //parse free tags data and populate free tags array list
    private void parseResponseData(String response) {
        // Cleared here so the next scroll can load again, even if parsing fails.
        isLoading = false;
        Log.d(TAG, "parseResponseData: response= " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response without a result key is treated as the end of the data.
            if (jsonObject.has("result")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tagObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a field is missing. The catch block then
                    // ends parsing for the rest of the response, and the adapter update below is
                    // skipped.
                    String tagId = tagObject.getString("_id");
                    String tagName = tagObject.getString("tagName");
                    String tagDisplayName = tagObject.getString("tagDisplayName");
                    String tagDescription = tagObject.getString("tagdesc");
                    String tagImageSourceLink = tagObject.getString("tagImageSourceLink");

                    //create a freetags item object and add to array list
                    FreeTagsItem freeTagsItem = new FreeTagsItem(tagId, tagName, tagDisplayName, tagDescription, tagImageSourceLink, !seenTagsSet.contains(tagName));


                    //add tag name to stored tag item set
                    if (!storedTagsSet.contains(tagName)) {
                        // A name not stored before counts as new and calls
                        // HomeActivity.showExploreBadge. Names already stored do not trigger it
                        // again.
                        storedTagsSet.add(tagName);
                        HomeActivity.showExploreBadge();
                    }
                    Log.d(TAG, "parseResponseData: free tag loop item added " + freeTagsItem.toString());
                    freeTagsItemArrayList.add(freeTagsItem);


                }


                //setup recycler view if adapter is un initialised
                if (freeTagsRecyclerAdapter == null) {
                    // The first successful response builds the adapter, and later ones only
                    // refresh it, because the adapter holds the same list.
                    setUpRecyclerView();
                } else {
                    freeTagsRecyclerAdapter.notifyDataSetChanged();
                }


            } else {
                Log.e(TAG, "parseResponseData: no more data available, cancelling all pending requests");
                moreDataAvailable = false;
                progressBarBottom.setVisibility(View.GONE);
                // Drops every queued request tagged with this fragment, so no stale page lands
                // after the end is reached.
                MySingleton.getInstance(context).getRequestQueue().cancelAll(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parseResponseData: JSON Exception occurred while parsing data " + e.getMessage());
            Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
        }
    }


    //setup recycler view to populate free tags data
    private void setUpRecyclerView() {
        progressBar.setVisibility(View.GONE);
        progressBarBottom.setVisibility(View.GONE);
        // The adapter receives the fragment's own list, so later clears and appends show once
        // notifyDataSetChanged runs.
        freeTagsRecyclerAdapter = new FreeTagsRecyclerAdapter(context, freeTagsItemArrayList);
        freeTagsRecyclerView.setHasFixedSize(true);
        freeTagsRecyclerView.setLayoutManager(linearLayoutManager);
        freeTagsRecyclerView.setAdapter(freeTagsRecyclerAdapter);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: called");
        // Stored before onCreateView, so every use in onViewCreated and in later callbacks has a
        // context.
        this.context = context;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: called");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: called");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: called");
    }

    /**
     * Persists both tag sets each time the fragment stops. apply writes asynchronously, so the
     * seen and stored state survive until the next onViewCreated loads them.
     */
    @Override
    public void onStop() {
        super.onStop();
        //save data to shared prefs
        SharedPref.getSharedPrefEditor(context).putStringSet(STORED_TAGS_KEY, storedTagsSet).apply();
        SharedPref.getSharedPrefEditor(context).putStringSet(SEEN_TAGS_KEY, seenTagsSet).apply();
        Log.d(TAG, "onStop: called storedtags and seentags= "+storedTagsSet+" "+seenTagsSet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: called");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: called");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: called");

    }
}

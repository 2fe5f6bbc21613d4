/*
 * Shows a paged list of paid tags fetched with Volley, parsed from JSON into PaidTagsItem rows in
 * a RecyclerView. It also tracks which tag names have been stored and which seen, to show or hide
 * a badge in HomeActivity. onViewCreated loads both name sets from shared preferences, requests
 * the first page, and wires infinite scroll, pull-to-refresh and two buttons that open
 * ServicesActivity. Every successful response goes through parseResponseData, which appends items,
 * records new tag names, and either creates the adapter or notifies it. The page, isLoading and
 * moreDataAvailable fields gate scroll-triggered requests, and onStop writes both sets back to
 * preferences.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.adapters.PaidTagsRecyclerAdapter;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.PaidTagsItem;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaidTagsFragment extends Fragment {

    private static final String TAG = "PaidTagsFragment";
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onViewCreated, so every use
     * below sees the host; the button listeners also cast it to Activity.
     */
    Context context;
    Button myTagsButton,suggestTagsButton;
    RecyclerView paidTagsRecyclerView;
    PaidTagsRecyclerAdapter paidTagsRecyclerAdapter;
   /**
    * Preference keys for the two name sets: read in onViewCreated and written in onStop.
    */
   public static final String STORED_TAGS_KEY = "STORED_PAID_TAGS_KEY";
   public static final String SEEN_TAGS_KEY = "SEEN_PAID_TAGS_KEY";
    /**
     * Static so the static seenTag can reach them; onViewCreated replaces both with copies of the
     * sets read from preferences, and onStop writes them back.
     */
    static  HashSet<String> storedTagsSet=new HashSet<>();
    static HashSet<String> seenTagsSet = new HashSet<>();

    /**
     * Handed to the adapter in setUpRecyclerView; getPaidTags clears it on success and
     * parseResponseData appends to it.
     */
    ArrayList<PaidTagsItem> paidTagsItemArrayList;
    LinearLayoutManager linearLayoutManager;
    ProgressBar progressBar,progressBarBottom;

    /**
     * page is the last page requested, limit the items per page; moreDataAvailable turns false
     * once a response lacks "result", and isLoading is true from enqueue until a callback runs.
     */
    int page = 1;
    int limit = 10;
    boolean moreDataAvailable = true, isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_paid_tags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");

        paidTagsRecyclerView = view.findViewById(R.id.paid_tags_recycler_view);
        progressBar = view.findViewById(R.id.paid_tags_progress_bar);
        myTagsButton=view.findViewById(R.id.button_my_tags);
        suggestTagsButton=view.findViewById(R.id.button_suggest_tags);
        progressBarBottom = view.findViewById(R.id.paid_tags_progress_bar_bottom);

        // The scroll listener reads this manager's counts, but they reflect the list only after
        // setUpRecyclerView attaches it on the first successful response.
        linearLayoutManager = new LinearLayoutManager(context);
        paidTagsItemArrayList = new ArrayList<>();
        // Paging restarts from the first page each time a view is created, because these fields
        // live on the fragment instance and outlast its view.
        page = 1;
        moreDataAvailable = true;

        // Hidden again by setUpRecyclerView on the first successful parse, or by the error
        // listener.
        progressBar.setVisibility(View.VISIBLE);
        getPaidTags();

        paidTagsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // load the next page once the list is scrolled close to its end
                if (moreDataAvailable) {
                    // Fires when the list is within two items of its end; for example, 5 visible
                    // rows starting at position 4 of 10 gives 5 + 4 + 2 = 11 >= 10, so the next
                    // page loads.
                    if (visibleItemCount + pastVisibleItems + 2 >= totalItemCount) {

                        if (!isLoading) {
                            // Incremented before the request; getMoreTags' error listener
                            // decrements it so a failed page is asked for again on the next
                            // scroll.
                            page++;
                            progressBarBottom.setVisibility(View.VISIBLE);
                            getMoreTags(page);
                        } else {
                            // While a request is in flight, page is not advanced, so fast
                            // scrolling cannot skip pages.
                            Log.e(TAG, "onScrolled: requst in progress page= " + page);
                        }
                    }
                }
            }
        });


        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.paid_tags_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: swipe to refresh called");

                feedRefresh();
                // The spinner is dismissed after a fixed 2000 ms, whether or not the refresh
                // request has finished.
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 2000);
            }
        });

         // The copy lets parseResponseData and seenTag add to the set without modifying the
         // instance returned by SharedPreferences, which must not be changed.
         storedTagsSet = new HashSet<>(SharedPref.getSharedPref(context)
                .getStringSet(STORED_TAGS_KEY, new HashSet<>()));
        Log.d(TAG, "onViewCreated: stored tags= "+storedTagsSet);

        seenTagsSet= new HashSet<>(SharedPref.getSharedPref(context)
                .getStringSet(SEEN_TAGS_KEY, new HashSet<>()));
        Log.d(TAG, "onViewCreated: seen tags= "+seenTagsSet);

        myTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ServicesActivity.class);
                // The two buttons differ only in the SERVICES extra value passed to
                // ServicesActivity.
                intent.putExtra("SERVICES","MY_TAGS");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });

        suggestTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES","SUGGEST_TAGS");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });

    }

    /**
     * Resets paging and reloads the first page; getPaidTags clears the list only when the response
     * arrives, so the list is replaced rather than appended to.
     */
    private void feedRefresh() {
        Log.d(TAG, "feedRefresh: called");
        moreDataAvailable = true;
        page = 1;
        getPaidTags();
    }

    /**
     * Keeps items whose display name, name or description contains the trimmed query, ignoring
     * case; an empty query keeps every item. The adapter receives the result only if it has
     * already been created.
     */
    private void filterResults(String text) {
        Log.d(TAG, "filterResults: called");
        ArrayList<PaidTagsItem> filteredList = new ArrayList<>();

        for (PaidTagsItem item : paidTagsItemArrayList) {
            if (item.getTagDisplayName().toLowerCase().contains(text.toLowerCase().trim()) ||
                    item.getTagName().toLowerCase().contains(text.toLowerCase().trim()) ||
                    item.getTagDescription().toLowerCase().contains(text.toLowerCase().trim())) {

                filteredList.add(item);
            }
        }

        if(paidTagsRecyclerAdapter!=null)
            paidTagsRecyclerAdapter.filterResults(filteredList);
    }

    /**
     * Marks a tag name as seen and hides the badge once the seen set has as many names as the
     * stored set. For example, with stored {a, b} and seen {a}, seenTag("b") makes both sizes 2
     * and hides it. The check compares sizes only, and seeing the same name twice leaves the size
     * unchanged.
     */
    public static void seenTag(String tagName)
    {
        seenTagsSet.add(tagName);
        if(storedTagsSet.size()==seenTagsSet.size())
            HomeActivity.hideExploreBadge();

    }

    private void getPaidTags() {
        // Always asks for page 1 regardless of the page field; callers reset page to 1 beforehand.
        String url = "https://api.example/v1/exploretags/read?token=" + Constants.TOKEN + "&active=true&paid=true&page=" + 1 + "&limit=" + limit;
        Log.d(TAG, "getPaidTags: called page= 1 limit= " + limit);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing inside the callback keeps the old rows in the list until the new data
                // has arrived.
                paidTagsItemArrayList.clear();
                isLoading = false;
                parseResponseData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                Log.e(TAG, "onErrorResponse: Volley error while getting data " + error.getMessage());
                Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
        // The tag lets cancelAll(this) in parseResponseData drop pending requests from this
        // fragment.
        request.setTag(this);

        MySingleton.getInstance(context).addToRequestQueue(request);
        // Set after enqueueing; Volley delivers callbacks on the main thread, so none can run
        // before this line.
        isLoading = true;
    }

    private void getMoreTags(int page) {

        // The scroll listener checks this too; the guard here keeps any other caller from
        // requesting past the end.
        if (moreDataAvailable) {
            String url = "https://api.example/v1/exploretags/read?token=" + Constants.TOKEN + "&active=true&paid=true&page=" + page + "&limit=" + limit;
            Log.d(TAG, "getMoreTags: called page= " + page);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Unlike getPaidTags, the list is not cleared here, so each page is appended
                    // after the earlier ones.
                    parseResponseData(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    // Restores the counter the scroll listener advanced; for example, page 3
                    // fails, page returns to 2, and the next scroll asks for 3 again.
                    PaidTagsFragment.this.page--;
                    Log.e(TAG, "onErrorResponse: Volley error while getting data " + error.getMessage());
                    Toast.makeText(context, "Error fetching more data", Toast.LENGTH_SHORT).show();

                    progressBarBottom.setVisibility(View.GONE);
                }
            });
            request.setTag(this);

            MySingleton.getInstance(context).addToRequestQueue(request);
            isLoading = true;
        } else {
            Log.e(TAG, "getMoreTags: No more data available hence request not sent");
        }
    }

    private void parseResponseData(String response) {
        // Cleared first so that even a response that fails to parse lets the next scroll send a
        // request.
        isLoading = false;
        Log.d(TAG, "parseResponseData: response= " + response);

        try {
            JSONObject jsonObject = new JSONObject(response);

            // A response without "result" is read as the end of the data.
            if (jsonObject.has("result")) {
                JSONArray tagsArray = jsonObject.getJSONArray("result");

                for (int i = 0; i < tagsArray.length(); i++) {
                    JSONObject tagObject = tagsArray.getJSONObject(i);
                    // getString throws JSONException on any missing key. That ends the loop,
                    // leaving earlier items in the list, with the adapter neither created nor
                    // notified for this response.
                    String objectId = tagObject.getString("_id");
                    String tagName = tagObject.getString("tagName");
                    String tagDisplayName = tagObject.getString("tagDisplayName");
                    String tagDescription = tagObject.getString("tagdesc");
                    String tagImageLink = tagObject.getString("tagImageSourceLink");
                    String tagPrice1= tagObject.getString("tagPricing1");
                    String tagPrice6= tagObject.getString("tagPricing6");
                    String tagPrice12= tagObject.getString("tagPricing12");
                    PaidTagsItem paidTagsItem;
                       // The last argument is true when this tag name has not been seen yet.
                       paidTagsItem = new PaidTagsItem(objectId, tagName, tagDisplayName, tagDescription, tagImageLink,tagPrice1,tagPrice6,tagPrice12,!seenTagsSet.contains(tagName));

                    // A tag name met for the first time is added to the stored set and shows the
                    // badge, so the stored set grows as pages load.
                    if(!storedTagsSet.contains(tagName))
                    {
                        storedTagsSet.add(tagName);
                        HomeActivity.showExploreBadge();
                    }

                    Log.d(TAG, "parseResponseData: paid tag loop item added " + paidTagsItem.toString());

                    paidTagsItemArrayList.add(paidTagsItem);
                }

                // The adapter is created on the first successful response for this view, which is
                // also when the progress bars are hidden; later responses only notify it.
                if (paidTagsRecyclerView.getAdapter() == null) {
                    setUpRecyclerView();
                } else {
                    paidTagsRecyclerAdapter.notifyDataSetChanged();
                }
            } else {
                Log.e(TAG, "parseResponseData: no more data available, cancelling all pending requests");
                moreDataAvailable = false;
                progressBarBottom.setVisibility(View.GONE);
                // Drops requests still queued with this fragment as their tag, so scroll-triggered
                // pages already sent are discarded once the end is reached.
                MySingleton.getInstance(context).getRequestQueue().cancelAll(this);
            }

        } catch (JSONException e) {
            // The progress bars are not hidden on this path, so the main one stays visible if the
            // very first response fails to parse.
            e.printStackTrace();
            Log.e(TAG, "parseResponseData: JSON Exception occurred while parsing data " + e.getMessage());
            Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpRecyclerView() {
        progressBar.setVisibility(View.GONE);
        progressBarBottom.setVisibility(View.GONE);

        paidTagsRecyclerAdapter = new PaidTagsRecyclerAdapter(context, paidTagsItemArrayList);
        // Tells the RecyclerView that item changes do not alter its own size, letting it skip
        // re-measuring itself on data changes.
        paidTagsRecyclerView.setHasFixedSize(true);
        paidTagsRecyclerView.setLayoutManager(linearLayoutManager);
        paidTagsRecyclerView.setAdapter(paidTagsRecyclerAdapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        Log.d(TAG, "onAttach: called");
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

    @Override
    public void onStop() {
        super.onStop();

        // Runs on every stop, so the sets are saved whenever the fragment leaves the screen.
        // Because the sets are static, they also include names passed to seenTag from outside this
        // fragment. Each line uses its own editor, and apply writes asynchronously.
        SharedPref.getSharedPrefEditor(context).putStringSet(STORED_TAGS_KEY,storedTagsSet).apply();
        SharedPref.getSharedPrefEditor(context).putStringSet(SEEN_TAGS_KEY,seenTagsSet).apply();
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

/*
 * Shows community polls one per screen in a vertical list, loading them from the server five at a
 * time. onViewCreated resets the list and page counter and calls getPollsData for the first page.
 * When that response arrives, setUpRecyclerView builds the adapter. A scroll listener then calls
 * getMoreData for each later page as the user nears the end. Both request methods append to the
 * shared pollDataArrayList and set isRequestPending, and scrolling asks for nothing while that
 * flag is set. Answering a poll scrolls to the next one two seconds later.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.OnPollAnswered;
import com.valrerex.openupapp.adapters.PollsRecyclerAdapter;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.PollData;
import com.valrerex.openupapp.model.PollOptionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends Fragment {

    private static final String TAG = "CommunityFragment";

    /**
     * Shared by onViewCreated, the scroll listener's near-end check and the poll-answered
     * callback, which scrolls through it.
     */
    LinearLayoutManager linearLayoutManager;
    SnapHelper snapHelper;
    ProgressBar progressBar;
    ProgressBar progressBarBottom;
    /**
     * Created only in setUpRecyclerView; getMoreData just notifies it, so it must wrap the same
     * list that later pages append to.
     */
    PollsRecyclerAdapter pollsRecyclerAdapter;

    private Context context;

    RecyclerView pollsRecyclerView;

    /**
     * One-based page number sent as the "page" form field; the scroll listener raises it and
     * getMoreData's error path lowers it again.
     */
    int page = 1;
    /**
     * Page size sent as the "limit" form field with every request.
     */
    int limit = 5;
    ArrayList<PollData> pollDataArrayList = new ArrayList<>();

    boolean moreDataAvailable = true;
    /**
     * Set right after a request is queued and cleared in that request's success or error callback;
     * the scroll listener requests nothing while it is true.
     */
    boolean isRequestPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: called");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: called");
        pollsRecyclerView = view.findViewById(R.id.polls_recycler_view);
        progressBar = view.findViewById(R.id.community_fragment_progress_bar);
        progressBarBottom = view.findViewById(R.id.community_fragment_progress_bar_bottom);

        // context was stored in onAttach, which runs before onViewCreated.
        linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        pollsRecyclerView.setLayoutManager(linearLayoutManager);
        // PagerSnapHelper makes a fling come to rest on a single poll, so each poll fills the
        // screen in turn.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(pollsRecyclerView);

        // The list stays hidden behind the centre spinner until the first page comes back and
        // setUpRecyclerView decides whether to show it.
        pollsRecyclerView.setVisibility(View.GONE);
        progressBarBottom.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // A recreated view lists the polls again from the first page.
        pollDataArrayList.clear();
        page = 1;
        moreDataAvailable = true;
        getPollsData();

        pollsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Near-end test example: 1 child on screen, first visible position 2, 5 items in
                // total gives 1 + 2 + 2 = 5 >= 5, so the next page is fetched while two items are
                // still ahead.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (moreDataAvailable) {
                    if ((visibleItemCount + pastVisibleItem + 2) >= totalItemCount) {
                        //fetch More data
                        if(!isRequestPending) {
                            // page advances before the request is made and steps back on
                            // failure, so a failed page is asked for again.
                            page++;
                            getMoreData(page);
                        }else{
                            Log.e(TAG, "onScrolled: waiting for pending request to complete");
                        }
                    }
                }

            }
        });

    }


    /**
     * Fetches one later page and appends its polls. pageNumber is captured at call time, so
     * getParams and the error rollback use that value, not whatever the page field holds when the
     * callbacks run.
     */
    private void getMoreData(int pageNumber) {
        Log.e(TAG, "getMoreData: page= " + pageNumber);
        //make request to fetch data
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/v1/community/readAll?token=YOUR_ACCESS_TOKEN",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: polls data response= " + response);

                        try {
                            // The response must be an object with a "result" array whose items
                            // each hold _id, contentType, question and option1 to option4. A
                            // missing key throws, which ends the loop, but polls added before it
                            // stay in the list.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject pollJsonObject = jsonArray.getJSONObject(i);
                                ArrayList<PollOptionData> pollOptionDataArrayList = new ArrayList<>();
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option1")));
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option2")));
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option3")));
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option4")));
                                PollData pollData = new PollData(
                                        pollJsonObject.getString("_id"),
                                        pollJsonObject.getString("contentType"),
                                        pollJsonObject.getString("question"),
                                        false,
                                        pollOptionDataArrayList,
                                        0,
                                        -1
                                );
                                pollDataArrayList.add(pollData);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: JSON exception in get polls data " + e.getMessage());
                            // A page that cannot be parsed is treated as the end of the data, so
                            // the scroll listener stops asking for more.
                            moreDataAvailable = false;

                        }

                        // A page with no parse error but an empty result leaves moreDataAvailable
                        // true, so the next scroll near the end asks for the following page.
                        if (!pollDataArrayList.isEmpty()) {
                            pollsRecyclerAdapter.notifyDataSetChanged();
                        }
                        isRequestPending = false;

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error " + error);
                progressBar.setVisibility(View.GONE);
                isRequestPending = false;
                // Rolls the page back, e.g. a scroll raised page from 2 to 3 and this request
                // failed, so page returns to 2 and the next near-end scroll asks for 3 again.
                page = pageNumber - 1;

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("active", "true");
                params.put("page", String.valueOf(pageNumber));
                params.put("limit", String.valueOf(limit));
                return params;
            }
        };

        // Volley delivers callbacks later on the main thread, so the flag is set here before any
        // callback can clear it.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        isRequestPending = true;


    }


    /**
     * Loads the first page. On success, and also after a JSON error, it calls setUpRecyclerView,
     * so the spinner is always hidden and any polls parsed before the error are still shown.
     */
    private void getPollsData() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/v1/community/readAll?token=YOUR_ACCESS_TOKEN",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: polls data response= " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject pollJsonObject = jsonArray.getJSONObject(i);
                                ArrayList<PollOptionData> pollOptionDataArrayList = new ArrayList<>();
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option1")));
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option2")));
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option3")));
                                pollOptionDataArrayList.add(new PollOptionData(pollJsonObject.getString("option4")));
                                PollData pollData = new PollData(
                                        pollJsonObject.getString("_id"),
                                        pollJsonObject.getString("contentType"),
                                        pollJsonObject.getString("question"),
                                        false,
                                        pollOptionDataArrayList,
                                        0,
                                        -1
                                );
                                pollDataArrayList.add(pollData);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: JSON exception in get polls data " + e.getMessage());
                            Toast.makeText(context, "JSON Error " + e.toString(), Toast.LENGTH_SHORT).show();

                        }

                        // This builds a new adapter over the shared list; later pages only notify
                        // it.
                        setUpRecyclerView();
                        isRequestPending = false;

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error " + error);
                progressBar.setVisibility(View.GONE);
                // On a network error the spinner goes away but the list stays hidden, and nothing
                // here retries.
                Toast.makeText(context, "Volley Error " + error.toString(), Toast.LENGTH_SHORT).show();
                isRequestPending = false;

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("active", "true");
                // Reads the page field when Volley builds the body; onViewCreated has just set it
                // to 1.
                params.put("page", String.valueOf(page));
                params.put("limit", String.valueOf(limit));
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        isRequestPending = true;


    }

    /**
     * Shows the list with a new adapter when there are polls, or keeps it hidden when there are
     * none; either way it removes the centre spinner.
     */
    private void setUpRecyclerView() {
        if (pollDataArrayList.isEmpty()) {
            pollsRecyclerView.setVisibility(View.GONE);
        } else {
            pollsRecyclerView.setVisibility(View.VISIBLE);
            pollsRecyclerAdapter = new PollsRecyclerAdapter(context, pollDataArrayList, new OnPollAnswered() {
                @Override
                public void onPollAnswered(int position) {
                    // The last poll has nothing after it, e.g. with 5 polls answering position 3
                    // scrolls to 4 after 2000 ms, while answering position 4 does nothing.
                    if (position < pollDataArrayList.size() - 1) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> linearLayoutManager.scrollToPosition(position + 1), 2000);
                    }
                }
            });
            pollsRecyclerView.setAdapter(pollsRecyclerAdapter);
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager, request queue, adapter and toasts used after attachment.
        this.context = context;
        Log.e(TAG, "onAttach: called");

    }


}

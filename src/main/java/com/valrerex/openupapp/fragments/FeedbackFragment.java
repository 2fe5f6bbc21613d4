package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.adapters.FeedbackRecyclerAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.FeedbackItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's own feedback above a paged list of everyone's feedback. It needs the
 * context stored in onAttach for every request, toast and activity launch.
 */
public class FeedbackFragment extends Fragment {

    Context context;
    private static final String TAG = "FeedbackFragment";
    TextView userFeedbackTextView;
    TextView addFeedbackTextView;
    TextView editFeedbackTextView;
    RecyclerView feedbackRecyclerView;
    ArrayList<FeedbackItem> feedbackItemArrayList;
    FeedbackRecyclerAdapter feedbackRecyclerAdapter;
    ProgressBar progressBar;

    String userFeedbackText;
    String userFeedbackId;

    LinearLayoutManager layoutManager;

    /**
     * Starts at 1 and is raised before each getMoreData call, so the first scroll-triggered
     * request asks for page 2.
     */
    int page = 1;   // starting page for pagination
    int limit = 10;     // total data fetched per page
    /**
     * Only parseFeedbackData sets this to false, when a page response has no "result" key. Nothing
     * here sets it back to true.
     */
    boolean moreDataAvailable = true;  // more data is avail on server, default= true
    boolean isLoading = false;  // a page request is in flight

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG , "onCreate: called");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG , "onCreateView: called");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG , "onViewCreated: called");

        userFeedbackTextView = view.findViewById(R.id.user_feedback_text_view);
        addFeedbackTextView = view.findViewById(R.id.user_feedback_send_text_view);
        editFeedbackTextView = view.findViewById(R.id.user_feedback_edit_text_view);

        feedbackRecyclerView= view.findViewById(R.id.feedback_recycler_view);

        progressBar = view.findViewById(R.id.feedback_progress_bar);

        // onAttach runs before onViewCreated, so context is already set here.
        layoutManager = new LinearLayoutManager(context);
        feedbackItemArrayList= new ArrayList<>();

        // Hidden once the first page answers, whether or not it parses, or fails.
        progressBar.setVisibility(View.VISIBLE);

        // get current user feedback API
        getCurrentUserFeedback();

        // get all feedback API
        getAllFeedback();

        // on click listeners
        setClickListeners();
    }

    /*
        Set click listeners to views
    * */
    private void setClickListeners() {

        // on click listener for add feedback text view
        addFeedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // empty array, as there is no previous feedback to edit
                String[] feedbackData= new String[2];

                Intent intent= new Intent(context , ServicesActivity.class);
                intent.putExtra("SERVICES" , "user_feedback");
                intent.putExtra("FEEDBACK_DATA" , feedbackData);
                context.startActivity(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((Activity) context).overridePendingTransition(R.animator.enter , R.animator.exit);
            }
        });


        // on click listener for edit feedback text view
        editFeedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // array that carries the current feedback id and text to the feedback screen
                String[] feedbackData= {userFeedbackId , userFeedbackText};

                Intent intent= new Intent(context , ServicesActivity.class);
                intent.putExtra("SERVICES" , "user_feedback");
                intent.putExtra("FEEDBACK_DATA" , feedbackData);
                context.startActivity(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((Activity) context).overridePendingTransition(R.animator.enter , R.animator.exit);
            }
        });

        // on scroll (pagination) for feedback recycler view  on scroll listener
        feedbackRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
                    // The +2 loads ahead of the last row. With 10 items, 4 on screen and the first
                    // visible at 5: 4 + 5 + 2 = 11 >= 10, so the next page is requested.
                    if ((visibleItemCount + pastVisibleItems + 2) >= totalItemCount) {
                        page++;     // increase page by one
                        getMoreData();
                    }
                }
            }
        });
    }

    /*
        Get current user feedback API
    * */
    private void getCurrentUserFeedback() {

        String url = Api.currentUserFeedback();
        Log.d(TAG, "getCurrentUserFeedback: called url= " + url);

        StringRequest stringRequest= new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: current user feedback response= " + response);

                try {
                    JSONObject jsonObject= new JSONObject(response);
                    // The presence of "result" means the user has already left feedback, and only
                    // its first element is used. An empty array makes getJSONObject(0) throw
                    // JSONException, which falls back to the add state below.
                    if (jsonObject.has("result"))
                    {
                        // if api sent result that means user has left feedback previously, so change visibility of views
                        JSONArray jsonArray= jsonObject.getJSONArray("result");
                        JSONObject  userFeedbackObject= jsonArray.getJSONObject(0);

                        userFeedbackId= userFeedbackObject.getString("_id");
                        userFeedbackText= userFeedbackObject.getString("userFeedbackText");
                        userFeedbackTextView.setText(userFeedbackText);

                        addFeedbackTextView.setVisibility(View.GONE);
                        editFeedbackTextView.setVisibility(View.VISIBLE);
                        userFeedbackTextView.setVisibility(View.VISIBLE);

                    }
                    else {

                        // if no feedback available
                        addFeedbackTextView.setVisibility(View.VISIBLE);
                        editFeedbackTextView.setVisibility(View.GONE);
                        userFeedbackTextView.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: JSON exception in current user feedback " + e.getMessage() );
                    e.printStackTrace();

                    Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();

                    addFeedbackTextView.setVisibility(View.VISIBLE);
                    editFeedbackTextView.setVisibility(View.GONE);
                    userFeedbackTextView.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: current user feedback error= " + error.getMessage() );

                Toast.makeText(context, "Error fetching user feedback", Toast.LENGTH_SHORT).show();
            }
        });

        // Each retry adds timeout × backoff multiplier. With Volley's default multiplier of 1 the
        // timeout doubles: 2 s, 4 s, 8 s, 16 s, 32 s, 64 s across the first try and five retries.
        stringRequest.setRetryPolicy( new DefaultRetryPolicy(2000 ,5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /*
        Get all feedback API
    * */
    private void getAllFeedback() {
        // Uses the current page, which is 1 when called from onViewCreated.
        String url= Api.allFeedbackApi(page , limit);
        Log.d(TAG, "getAllFeedback: called url= " + url);


        StringRequest request= new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // clear arraylist first
                feedbackItemArrayList.clear();

                // parse feedback data
                parseFeedbackData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting all feedback " + error.getMessage() );
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);

                Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
            }
        });

        // set request tag so pending requests can be cancelled when no more data is available
        request.setTag(this);

        request.setRetryPolicy( new DefaultRetryPolicy(2000 ,5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /*
        Get more feedback when user scrolls (pagination)
    * */
    private void getMoreData() {
        Log.d(TAG, "getMoreData: called page= " + page);

        if (moreDataAvailable) {

            String url = Api.allFeedbackApi(page, limit);
            Log.d(TAG, "getMoreData: called url= " + url);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Parse feedback data
                    parseFeedbackData(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: volley error in getting more feedback " + error.getMessage());
                    error.printStackTrace();
                    isLoading = false;
                    page--;

                    Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
                }
            });
            // set request tag so pending requests can be cancelled when no more data is available
            request.setTag(this);

            request.setRetryPolicy( new DefaultRetryPolicy(2000 ,5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            MySingleton.getInstance(context).addToRequestQueue(request);
            isLoading = true;

        }

    }

    /**
     * Appends one FeedbackItem per "result" entry, then refreshes the list view. Every listed field
     * is required: a missing one throws JSONException, and items added before it stay in the list
     * without a refresh. A response without "result" ends pagination. A present but empty "result"
     * does not end it.
     */
    private void parseFeedbackData(String response) {
        Log.d(TAG, "parseFeedbackData: called response= " + response);
        isLoading = false;
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.d(TAG, "onResponse: all feedback response= " + response);

            if (jsonObject.has("result")) {
                JSONArray resultArray = jsonObject.getJSONArray("result");

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject feedbackObject = resultArray.getJSONObject(i);

                    String id = feedbackObject.getString("_id");
                    String feedback = feedbackObject.getString("userFeedbackText");
                    String businessName = feedbackObject.getString("userBusinessName");
                    String likes = feedbackObject.getString("likes");

                    // filter date string to remove time zone
                    String date = feedbackObject.getString("creationDate");
                    // Keeps the first 10 characters, e.g. "YYYY-MM-DDThh:mm:ss" becomes
                    // "YYYY-MM-DD". A value shorter than 10 throws
                    // StringIndexOutOfBoundsException, which the JSONException handler does not
                    // catch.
                    date = date.substring(0, 10);

                    FeedbackItem feedbackItem = new FeedbackItem(id, businessName, feedback, date, likes, false);
                    feedbackItemArrayList.add(feedbackItem);
                }

                // Runs once per page, after all of its items are added.
                setUpRecyclerView();
            }
            else {
                // No more data available
                Log.e(TAG, "parseFeedbackData: no more data available" );
                // From here on, both the scroll listener and getMoreData stop sending requests.
                moreDataAvailable= false;
                // stop all requests because no more data is available
                MySingleton.getInstance(context).getRequestQueue().cancelAll(this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "onErrorResponse: JSON exception in getting all feedback " + e.getMessage() );

            Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
        }


    }

    /*
        Set up FeedbackRecyclerView
    * */
    private void setUpRecyclerView() {
        Log.d(TAG, "setUpRecyclerView: called");
        // Hidden even when the list turns out empty.
        progressBar.setVisibility(View.GONE);

        if (feedbackItemArrayList.isEmpty())
        {
            feedbackRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            // The adapter is built once per view over the full list; later pages refresh it in
            // place, so the scroll position is kept.
            if (feedbackRecyclerView.getAdapter() != null) {
                feedbackRecyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
            feedbackRecyclerAdapter= new FeedbackRecyclerAdapter(context , feedbackItemArrayList);

            feedbackRecyclerView.setHasFixedSize(true);
            feedbackRecyclerView.setLayoutManager(layoutManager);
            feedbackRecyclerView.setAdapter(feedbackRecyclerAdapter);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: called");
        // Kept for use by callbacks that outlive this call: requests, toasts, the layout manager
        // and intents.
        this.context= context;
    }
}

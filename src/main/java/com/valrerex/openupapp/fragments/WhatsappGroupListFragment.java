/*
 * Shows a two-column grid of WhatsApp group entries loaded page by page from a server, and asks
 * the user for a city first when none is stored. onViewCreated wires up swipe-to-refresh and the
 * scroll listener, then either opens the city dialog or loads the first page. The dialog saves the
 * city locally, sends it with a PUT, and then loads the first page. getDataFromAPI rebuilds
 * arrayList and the adapter, while getMoreData appends to the same list. The fields pageNumber,
 * moreDataAvailable and isRequestPending keep to one further-page request at a time, and context
 * comes from onAttach.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.WhatsappGroupListAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.WhatsAppGroupData;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsappGroupListFragment extends Fragment {
    private static final String TAG = "WhatsappGroupListFragme";
    private RecyclerView recyclerView;
    private Context context;
    private String WHATSAPP_GROUP_LIST_VERSION = "WHATSAPP_GROUP_LIST_VERSION";
    private String WHATSAPP_GROUP_LIST_RESPONSE = "WHATSAPP_GROUP_LIST_RESPONSE";
    WhatsappGroupListAdapter whatsappGroupListAdapter;

    /**
     * Shared by both loaders: getDataFromAPI clears and refills it before handing it to a new
     * adapter, and getMoreData appends to it and then notifies the adapter it was handed to.
     */
    private ArrayList<WhatsAppGroupData> arrayList = new ArrayList<>();
    ProgressBar progressBar, progressBarBottom;
    LinearLayout emptyLayout;

    LinearLayoutManager layoutManager;

    /**
     * Starts at 1. The scroll listener increments it before getMoreData, the error handler rolls
     * it back, and feedRefresh resets it.
     */
    int pageNumber = 1;
    /**
     * Page size put into every list URL.
     */
    int limit = 10;
    /**
     * Cleared when a further-page response has no "Result" key, and set again only by feedRefresh,
     * so scroll loads stop until the user refreshes.
     */
    boolean moreDataAvailable = true;
    /**
     * Set right after a further-page request is queued and cleared in both of its callbacks. It
     * does not cover getDataFromAPI.
     */
    boolean isRequestPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_whatsapp_group_list, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        SwipeRefreshLayout swipeRefreshLayout=view.findViewById(R.id.whatsApp_group_list_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh: swipe to refresh called");
                feedRefresh();
                // The spinner is hidden after a fixed one second, however long the reload actually
                // takes. The Handler is bound to the main looper because onRefresh runs on the UI
                // thread.
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
            }
        });
        progressBar = view.findViewById(R.id.progress_bar);
        progressBarBottom = view.findViewById(R.id.progress_bar_bottom);

        emptyLayout = view.findViewById(R.id.empty_list_view);
        // Starts hidden. It is shown only when the dialog is cancelled or the first page comes
        // back without "Result".
        emptyLayout.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerViewWhatsappGroupList);
        // GridLayoutManager extends LinearLayoutManager, so it fits the field and supports
        // findFirstVisibleItemPosition. Two cells share each row.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts attached cell views, while getItemCount is the adapter's
                // full item count.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (moreDataAvailable) {
                    // Asks for the next page once the last visible cell is within two items of the
                    // end. For example, with 10 items loaded, 4 visible and the first visible at
                    // position 4, 4 + 4 + 2 = 10 >= 10 triggers a load.
                    // One page at a time: the next is asked for once the pending one has answered.
                    if ((visibleItemCount + firstVisibleItemPosition + 2) >= totalItemCount && !isRequestPending) {
                        // The page is advanced before the call, so getMoreData receives the next
                        // page number.
                        pageNumber++;
                        progressBarBottom.setVisibility(View.VISIBLE);
                        getMoreData(pageNumber);

                    }
                }

            }
        });


        // The empty default means a missing key also leads to the dialog.
        if (SharedPref.getSharedPref(context).getString(Constants.KEY_USER_CITY, "").equals("")) {
            // no city stored yet, ask the user for it
            buildAlertDialog();

        } else {
            // This spinner is hidden again by setUpRecyclerView or by the empty and error branches
            // of getDataFromAPI.
            progressBar.setVisibility(View.VISIBLE);
            getDataFromAPI();

        }

    }

    /**
     * Resets paging and reloads page 1. The old items are replaced only when the new response
     * carries "Result".
     */
    private void feedRefresh(){
        Log.d(TAG, "feedRefresh: called");
        moreDataAvailable=true;
        pageNumber=1;
        getDataFromAPI();
    }

    private void buildAlertDialog() {
        // Inflated with a null parent because the dialog provides its own container once setView
        // is called.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_user_city, null);//inflate a layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);//make a builder
        // Not cancelable, so back presses and outside taps do nothing, and only the two buttons
        // close it.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();//make a dialog
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        alertDialog.setView(view);
        alertDialog.show();


        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Window size has to be applied after show(), or the dialog's default layout wins. For a
        // 1080 x 1920 screen this gives 864 x 1152 pixels.
        alertDialog.getWindow().setLayout((8 * width) / 10, (6 * height) / 10);

        final AppCompatEditText editText = view.findViewById(R.id.city_edit_text);
        Button buttonOk = view.findViewById(R.id.buttonOk);
        Button buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores no city and starts no load. The dialog comes back the next time
                // the view is created.
                alertDialog.dismiss();
                Toast.makeText(context, "We need your city to fetch results", Toast.LENGTH_SHORT).show();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns when the length reaches exactly 30. The text itself is left as is,
                // and the limit is enforced when OK is pressed.
                if (s.length() == 30) {
                    Toast.makeText(context, "Only 30 characters are allowed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so whitespace alone counts as empty. Checks run in
                // order (empty, over 30, regex), the first failure shows its toast, and the dialog
                // stays open.
                final String yourCity = editText.getText().toString().trim();
                int cityLength = yourCity.length();
                Matcher matcher = Pattern.compile(Constants.REGEX).matcher(yourCity);
                if (cityLength == 0) {
                    Toast.makeText(context, "City can not be empty", Toast.LENGTH_SHORT).show();
                } else if (cityLength > 30) {
                    Toast.makeText(context, "City must be less than 30 characters", Toast.LENGTH_SHORT).show();
                } else if (!matcher.matches()) {
                    Toast.makeText(context, "No special characters allowed", Toast.LENGTH_SHORT).show();
                } else {

                    // commit writes synchronously, so the city is stored before the remote update
                    // and the list request that follows.
                    SharedPref.getSharedPrefEditor(context)
                            .putString(Constants.KEY_USER_CITY, yourCity)
                            .commit();
                    alertDialog.dismiss();
                    // The local save comes first. If the PUT fails, the city stays stored but no
                    // list load runs until the user swipes to refresh.
                    putCityInRemoteDatabase(yourCity);

                }
            }
        });
    }

    private void putCityInRemoteDatabase(final String yourCity) {
        progressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "putCityInRemoteDatabase: called");
        // The user id goes into the path and the token into the query string. Only the part
        // without the token is logged.
        String baseUrl = "https://api-staging.example/v1/user/update/" + Constants.USER;
        String apiUrl = baseUrl + "?token=" + Constants.TOKEN;
        Log.e(TAG, "putCityInRemoteDatabase: url " + baseUrl);

        // The city is sent as a form parameter through getParams. Success shows a toast and then
        // loads the first page.
        StringRequest request = new StringRequest(Request.Method.PUT, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(context, "City updated successfully", Toast.LENGTH_SHORT).show();
                //call the function to get data from API
                getDataFromAPI();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: error while updating city in remote database " + error.getMessage());
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("city", yourCity);
                return params;
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Uses the current pageNumber, which is 1 on first load and after feedRefresh. Each "Result"
     * element must hold "purchased" and a nested "result" object with groupLink, city, price and
     * _id. getString throws on any missing key, and that aborts the whole parse into the catch.
     */
    private void getDataFromAPI() {
        Log.d(TAG, "getDataFromAPI: called");
        String urlWhatsappGroupList = Api.getWhatsAppGroupListApi(pageNumber, limit, context);
        StringRequest request = new StringRequest(Request.Method.GET,
                urlWhatsappGroupList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: called" + response);
                try {
                    JSONObject myRootObject = new JSONObject(response);
                    if (myRootObject.has("Result")) {
                        // Cleared only once "Result" is present, so a response without it leaves
                        // the previous items in place.
                        arrayList.clear();
                        JSONArray resultArray = myRootObject.getJSONArray("Result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject myObject = resultArray.getJSONObject(i);
                            JSONObject myProductObject = myObject.getJSONObject("result");
                            String purchaseItemId = myObject.getString("purchased");
                            String groupLink = myProductObject.getString("groupLink");
                            String city = myProductObject.getString("city");
                            String productPrice = myProductObject.getString("price");
                            String productId = myProductObject.getString("_id");
                            // The first argument is always this fixed label, not a value from the
                            // response.
                            WhatsAppGroupData data = new WhatsAppGroupData("WhatsApp group", city,
                                    productPrice, groupLink, purchaseItemId, productId);
                            arrayList.add(data);

                        }

                        // A new adapter is built over the whole list on every first-page load;
                        // appended pages only notify it, so the list keeps its scroll position.
                        setUpRecyclerView();
                    } else {
                        // A first page without "Result" is treated as an empty list.
                        Toast.makeText(context, "No results fetched", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: json exception caught " + e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error occurred " + error.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The parameter shadows the field of the same name, which is why the error handler names the
     * field through WhatsappGroupListFragment.this.
     */
    private void getMoreData(int pageNumber) {
        Log.d(TAG, "get more data: called");
        String urlWhatsappGroupList = Api.getWhatsAppGroupListApi(pageNumber, limit, context);
        // Checked again here even though the scroll listener already tests it.
        if (moreDataAvailable) {
            StringRequest request = new StringRequest(Request.Method.GET,
                    urlWhatsappGroupList, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: get more data called" + response);
                    // Cleared before parsing, so even a malformed response lets the next scroll
                    // ask again.
                    isRequestPending = false;
                    try {
                        JSONObject myRootObject = new JSONObject(response);
                        if (myRootObject.has("Result")) {
                            JSONArray resultArray = myRootObject.getJSONArray("Result");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject myObject = resultArray.getJSONObject(i);
                                JSONObject myProductObject = myObject.getJSONObject("result");
                                String purchaseItemId = myObject.getString("purchased");
                                String groupLink = myProductObject.getString("groupLink");
                                String city = myProductObject.getString("city");
                                String productPrice = myProductObject.getString("price");
                                String productId = myProductObject.getString("_id");
                                WhatsAppGroupData data = new WhatsAppGroupData("WhatsApp group", city,
                                        productPrice, groupLink, purchaseItemId, productId);
                                arrayList.add(data);
                            }

                            // Relies on getDataFromAPI having already built the adapter over the
                            // same arrayList.
                            whatsappGroupListAdapter.notifyDataSetChanged();
                            progressBarBottom.setVisibility(View.GONE);
                        } else {
                            // A missing "Result" key is read as the end of the data.
                            Log.e(TAG, "onResponse: no more data available");
                            moreDataAvailable=false;
                            progressBarBottom.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: json exception caught in getting more data" + e.getMessage());
                        progressBar.setVisibility(View.GONE);
                        progressBarBottom.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failed page is asked for again on the next scroll.
                    isRequestPending = false;
                    // For example, a failed page 3 sets the field back to 2, and the next
                    // qualifying scroll asks for 3 again.
                    WhatsappGroupListFragment.this.pageNumber--;
                    Toast.makeText(context, "Error occurred " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    progressBarBottom.setVisibility(View.GONE);
                }
            });
            // Allows up to five retries after the first try. With multiplier 1.0, Volley adds the
            // current timeout to itself on each retry, so the waits run 5 s, 10 s, 20 s and onward
            // before the error listener fires.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 1.0f));

            MySingleton.getInstance(context).addToRequestQueue(request);
            // Set after queuing. The callbacks are posted to this same main thread, so neither can
            // clear the flag before this line runs.
            isRequestPending = true;
        }

    }

    private void setUpRecyclerView() {
        // A new adapter is built on every first-page load and replaces the previous one.
        whatsappGroupListAdapter = new WhatsappGroupListAdapter(context, arrayList);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip some
        // layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(whatsappGroupListAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView and onViewCreated, so the dialog, layout manager and
        // every request here find context already set.
        this.context = context;
    }

}

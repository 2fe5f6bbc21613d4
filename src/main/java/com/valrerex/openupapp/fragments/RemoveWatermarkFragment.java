/*
 * Shows monthly and yearly watermark-removal plans, fills their two pricing cards from a JSON
 * document held in remote config, and shows either a paid panel with the days remaining or the
 * unpaid plan cards. onViewCreated binds the views, shows only the progress bar, and starts two
 * independent asynchronous loads. getPricingData first renders pricing JSON cached in shared
 * preferences, then fetches remote config and rewrites the cache when its version number differs.
 * checkIfUserHasPaid posts to the backend and decides which panel becomes visible. Each plan
 * button logs an analytics event and opens GetCoinsActivity with the price and offer id that
 * getPricingData stored, so those stored values decide what the user is sent to buy.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveWatermarkFragment extends Fragment {

    /**
     * Set in onAttach and used for shared preferences, toasts, the request queue and activity
     * launches; the click handlers cast it to Activity, so the host must be an Activity.
     */
    Context mContext;
    Button oneMonthButton, oneYearButton;
    TextView monthlyTitle, monthlyAction, monthlyValue, monthlySystem, monthlyPrice;
    TextView yearlyTitle, yearlyAction, yearlyValue, yearlySystem, yearlyPrice;
    TextView daysRemaining;
    LinearLayout paidView, unpaidView;
    ProgressBar progressBar;
    private static final String TAG = "RemoveWatermarkFragment";
    /**
     * Shared-preference key under which the raw pricing JSON from remote config is cached between
     * launches.
     */
    String WATERMARK_PRICING_DATA_RESPONSE = "WATERMARK_PRICING_DATA_RESPONSE";
    /**
     * Shared-preference key for the cached pricing version; reads default to 0 when nothing has
     * been stored yet.
     */
    String WATERMARK_PRICING_DATA_VERSION = "WATERMARK_PRICING_DATA_VERSION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // mContext is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle; empty strings are logged when no plan ids or prices have been stored yet.
        Log.d(TAG, "onCreateView: called yearly and monthly ids are" + SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_MONTHLY_ID, "") +
                "  at " + SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_MONTHLY_PRICE, "")
                + " " + SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_YEARLY_ID, "") + " at " +
                SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_YEARLY_PRICE, ""));
        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        return inflater.inflate(R.layout.fragment_remove_watermark,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.watermark_fragment_swipe_refresh);
        // A swipe reruns the whole of onViewCreated on the same view, which rebinds the views,
        // shows the progress bar again and restarts both loads; the new click listeners replace
        // the earlier ones.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onViewCreated(view, savedInstanceState);
                // The refresh spinner is hidden after a fixed 1000 ms whether or not the loads
                // have finished; the progress bar is what tracks the real loading state.
                new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false),  1000);
            }
        });

        monthlyTitle = view.findViewById(R.id.monthly_title_text);
        monthlyAction = view.findViewById(R.id.monthly_action_text);
        monthlyValue = view.findViewById(R.id.monthly_value_text);
        monthlySystem = view.findViewById(R.id.monthly_system_text);
        monthlyPrice = view.findViewById(R.id.monthly_price_text_view);
        oneMonthButton = view.findViewById(R.id.remove_watermark_one_month_button);

        yearlyTitle = view.findViewById(R.id.yearly_title_text);
        yearlyAction = view.findViewById(R.id.yearly_action_text);
        yearlyValue = view.findViewById(R.id.yearly_value_text);
        yearlySystem = view.findViewById(R.id.yearly_system_text);
        yearlyPrice = view.findViewById(R.id.yearly_price_text_view);
        oneYearButton = view.findViewById(R.id.remove_watermark_one_year_button);

        paidView = view.findViewById(R.id.paid_for_watermark_view);
        unpaidView = view.findViewById(R.id.not_paid_for_watermark_view);
        daysRemaining = view.findViewById(R.id.days_remaining_text_view);

        progressBar = view.findViewById(R.id.progress_bar);

        //initially showing progress bar and hiding views
        progressBar.setVisibility(View.VISIBLE);
        // Both panels stay hidden until checkIfUserHasPaid gets a response; its error paths hide
        // only the progress bar, so in those cases neither panel appears.
        paidView.setVisibility(View.GONE);
        unpaidView.setVisibility(View.GONE);

        // Pricing and payment status touch different views (card texts versus panel visibility),
        // so the order in which their callbacks finish does not matter.
        getPricingData();  //for monthly and yearly pricing cards
        checkIfUserHasPaid();

        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Buy for one month ", Toast.LENGTH_SHORT).show();
                // Any exception while building or logging the event, including one from the static
                // analytics fields on HomeActivity, is only logged, so navigation below still
                // happens.
                try {
                    Bundle buyEventBundle = new Bundle();
                    buyEventBundle.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WATERMARK_REMOVAL");
                    buyEventBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    buyEventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    buyEventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                    // The amount is the monthly price string stored by getPricingData, or empty if
                    // no pricing has ever been stored.
                    buyEventBundle.putString("AMOUNT", SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_MONTHLY_PRICE, ""));
                    buyEventBundle.putString("PERIOD", "MONTHLY");
                    buyEventBundle.putString("STATUS", "SELECTED");

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, buyEventBundle);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, buyEventBundle);
                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for remove watermark monthly button" + e.getMessage());
                }


                // The same bundle is attached as the SUBSCRIPTION_DATA extra and also passed as
                // the startActivity options; the receiving activity reads the extra.
                Intent product_details_intent = new Intent(mContext, GetCoinsActivity.class);
                Bundle offer_details_bundle = new Bundle();
                offer_details_bundle.putString("amount", SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_MONTHLY_PRICE, ""));
                offer_details_bundle.putString("offerId", SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_MONTHLY_ID, ""));
                offer_details_bundle.putString("fromWhere", "REMOVE_WATERMARK");
                product_details_intent.putExtra("SUBSCRIPTION_DATA", offer_details_bundle);
                mContext.startActivity(product_details_intent, offer_details_bundle);
                ((Activity) mContext).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the monthly handler, but reads the yearly price and id keys and logs the
                // period as YEARLY.
                Toast.makeText(mContext, "Buy for one year", Toast.LENGTH_SHORT).show();
                try {
                    Bundle buyEventBundle = new Bundle();
                    buyEventBundle.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WATERMARK_REMOVAL");
                    buyEventBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    buyEventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    buyEventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                    buyEventBundle.putString("AMOUNT", SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_YEARLY_PRICE, ""));
                    buyEventBundle.putString("PERIOD", "YEARLY");
                    buyEventBundle.putString("STATUS", "SELECTED");

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, buyEventBundle);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, buyEventBundle);
                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for watermark yearly button" + e.getMessage());
                }

                // Empty strings are sent for amount and offerId if remote config has never
                // supplied yearly values.
                Intent product_details_intent = new Intent(mContext, GetCoinsActivity.class);
                Bundle offer_details_bundle = new Bundle();
                offer_details_bundle.putString("amount", SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_YEARLY_PRICE, ""));
                offer_details_bundle.putString("offerId", SharedPref.getSharedPref(mContext).getString(Constants.WATERMARK_REMOVAL_YEARLY_ID, ""));
                offer_details_bundle.putString("fromWhere", "REMOVE_WATERMARK");
                product_details_intent.putExtra("SUBSCRIPTION_DATA", offer_details_bundle);
                mContext.startActivity(product_details_intent, offer_details_bundle);
                ((Activity) mContext).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
    }

    //checks with backend if user has already paid to remove watermark
    private void checkIfUserHasPaid() {
        Log.d(TAG, "checkIfUserHasPaid: called");
        // The token travels in the query string, while the user value goes in the form body built
        // by getParams.
        String URL = "https://api-staging.example/v1/watermark/daystill/subscription?token=" + Constants.TOKEN;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: checkIfUserHasPaid" + response);

                        try {
                            // The response must be a JSON object with an "error" field; a missing
                            // field or a body that is not JSON goes to the JSONException handler.
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.getString("error");

                            // getString turns a JSON boolean false into "false", so both a boolean
                            // and a string value match; any other value, such as true, shows the
                            // unpaid plan cards instead.
                            if (error.equalsIgnoreCase("false")) {
                                // remainingTime is shown exactly as the server sends it, with no
                                // formatting or unit added.
                                String daysTillSubscription = jsonObject.getString("remainingTime");
                                daysRemaining.setText(daysTillSubscription);
                                progressBar.setVisibility(View.GONE);
                                unpaidView.setVisibility(View.GONE);
                                paidView.setVisibility(View.VISIBLE);
                            }

                            else {
                                progressBar.setVisibility(View.GONE);
                                unpaidView.setVisibility(View.VISIBLE);
                                paidView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // On malformed JSON only the progress bar is hidden, so the screen is
                            // left without either panel until a refresh.
                            Log.d(TAG, "onResponse: checkIfUserHasPaid JSON Exception");
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also leave both panels hidden; the toast is the only
                // visible sign.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, "An error occurred", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST request Volley encodes this map as the form-encoded request body.
                HashMap<String, String> params = new HashMap<>();
                params.put("user",Constants.USER);
                return params;
            }
        };
        // Volley delivers the listener callbacks on the main thread, which is why they can touch
        // the views directly.
        MySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    //gets pricing data from firebase remote config
    private void getPricingData() {
        // The cached JSON is rendered straight away so the cards show text before the remote fetch
        // completes; an empty value means nothing has been cached yet.
        String pricing_data_response = SharedPref.getSharedPref(mContext).getString(WATERMARK_PRICING_DATA_RESPONSE, "");
        Log.e(TAG, "getPricingData: called response from shared pref= " + pricing_data_response);
        if (!pricing_data_response.equals("")) {
            parsePricingData(pricing_data_response);
        }

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 10 seconds means a refresh within 10 seconds of the last
        // fetch is served from remote config's own cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).setMinimumFetchIntervalInSeconds(10).build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // A failed fetch changes nothing, and the cards keep whatever the cached JSON
                // rendered.
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();
                    // A value that is not a JSON object with the expected keys ends in the
                    // JSONException handler below.
                    String remote_config_response = firebaseRemoteConfig.getString("watermarkPriceCards");
                    Log.d(TAG, "onComplete: firebaseRemoteConfig remove watermark pricing data response= " + remote_config_response);

                    try {
                        int saved_watermark_pricing_version = SharedPref.getSharedPref(mContext).getInt(WATERMARK_PRICING_DATA_VERSION, 0);
                        Log.d(TAG, "onComplete: remove watermark pricing saved version= " + saved_watermark_pricing_version);

                        JSONObject jsonObject = new JSONObject(remote_config_response);
                        int watermark_pricing_version = jsonObject.getInt("version");
                        Log.d(TAG, "onComplete: remove watermark pricing data server version= " + watermark_pricing_version);

                        // Only a version change updates storage and the cards. For example, stored
                        // 3 and server 3 changes nothing, while stored 3 and server 4 rewrites
                        // everything. With nothing stored and a server version of 0, nothing is
                        // ever cached.
                        if (watermark_pricing_version != saved_watermark_pricing_version) {
                            // commit() writes synchronously, so the cache and version are on disk
                            // before the button handlers or the next launch read them.
                            SharedPref.getSharedPrefEditor(mContext).putString(WATERMARK_PRICING_DATA_RESPONSE, remote_config_response).commit();
                            SharedPref.getSharedPrefEditor(mContext).putInt(WATERMARK_PRICING_DATA_VERSION, watermark_pricing_version).commit();
                            Log.d(TAG, "onComplete: different versions hence shared preferences updated");

                            // These ids and prices are stored under the Constants keys that the
                            // button handlers and onCreateView read; price1 and price2 are the
                            // same fields that parsePricingData shows on the cards.
                            String monthlyId = jsonObject.getString("monthlyId");
                            String monthlyPrice = jsonObject.getString("price1");
                            Log.d(TAG, "onComplete: watermark monthly ids="+monthlyId + " at price= "+monthlyPrice);
                            SharedPref.getSharedPrefEditor(mContext).putString(Constants.WATERMARK_REMOVAL_MONTHLY_ID, monthlyId).commit();
                            SharedPref.getSharedPrefEditor(mContext).putString(Constants.WATERMARK_REMOVAL_MONTHLY_PRICE, monthlyPrice).commit();

                            String yearlyId = jsonObject.getString("yearlyId");
                            String yearlyPrice = jsonObject.getString("price2");
                            Log.d(TAG, "onComplete: watermark yearly ids="+yearlyId + " at price= "+yearlyPrice);
                            SharedPref.getSharedPrefEditor(mContext).putString(Constants.WATERMARK_REMOVAL_YEARLY_ID, yearlyId).commit();
                            SharedPref.getSharedPrefEditor(mContext).putString(Constants.WATERMARK_REMOVAL_YEARLY_PRICE, yearlyPrice).commit();

                            Log.d(TAG, "onComplete: watermark monthly and yearly ids="+monthlyId + " "+ yearlyId);

                            // The cards are re-rendered from the new response, replacing the text
                            // rendered from the older cached JSON earlier in this method.
                            parsePricingData(remote_config_response);
                        }
                    }

                    catch (JSONException e) {
                        Log.e(TAG, "onComplete: error parsing remote config data for watermark pricing");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //parses the pricing data response from remote config
    private void parsePricingData(String response) {
        // Called both with the cached JSON and with the freshly fetched JSON, and needs the six
        // keys ending in 1 and the six ending in 2.
        Log.e(TAG, "parsePricingData: parse data for watermark pricing "+response );
        try {
            JSONObject jsonObject = new JSONObject(response);

            // All monthly keys are read before any view is set, so a missing monthly key leaves
            // both cards unchanged.
            String monthlyTitleText = jsonObject.getString("title1");
            String monthlyActionText = jsonObject.getString("action1");
            String monthlyValueText = jsonObject.getString("value1");
            String monthlySystemText = jsonObject.getString("newSystem1");
            String monthlyButtonText = jsonObject.getString("button1");
            String monthlyPriceText = jsonObject.getString("price1");

            monthlyTitle.setText(monthlyTitleText);
            monthlyAction.setText(monthlyActionText);
            monthlyValue.setText(monthlyValueText);
            monthlySystem.setText(monthlySystemText);
            oneMonthButton.setText(monthlyButtonText);
            monthlyPrice.setText(monthlyPriceText);

            // The monthly card has already been updated by this point, so a missing yearly key
            // leaves the monthly card with new text and the yearly card with its previous text.
            String yearlyTitleText = jsonObject.getString("title2");
            String yearlyActionText = jsonObject.getString("action2");
            String yearlyValueText = jsonObject.getString("value2");
            String yearlySystemText = jsonObject.getString("newSystem2");
            String yearlyButtonText = jsonObject.getString("button2");
            String yearlyPriceText = jsonObject.getString("price2");

            yearlyTitle.setText(yearlyTitleText);
            yearlyAction.setText(yearlyActionText);
            yearlyValue.setText(yearlyValueText);
            yearlySystem.setText(yearlySystemText);
            oneYearButton.setText(yearlyButtonText);
            yearlyPrice.setText(yearlyPriceText);
        }

        catch (JSONException e) {
            // Errors are only logged, so the cards keep their earlier text or the layout defaults.
            Log.e(TAG, "parsePricingData: error parsing response for watermark pricing data "+e.getMessage() );
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host context for the whole fragment; every later callback in this file relies
        // on it.
        mContext = context;
    }
}

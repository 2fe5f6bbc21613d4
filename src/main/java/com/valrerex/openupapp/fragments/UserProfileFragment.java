/*
 * Shows the user's profile screen: phone number, brand name, coin balance, profile picture and a
 * daily tip, plus buttons that open other activities. When the view is created, profile JSON
 * cached in shared preferences is drawn at once. Then profileData and setWalletAmount send Volley
 * GET requests whose listeners overwrite the views when replies arrive, and onResume requests the
 * profile again only to load the picture. profileData also writes a changed reply back to the
 * cache, sets the static Constants.SUBSCRIBED, and starts a Firebase Remote Config fetch for the
 * tip. Listeners, requests and preferences all use the context stored in onAttach, so they rely on
 * onAttach having run first.
 */
package com.valrerex.openupapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.DownloadedImagesActivity;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.ServicesActivity2;
import com.valrerex.openupapp.activities.UserDataCollectionActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the profile page; its views are bound in onViewCreated and filled from the cache,
 * the network and remote config.
 */
public class UserProfileFragment extends Fragment {

    private static final String TAG = "UserProfileFragment";

    /**
     * Filled asynchronously by the profile, wallet and remote config callbacks rather than only in
     * onViewCreated.
     */
    private TextView phone, brandName, textViewCoins, tvDailyTip, textViewDownloads;


    private CircleImageView imageViewUser;
    /**
     * Set in onAttach and used for intents, dialogs, preferences and the request queue; every use
     * assumes the fragment is attached.
     */
    private Context context;
    private AlertDialog.Builder builder;

    TextView myOrdersButton , myDownloadsButton , myDataButton , viewContactsButton;

    /**
     * Preference key holding the raw profile reply, so the next launch can draw it before the
     * network answers and profileData can compare new replies against it.
     */
    private static String USER_PROFILE_RESPONSE = "USER_PROFILE_RESPONSE";

    /**
     * Preference key for the displayName taken from a profile reply that differs from the cached
     * one.
     */
    private static String USER_PROFILE_BRAND_NAME = "USER_PROFILE_BRAND_NAME";

    NestedScrollView nestedScrollView;

    private ArrayList<ImageData> imageDataArrayList = new ArrayList<>();

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItemCount;

    private int pageNumber = 1;
    private boolean isScrolling = false;
    private boolean sResponse;
    private String contentType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // returning the profile fragment view
        return inflater.inflate(R.layout.fragment_user_profile
                ,container,false);
    }

    /**
     * Binds the views, wires every click listener, draws any cached profile, then starts the
     * profile, wallet and tip fetches.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: ");

        nestedScrollView = view.findViewById(R.id.nested_scroll_view_user_profile);

        // intilialize all the views and button with listeners
        phone = view.findViewById(R.id.tvProfilePhoneNo);

        brandName = view.findViewById(R.id.tvProfileBrandName);
        imageViewUser = view.findViewById(R.id.ivUserImage);

        LinearLayout linearLayoutCoins = view.findViewById(R.id.llCoins);

        LinearLayout linearLayoutPremium = view.findViewById(R.id.llServices);

        textViewCoins = view.findViewById(R.id.tvCoins);

        textViewDownloads = view.findViewById(R.id.tvDownloads);

        // Shows Constants.WALLET_AMOUNT immediately; setWalletAmount replaces it only if its reply
        // parses.
        textViewCoins.setText(Constants.WALLET_AMOUNT);

        myOrdersButton = view.findViewById(R.id.view_orders_button);
        myDownloadsButton = view.findViewById(R.id.view_downloads_button);
        myDataButton = view.findViewById(R.id.view_data_button);
        viewContactsButton = view.findViewById(R.id.my_contacts_text_view);
        TextView contactUsButton = view.findViewById(R.id.contact_us_text_view);

        contactUsButton.setOnClickListener(v -> {
           showContactUsBottomSheet();
        });

        // Asynchronous; the coin text changes later, in the response listener.
        setWalletAmount();

        tvDailyTip = view.findViewById(R.id.tvProfileDailyTip);


        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the image list goes through the storage permission check first.
                checkPermission();
            }
        });

        brandName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.updateBrandName(getContext());
            }
        });

        // Built with the context stored in onAttach, which the fragment lifecycle runs before
        // onViewCreated.
        builder = new AlertDialog.Builder(context);
        Button advButton = view.findViewById(R.id.btnAdvSettings);

        advButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent ;

                // Finishes any ServicesActivity instance held in the static reference before
                // starting a new one; if the reference is null, the NullPointerException is caught
                // and printed, so the new activity still starts.
                try {
                    ServicesActivity.servicesActivityReference.finish();

                }catch (Exception e){
                    e.printStackTrace();
                }

                intent = new Intent(context, ServicesActivity.class);

                // The "SERVICES" extra carries a screen key; the orders and contacts buttons below
                // pass "all_orders" and "my_contacts" to the same activity.
                intent.putExtra("SERVICES", "Advanced Settings");

                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);

            }
        });

        myDownloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context , DownloadedImagesActivity.class));
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);

            }
        });

        myOrdersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ServicesActivity.class);

                intent.putExtra("SERVICES", "all_orders");

                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        myDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Field keys sent to the data collection screen; the same Bundle goes both as the
                // "DATA" extra and as the startActivity options argument.
                Set<String> requiredfields = new HashSet<>(Arrays.asList("dataBusinessName", "dataName","dataPhoneNumber","dataTagLine","dataAddress","dataEmail","dataWebsite","dataFB","dataInstagram","dataWhatsApp","dataCity","dataState","dataPinCode","dataMessage","dataSelfieSourceLink","dataLogoSourceLink"));
                Bundle bundle = new Bundle();
                // The cast holds because requiredfields was built as a HashSet, which is
                // Serializable.
                bundle.putSerializable("DATA_REQUIRED", (HashSet<String>) requiredfields);
                Intent intent = new Intent(context , UserDataCollectionActivity.class);
                intent.putExtra("DATA",bundle);
                context.startActivity(intent ,bundle);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);


            }
        });

        viewContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "my_contacts");

                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // set the user profile details based on the data from the shared preference
        // if the data is not empty
        String userProfileResponse = SharedPref.getSharedPref(context).getString(USER_PROFILE_RESPONSE , "");
        // The empty-string default means nothing is cached, as on first launch; the screen then
        // waits for the server reply.
        if(!userProfileResponse.equals("")){
            setData(userProfileResponse);
        }

        // method to get the user profile details present on the server.
        profileData();

        // setting the on click listener for the view on which the numbers of coins are present
        // this is to open the GetCoinsActivity
        linearLayoutCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fragment's own startActivity and, unlike the other buttons, applies no
                // custom transition.
                startActivity(new Intent(context , GetCoinsActivity.class));
            }
        });


        // switches the home view pager to its second page

        linearLayoutPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the static HomeActivity.viewPager; index 1 is its second page.
                HomeActivity.viewPager.setCurrentItem(1);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        // The profile is requested again on every resume, so the picture is reloaded whenever the
        // fragment comes back to the foreground, for example after the screen opened by
        // setProfileIntent closes.
        setProfileImage();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for later callbacks, which may run after this method returns.
        this.context = context;
    }

    /**
     * Fetches the profile, updates the cache when the profile changed, sets Constants.SUBSCRIBED,
     * then loads the daily tip from remote config.
     */
    private void profileData() {

        String url = Api.userProfile(); // getting the url to get the user profile data
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() { // request to get the user profile data
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first array element is read; an empty array throws, and the outer
                    // catch then skips the cache update and the SUBSCRIBED assignment.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String displayname = jsonObject.getString("displayName");

                    // remain on the most up to date data
                    // if there is a change in the user profile details than use the server details rather than the shared pref ones
                    if(!response.equals(SharedPref.getSharedPref(context).getString(USER_PROFILE_RESPONSE,""))){


                        // Two separate editors, each applied on its own, store the name and the
                        // full reply.
                        SharedPref.getSharedPrefEditor(context).putString(USER_PROFILE_BRAND_NAME , displayname).apply();
                        SharedPref.getSharedPrefEditor(context).putString(USER_PROFILE_RESPONSE,response).apply();

                        setData(response);

                    }
                    // A reply without "subscribed" makes getString throw, which leaves SUBSCRIBED
                    // as "false".
                    try{
                        Constants.SUBSCRIBED = jsonObject.getString("subscribed");
                    }catch (Exception e){
                        Constants.SUBSCRIBED = "false";
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // adding the request to the queue
        MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);

        // The tip fetch starts right after the profile request is queued, without waiting for its
        // reply, so the tip can appear before or after the profile data.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance(); // getting firebase instance

        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if(task.isSuccessful()){
                    // Runs only on success and activates again after fetchAndActivate.
                    firebaseRemoteConfig.activate();
                    try{
                        // "user_profile_tip" must be a JSON string with "title" and "tip"; if it
                        // is missing or malformed, the exception is printed and the tip view keeps
                        // its current text.
                        JSONObject jsonObject = new JSONObject(firebaseRemoteConfig.getString("user_profile_tip"));
                        String title = jsonObject.getString("title");
                        String tip = jsonObject.getString("tip");

                        Spannable titleSpan = new SpannableString(title);
                        Spannable tipSpan = new SpannableString(tip);
                        // Each span covers its whole string, e.g. a title "Tip" gets the
                        // selected-tab color over characters 0 to 3.
                        titleSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tab_selected_color)),0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tipSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tab_text_color)),0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // setText followed by two appends gives a title line and a tip line, each
                        // keeping its own color span.
                        tvDailyTip.setText(titleSpan);
                        tvDailyTip.append("\n");
                        tvDailyTip.append(tipSpan);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Shared by the cached path in onViewCreated and the fresh path in profileData, so both draw
     * the phone and brand name the same way.
     */
    private void setData(String userProfileResponse){
        try {
            JSONArray jsonArray = new JSONArray(userProfileResponse);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            String phone_no = jsonObject.getString("phoneNumber");
            String displayname = jsonObject.getString("displayName");

            phone.setText(phone_no);

            // Only a displayName of exactly one space counts as unset and shows the grey prompt;
            // an empty string falls through and is shown as an empty name.
            if (displayname.equals(" ")) {
                brandName.setText("Add Brand Name");
                brandName.setTextColor(getResources().getColor(R.color.grey));
            } else {

                // A real name goes into both the static Constants.BRAND_NAME and preferences under
                // Constants.KEY_BRAND_NAME, in addition to the view.
                Constants.BRAND_NAME = displayname;

                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_BRAND_NAME,displayname).apply();


                brandName.setText(displayname);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requests the balance and writes the first element's "amount" into the coin view; a parse
     * failure or network error leaves the earlier placeholder text unchanged.
     */
    private void setWalletAmount() {

        String url = Api.setWallet();

        StringRequest walletRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try{
                    JSONArray jsonArray = new JSONArray(response);

                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    textViewCoins.setText(jsonObject.getString("amount"));

                } catch (Exception e){
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(walletRequest);

    }

    /**
     * Uses the same profile URL as profileData but reads only the image link; when the key is
     * absent or the reply does not parse, the current picture stays.
     */
    private void setProfileImage(){
        String url = Api.userProfile();
        StringRequest stringRequest = new StringRequest(Request.Method.GET , url , response -> {
            try{
                JSONArray jsonArray = new JSONArray(response);
                JSONObject userData = jsonArray.getJSONObject(0);

                if(userData.has("currentUploadedImageforImageOverLaySourceLink"))
                {
                    String imageLink = userData.getString("currentUploadedImageforImageOverLaySourceLink");

                    // Picasso loads the image asynchronously and sets it on the view when the load
                    // finishes.
                    Picasso.get().load(imageLink).into(imageViewUser);

                }


            } catch (Exception e) {
                Log.e(TAG, "onResponse: "+e.getMessage());
            }

        }, error -> {
            error.printStackTrace();
        });

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Request code that onRequestPermissionsResult matches to continue to setProfileIntent.
     */
    final int EXTERNAL_STORAGE_REQUEST_CODE = 20;
    private void checkPermission(){
        // If permission is already granted, the image list opens directly; otherwise the system
        // dialog is shown and onRequestPermissionsResult continues the flow.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);
        }
        else {
            setProfileIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked; a denial, an empty result array from a cancelled
        // request, or any other request code shows the "Permission Required" toast.
        if(requestCode == EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) //External Storage
            setProfileIntent();
        else
            Toast.makeText(context, "Permission Required", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens ServicesActivity2 with the "User_Profile_Images_List" title extra, without the custom
     * transition used by the buttons.
     */
    private void setProfileIntent() {

        Intent intent = new Intent(context, ServicesActivity2.class);

        intent.putExtra(ServicesActivity2.EXTRA_SERVICES_TITLE, "User_Profile_Images_List");

        context.startActivity(intent);
    }

    /**
     * Inflated with a null parent because the bottom sheet is the view's only container; the sheet
     * is shown before its three options are wired.
     */
    private void showContactUsBottomSheet(){
        View sheetView = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_dialogue_help, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
        TextView callText = sheetView.findViewById(R.id.tvCall);
        TextView mailText = sheetView.findViewById(R.id.tvEmail);
        TextView whatsAppText = sheetView.findViewById(R.id.tvWhatsapp);

        callText.setOnClickListener(view -> {
            // Any exception from analytics logging is caught and printed, so the sheet still
            // closes and the call action still runs.
            try{
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                // The screen value is FRAGMENT_SERVICES even though the sheet opens from this
                // profile fragment; all three options send the same keys, differing only in the
                // action value.
                bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SERVICES);
                bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_CALL);
                // The same bundle is logged to both analytics objects under EVENT_CONTACT_KAREIN.
                HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The sheet is dismissed before Constants.callUs runs, so it does not stay open behind
            // whatever that opens.
            bottomSheetDialog.dismiss();
            Constants.callUs(context);
        });

        mailText.setOnClickListener(view -> {
            try{
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SERVICES);
                bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_EMAIL);
                HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Same order as the call option: log, dismiss, then hand off to Constants.mailUs.
            bottomSheetDialog.dismiss();
            Constants.mailUs(context);
        });

        whatsAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SERVICES);
                    bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_WHATSAPP);
                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Same order again, ending with Constants.whatsAppUs.
                bottomSheetDialog.dismiss();
                Constants.whatsAppUs(context);
           }

            });

    }
}

/*
 * Collects order and profile details for a design purchase or a plain details update, showing only
 * the form fields and image pickers whose data keys arrive in the DATA_REQUIRED set. onCreate
 * reads the launching bundle, binds and hides views, maps each data key to its input field, then
 * prefills the fields from values cached in shared preferences. Tapping done checks the business
 * name, uploads a newly picked selfie and then a newly picked logo to Firebase Storage one after
 * the other, gathers field values into extraDataMap and sends them with POST on a first order or
 * PUT afterwards. A successful save then places a free template order, opens the coin purchase
 * screen with the merged data, or just closes.
 */
package com.valrerex.openupapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form state in instance fields because the save runs as a chain of asynchronous
 * callbacks, and each callback reads whatever these fields hold when it runs.
 */
public class UserDataCollectionActivity extends AppCompatActivity {

    private static final String TAG = "UserDataCollectionActiv";
    /**
     * Request codes handed to startActivityForResult so onActivityResult can tell a selfie pick
     * (10) from a logo pick (20).
     */
    private static final int GET_SELFIE_IMAGE_REQUEST_CODE = 10;
    public static final int GET_BUSINESS_LOGO_REQUEST_CODE = 20;

    ImageView selfieImageView, businessLogoImageView;
    Button selectSelfieButton, selectBusinessLogoButton, cancelButton, doneButton;
    /**
     * Both maps are keyed by data keys such as "dataCity": dataTILMap holds the layouts and
     * dataTIETMap holds the edit texts. populateDataViewsMap fills them, and image keys have no
     * entry in either.
     */
    HashMap<String, View> dataTILMap, dataTIETMap;

    // extra boolean variables
    boolean isPurchase = true;
    /**
     * isUserOrderingFirstTime picks POST over PUT in postOrPutUserData. The two upload flags
     * become true when each upload's download URL arrives.
     */
    boolean isUserOrderingFirstTime = false,isSelfieUploaded=false,isLogoUploaded=false;

    TextInputLayout userNameTIL, userEmailTIL, userPhoneNumberTIL, userAddressTIL, userBusinessNameTIL,
            userBusinessTaglineTIL, userCityTIL, userStateTIL, userPinCodeTIL, userWhatsappTIL, userFacebookTIL,
            userMessageTIL, userInstagramTIL, userWebsiteTIL;
    TextInputEditText userNameET, userEmailET, userPhoneNumberET, userAddressET, userBusinessNameET,
            userBusinessTaglineET, userCityET, userStateET, userPinCodeET, userWhatsappET, userFacebookET,
            userMessageET, userInstagramET, userWebsiteET;
    /**
     * URIs returned by the image pickers. They stay null until the user picks an image on this
     * visit, and the done handler uses that to decide whether an upload is needed.
     */
    Uri selfieImageUri,logoImageUri;
    // Firebase storage references
    FirebaseStorage firebaseStorage;
    /**
     * Both references are built once in onCreate with a timestamped object name. A second upload
     * from the same screen therefore writes to the same storage object.
     */
    StorageReference selfieStorageReference,businessLogoStorageReference;
    /**
     * Download URLs that the upload callbacks fill in. addDataToMap copies them into Constants and
     * shared preferences, so they must be set before it runs.
     */
    String selfieImageUrl = "",logoImageUrl="";


    /**
     * Prefilled order data from the launching bundle, such as designType. It is merged ahead of
     * extraDataMap, so a user value wins when both maps share a key.
     */
    HashMap<String, String> defaultDataMap = new HashMap<>();      // prefilled data
    // data filled extra by user
    HashMap<String, String> extraDataMap = new HashMap<>();
    /**
     * Data keys the caller asked for. This set decides which fields and pickers are shown, read,
     * cached and sent. It stays empty when the bundle has no DATA_REQUIRED entry.
     */
    HashSet<String> dataRequired = new HashSet<>();

    // variables coming from other activities
    String fromWhere, offerId;
    /**
     * Price as a string. The value "0" turns on the Constants and preference updates in
     * postOrPutUserData and, when designType is "template", the free order path.
     */
    String amount;

    /**
     * The initializer runs at construction, so this is the activity itself. It lets the anonymous
     * listeners reach the activity without a qualified this.
     */
    Context context = this;
    ProgressBar progressBar;
    /**
     * Blocking dialog shown from the done tap while uploads and requests run. The failure and
     * finishing steps of that chain dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_collection);

        // extract the  values from bundle
        Intent inIntent = getIntent();
        // The caller's values come in a bundle stored as the "DATA" extra, not as top-level
        // extras.
        Bundle bundle = inIntent.getBundleExtra("DATA");
        if (bundle != null) {

            Log.d(TAG, "onCreate: bundle available");
            // The presence of offerId alone marks this visit as a purchase. With no bundle at all,
            // isPurchase keeps its initial value of true.
            if (bundle.containsKey("offerId")) {
                offerId = bundle.getString("offerId");
                isPurchase = true;
            } else {
                isPurchase = false;
            }
            Log.e(TAG, "onCreate: is this a purchase? " + isPurchase);

            if (bundle.containsKey("fromWhere")) {
                fromWhere = bundle.getString("fromWhere");
            }

            if (bundle.containsKey("amount")) {
                amount = bundle.getString("amount");
            }

            // prefilled data
            if (bundle.containsKey("DEFAULT_DATA"))
                defaultDataMap = (HashMap<String, String>) bundle.getSerializable("DEFAULT_DATA");


            // Without DATA_REQUIRED the set stays empty, so bindViews hides every text field and
            // both image pickers. Without DEFAULT_DATA the default map stays empty in the same
            // way.
            if (bundle.containsKey("DATA_REQUIRED")) {
                dataRequired = (HashSet<String>) bundle.getSerializable("DATA_REQUIRED");
            }

            Log.d(TAG, "onCreate: " + amount + " " + fromWhere + " " + offerId + " "
                    +  defaultDataMap + " " + dataRequired);
        } else {
            Log.e(TAG, "onCreate: null bundle received");
        }

        // firebase storage reference
        firebaseStorage=FirebaseStorage.getInstance();
        // Object names are Constants.USER followed by the current milliseconds. The two calls may
        // read different milliseconds, and each reference stays fixed for the life of this
        // activity.
        selfieStorageReference=firebaseStorage.getReference().child("UserSelfieForDesignOrders").child(Constants.USER+System.currentTimeMillis()+".jpg");
        businessLogoStorageReference=firebaseStorage.getReference().child("UserBusinessLogoForDesignOrders").child(Constants.USER+System.currentTimeMillis()+".jpg");


        // The order of these calls matters. bindViews must follow the bundle parsing because it
        // reads dataRequired. populateDataViewsMap must follow bindViews because its arrays copy
        // the view fields as they are at that moment. getUserData needs the filled dataTIETMap.
        bindViews();
        // show progress bar for views to be set
        progressBar.setVisibility(View.VISIBLE);
        populateDataViewsMap();
        setClickListeners();
        getUserData();
    }

    /**
     * Pairs each data key with its layout and edit text by position across three parallel arrays
     * of 14 entries. For example, index 2 maps "dataPhoneNumber" to userPhoneNumberTIL and
     * userPhoneNumberET. A new field must go at the same index in all three arrays.
     */
    private void populateDataViewsMap() {
        // populate data views map
        dataTILMap = new HashMap<>();
        dataTIETMap = new HashMap<>();

        String[] keys = {
                "dataBusinessName",
                "dataName",
                "dataPhoneNumber",
                "dataTagLine",
                "dataAddress",
                "dataEmail",
                "dataWebsite",
                "dataFB",
                "dataInstagram",
                "dataWhatsApp",
                "dataCity",
                "dataState",
                "dataPinCode",
                "dataMessage"
        };

        TextInputLayout tils[] = {
                userBusinessNameTIL,
                userNameTIL, userPhoneNumberTIL,
                userBusinessTaglineTIL, userAddressTIL, userEmailTIL, userWebsiteTIL, userFacebookTIL,
                userInstagramTIL, userWhatsappTIL, userCityTIL, userStateTIL, userPinCodeTIL, userMessageTIL
        };

        TextInputEditText tiets[] = {userBusinessNameET,
                userNameET, userPhoneNumberET,
                userBusinessTaglineET, userAddressET, userEmailET,
                userWebsiteET, userFacebookET, userInstagramET,
                userWhatsappET, userCityET,
                userStateET, userPinCodeET, userMessageET};

        // The loop runs over keys.length, so tils and tiets must be at least as long as keys.
        for (int i = 0; i < keys.length; i++) {
            dataTILMap.put(keys[i], tils[i]);
            dataTIETMap.put(keys[i], tiets[i]);
        }
        Log.d(TAG, ": populateDataViewsMap called");
    }

    /**
     * Finds each view and hides the layout of any field whose key is missing from dataRequired.
     * addDataToMap walks only dataRequired, so a hidden field never reaches extraDataMap.
     */
    private void bindViews() {
        userNameTIL = findViewById(R.id.user_name_til);
        userNameET = findViewById(R.id.user_name_et);

        // hide views for data not required by user
        if (!dataRequired.contains("dataName"))
            userNameTIL.setVisibility(View.GONE);

        userEmailTIL = findViewById(R.id.user_email_til);
        userEmailET = findViewById(R.id.user_email_et);

        if (!dataRequired.contains("dataEmail"))
            userEmailTIL.setVisibility(View.GONE);

        userPhoneNumberTIL = findViewById(R.id.user_phone_til);
        userPhoneNumberET = findViewById(R.id.user_phone_et);
        if (!dataRequired.contains("dataPhoneNumber"))
            userPhoneNumberTIL.setVisibility(View.GONE);

        // Phone, business name and city are prefilled from static Constants here. getUserData runs
        // later and may overwrite them with cached values for required keys.
        userPhoneNumberET.setText(Constants.PHONE_NUMBER);

        userAddressTIL = findViewById(R.id.user_address_til);
        userAddressET = findViewById(R.id.user_address_et);

        if (!dataRequired.contains("dataAddress"))
            userAddressTIL.setVisibility(View.GONE);

        userBusinessNameTIL = findViewById(R.id.business_name_til);
        userBusinessNameET = findViewById(R.id.business_name_et);

        if (!dataRequired.contains("dataBusinessName"))
            userBusinessNameTIL.setVisibility(View.GONE);

        userBusinessNameET.setText(Constants.BRAND_NAME);

        userBusinessTaglineTIL = findViewById(R.id.business_tagline_til);
        userBusinessTaglineET = findViewById(R.id.business_tagline_et);

        if (!dataRequired.contains("dataTagLine"))
            userBusinessTaglineTIL.setVisibility(View.GONE);

        userCityTIL = findViewById(R.id.user_city_til);
        userCityET = findViewById(R.id.user_city_et);

        if (!dataRequired.contains("dataCity"))
            userCityTIL.setVisibility(View.GONE);

        userCityET.setText(Constants.CITY);

        userStateTIL = findViewById(R.id.user_state_til);
        userStateET = findViewById(R.id.user_state_et);

        if (!dataRequired.contains("dataState"))
            userStateTIL.setVisibility(View.GONE);

        userPinCodeTIL = findViewById(R.id.user_pincode_til);
        userPinCodeET = findViewById(R.id.user_pincode_et);

        if (!dataRequired.contains("dataPinCode"))
            userPinCodeTIL.setVisibility(View.GONE);

        userWhatsappTIL = findViewById(R.id.user_whatsapp_til);
        userWhatsappET = findViewById(R.id.user_whatsapp_et);

        if (!dataRequired.contains("dataWhatsApp"))
            userWhatsappTIL.setVisibility(View.GONE);

        userFacebookTIL = findViewById(R.id.user_facebook_til);
        userFacebookET = findViewById(R.id.user_facebook_et);

        if (!dataRequired.contains("dataFB"))
            userFacebookTIL.setVisibility(View.GONE);

        userInstagramTIL = findViewById(R.id.user_instagram_til);
        userInstagramET = findViewById(R.id.user_instagram_et);

        if (!dataRequired.contains("dataInstagram"))
            userInstagramTIL.setVisibility(View.GONE);

        userWebsiteTIL = findViewById(R.id.user_website_til);
        userWebsiteET = findViewById(R.id.user_website_et);

        if (!dataRequired.contains("dataWebsite"))
            userWebsiteTIL.setVisibility(View.GONE);

        userMessageTIL = findViewById(R.id.user_message_til);
        userMessageET = findViewById(R.id.user_message_et);

        if (!dataRequired.contains("dataMessage"))
            userMessageTIL.setVisibility(View.GONE);

        // The selfie preview and its button both depend on "dataSelfieSourceLink", and the logo
        // pair depends on "dataLogoSourceLink". The keys must match the ones the done handler and
        // addDataToMap check.
        selfieImageView = findViewById(R.id.data_collection_selfie_image);
        if (!dataRequired.contains("dataSelfieSourceLink"))
            selfieImageView.setVisibility(View.GONE);

        selectSelfieButton = findViewById(R.id.select_selfie_image_button);
        if (!dataRequired.contains("dataSelfieSourceLink"))
            selectSelfieButton.setVisibility(View.GONE);

        businessLogoImageView = findViewById(R.id.data_collection_logo_image);
        if (!dataRequired.contains("dataLogoSourceLink"))
            businessLogoImageView.setVisibility(View.GONE);

        selectBusinessLogoButton = findViewById(R.id.select_business_logo_button);
        if (!dataRequired.contains("dataLogoSourceLink"))
            selectBusinessLogoButton.setVisibility(View.GONE);


        cancelButton = findViewById(R.id.button_cancel);
        doneButton = findViewById(R.id.button_done);
        progressBar = findViewById(R.id.user_data_activity_progress_bar);

        // Created once here and reused by every save attempt.
        progressDialog = new ProgressDialog(this);
    }

    private void setClickListeners() {
        // set cancel button clickListener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen the way a back press does, without saving anything.
                UserDataCollectionActivity.super.onBackPressed();
            }
        });

        selectSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,
                        "Select selfie"),
                        GET_SELFIE_IMAGE_REQUEST_CODE);
            }
        });

        selectBusinessLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same picker flow as the selfie, returning under request code 20 so the result is
                // stored as the logo.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,
                        "Select Business logo"),
                        GET_BUSINESS_LOGO_REQUEST_CODE);
            }
        });


        // set continue button clickListener
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only the business name is checked before saving


                boolean checkBusinessName = checkBusinessName();
                // Only a required, empty business name blocks saving. Every other field may be
                // left empty.
                if (checkBusinessName) {
                    // set message for the dialog
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCancelable(false);
                    // Not cancelable, so the user cannot dismiss it while the uploads and requests
                    // are still running.
                    progressDialog.show();
                    // Cleared so values from an earlier failed attempt are not sent again. The
                    // upload callbacks and addDataToMap refill it for this attempt.
                    extraDataMap.clear();
                    // if all fields ok then update the user data
                    // check if selfie and logo images are available to upload
                    // first upload the selfie to firebase
                    if(dataRequired.contains("dataSelfieSourceLink")&&selfieImageUri!=null) {
                        Log.e(TAG, "onClick: first upload selfie to firebase image uri= "+selfieImageUri );
                        uploadSelfieImageToFirebase();
                    }
                else if(dataRequired.contains("dataLogoSourceLink")&&logoImageUri!=null) {
                        // first upload the logo to firebase
                        Log.e(TAG, "onClick: first upload logo to firebase image uri= "+logoImageUri );
                        uploadLogoImageToFirebase();
                    }
                    else {
                        // both are not available
                        addDataToMap();
                        postOrPutUserData();

                    }

                } else
                    Log.e(TAG, "onClick: empty businessName");
            }
        });
    }

    /**
     * Loads every cached order field from shared preferences into the static VALUE_ fields of
     * Constants and calls Constants.fillUserOrderDataMap. It then copies entries of
     * Constants.userOrderDataPairs into the views for each required key. No network call is made
     * here.
     */
    private void getUserData() {

        // populate user order data map from shared pref
        Constants.VALUE_DATA_NAME = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_NAME, "");
        Constants.VALUE_DATA_EMAIL = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_EMAIL, "");
        Constants.VALUE_DATA_PHONE = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_PHONE, "");
        Constants.VALUE_DATA_ADDRESS = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_ADDRESS, "");
        Constants.VALUE_DATA_BUSINESS_NAME = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_BUSINESS_NAME, "");
        Constants.VALUE_DATA_TAGLINE = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_TAGLINE, "");
        Constants.VALUE_DATA_CITY = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_CITY, "");
        Constants.VALUE_DATA_STATE = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_STATE, "");
        Constants.VALUE_DATA_PINCODE = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_PINCODE, "");
        Constants.VALUE_DATA_WHATSAPP = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_WHATSAPP, "");
        Constants.VALUE_DATA_FB = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_FB, "");
        Constants.VALUE_DATA_INSTAGRAM = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_INSTAGRAM, "");
        Constants.VALUE_DATA_WEBSITE = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_WEBSITE, "");
        Constants.VALUE_DATA_MESSAGE = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_MESSAGE, "");
        Constants.VALUE_DATA_LOGO_SOURCE_LINK = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_LOGO_SOURCE_LINK, "");
        Constants.VALUE_DATA_SELFIE_SOURCE_LINK = SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_SELFIE_SOURCE_LINK, "");
        Constants.fillUserOrderDataMap();

        // check if this user is ordering first time or not
        String dataBusinessName = SharedPref.getSharedPref(this).getString("dataBusinessName", "");
        if ("".equals(dataBusinessName))
            isUserOrderingFirstTime = true;
        else
            isUserOrderingFirstTime = false;

        Log.e(TAG, "getUserData: is user ordering first time= " + isUserOrderingFirstTime);

        Log.e(TAG, "getUserData: " + Constants.userOrderDataPairs);
        // Image keys load the cached URL into their preview and relabel the button. Any other key
        // fills its edit text when dataTIETMap has one.
        for (String dataKey : dataRequired) {
            if (dataKey.equals("dataSelfieSourceLink")) {
                try {
                    Picasso.get().load(Constants.userOrderDataPairs.get(dataKey)).into(selfieImageView);
                    selectSelfieButton.setText("Change selfie");
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: could not load selfie image into imageview url="
                            + " and exception= " + e.getMessage());
                    selectSelfieButton.setText("Add Selfie");

                }
            } else if (dataKey.equals("dataLogoSourceLink")) {
                try {
                    Picasso.get().load(Constants.userOrderDataPairs.get(dataKey)).into(businessLogoImageView);
                    selectBusinessLogoButton.setText("Change business logo");
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: could not load business logo image into imageview url="
                            + " and exception= " + e.getMessage());
                    selectBusinessLogoButton.setText("Add Business logo");

                }
            } else {
                TextInputEditText textInputEditText = (TextInputEditText) dataTIETMap.get(dataKey);
                // Keys with no entry in dataTIETMap are skipped.
                if (textInputEditText != null) {
                    textInputEditText.setText(Constants.userOrderDataPairs.get(dataKey));
                }
            }
        }

        // make progress gone
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Fetches saved order data for Constants.USER with a GET through the shared request queue and
     * fills the required views from the first record of the returned JSON array. Only keys present
     * in that record overwrite a view. An empty array marks the user as ordering for the first
     * time.
     */
    private void getUserDataFromServer() {
        // place a GET request to check if user data is available or not
        String url = "https://staging.api.example/v1/userorderdata/read?token=" + Constants.TOKEN
                + "&userId=" + Constants.USER;
        Log.d(TAG, "getUserData: called for user= " + Constants.USER);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: get user data JSON response= " + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() == 0) {
                                Log.d(TAG, "onResponse: no data for this user is available");
                                isUserOrderingFirstTime = true;
                            } else {
                                // populate views with the first record
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                for (String dataKey : dataRequired) {
                                    if (dataKey.equals("dataSelfieSourceLink") && jsonObject.has(dataKey)) {
                                        try {
                                            Picasso.get().load(jsonObject.getString(dataKey)).into(selfieImageView);
                                            selectSelfieButton.setText("Change selfie");
                                        } catch (Exception e) {
                                            Log.e(TAG, "onResponse: could not load selfie image into imageview" +
                                                    " url= " + jsonObject.getString(dataKey) +
                                                    "and exception= " + e.getMessage());
                                        }
                                    } else if (dataKey.equals("dataLogoSourceLink") && jsonObject.has(dataKey)) {
                                        try {
                                            Picasso.get().load(jsonObject.getString(dataKey)).into(businessLogoImageView);
                                            selectBusinessLogoButton.setText("Change business logo");
                                        } catch (Exception e) {
                                            Log.e(TAG, "onResponse: could not load business logo image into imageview" +
                                                    " url= " + jsonObject.getString(dataKey) +
                                                    "and exception= " + e.getMessage());
                                        }
                                    } else {
                                        if (jsonObject.has(dataKey)) {
                                            // if this field contains data from backend
                                            TextInputEditText textInputEditText = (TextInputEditText) dataTIETMap.get(dataKey);
                                            if (textInputEditText != null) {
                                                textInputEditText.setText(jsonObject.getString(dataKey));
                                            }
                                        }
                                    }
                                }
                            }
                            // make progress gone
                            progressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: JSON exception occurred " + e.getMessage());
                            Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
                            // make progress gone
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: Volley Error in getting user data " +
                        error.getMessage());
                // make progress gone
                progressBar.setVisibility(View.GONE);
            }
        });

        // Volley sends the request off the main thread and delivers both listeners on the main
        // thread, so the views can be touched directly in them.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Gathers values for the required keys. Non-empty text goes into extraDataMap and into shared
     * preferences under its own data key. Image URLs, which the upload callbacks already put into
     * extraDataMap, are written only to Constants and preferences. It must run after those
     * callbacks set selfieImageUrl and logoImageUrl.
     */
    private void addDataToMap() {
        Log.e(TAG, "addDataToMap: called" );
        // add a data pair to map if it is available
        for (String dataKey : dataRequired) {
            // if this dataFields is for uploading images
            if (dataKey.equals("dataSelfieSourceLink") && selfieImageUri != null) {
                Constants.VALUE_DATA_SELFIE_SOURCE_LINK = selfieImageUrl;
                SharedPref.getSharedPrefEditor(this).
                        putString(Constants.KEY_DATA_SELFIE_SOURCE_LINK, selfieImageUrl).apply();
                Log.d(TAG, "onClick: selfie uploaded");
            } else if (dataKey.equals("dataLogoSourceLink") && logoImageUri != null) {
                // add logo link to data map
                Constants.VALUE_DATA_LOGO_SOURCE_LINK = logoImageUrl;
                SharedPref.getSharedPrefEditor(this).
                        putString(Constants.KEY_DATA_LOGO_SOURCE_LINK, logoImageUrl).apply();
                Log.d(TAG, "onClick: business logo uploaded");

            } else {
                // all other data
                TextInputEditText textInputEditText = (TextInputEditText) dataTIETMap.get(dataKey);
                // Empty fields are skipped, so clearing a field keeps its older cached value and
                // sends nothing for it. Text made only of spaces counts as a value.
                if (textInputEditText != null && textInputEditText.getText() != null &&
                        !textInputEditText.getText().toString().isEmpty()) {
                    Log.d(TAG, "onClick: else data added to map for data "
                            + dataKey + " value= " + textInputEditText.getText().toString());
                    extraDataMap.put(dataKey, textInputEditText.getText().toString());

                    // save this to sharedPref
                    String value = textInputEditText.getText().toString();
                    SharedPref.getSharedPrefEditor(this).
                            putString(dataKey, value).apply();
                    Log.e(TAG, "addDataToMap: saving " + value + " to " + dataKey);
                }
            }
        }

        // cache the data fetched from editTexts on this page
        // cache user_state
        String userState = SharedPref.getSharedPref(context).getString(Constants.KEY_USER_STATE, "");
        if (userStateET.getText() != null && !userStateET.getText().toString().isEmpty()) {
            if (!userStateET.getText().toString().equals(userState)) {
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_USER_STATE,
                        userStateET.getText().toString()).apply();
            }
        }


        // cache user_city
        String userCity = SharedPref.getSharedPref(context).getString(Constants.KEY_USER_CITY, "");
        if (userCityET.getText() != null && !userCityET.getText().toString().isEmpty()) {
            if (!userCityET.getText().toString().equals(userCity)) {
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_USER_CITY,
                        userCityET.getText().toString()).apply();
            }
        }


        // cache user_address
        String userAddress = SharedPref.getSharedPref(context).getString(Constants.KEY_USER_ADDRESS, "");
        if (userAddressET.getText() != null && !userAddressET.getText().toString().isEmpty()) {
            if (!userAddressET.getText().toString().equals(userAddress)) {
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_USER_ADDRESS,
                        userAddressET.getText().toString()).apply();
            }
        }
    }

    /**
     * Decodes the picked image, re-encodes it as JPEG at quality 40 to shrink it, and uploads the
     * bytes. If decoding throws an IOException, the original file is uploaded instead. On success
     * it asks for the download URL, records it, then either chains into the logo upload or
     * finishes with addDataToMap and postOrPutUserData.
     */
    private void uploadSelfieImageToFirebase() {

        byte[] compressedImageFile = null;
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selfieImageUri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // compress the bitmap as JPEG at quality 40
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

            compressedImageFile = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        UploadTask uploadTask ;
        // compressedImageFile stays null only when getBitmap threw, and that selects the putFile
        // fallback.
        if(compressedImageFile!=null)
            uploadTask= selfieStorageReference.putBytes(compressedImageFile);
        else {
            uploadTask= selfieStorageReference.putFile(selfieImageUri);

        }

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The snapshot's reference points to the stored object. Its download URL is
                // fetched in a second asynchronous step, and only that step continues the chain.
                Task<Uri> downloadUri = taskSnapshot.getMetadata().getReference().getDownloadUrl();
                downloadUri.addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        selfieImageUrl = uri.toString();
                        Log.e(TAG, "onSuccess: selfie image download url=" + selfieImageUrl);
                        // The URL is put into the map here because addDataToMap never adds image
                        // keys to extraDataMap. selfieImageUrl is also set first so that
                        // addDataToMap copies the new URL into preferences.
                        extraDataMap.put("dataSelfieSourceLink", selfieImageUrl);
                        isSelfieUploaded=true;
                        // check if need to upload logo too
                        if(dataRequired.contains("dataLogoSourceLink")&&logoImageUri!=null)
                            uploadLogoImageToFirebase();
                        else{
                            // no logo is available
                            addDataToMap();
                            postOrPutUserData();

                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: selfie Image Upload failed " + e.getMessage());
                // After a failed upload the dialog closes and the user can tap done again. That
                // tap clears extraDataMap and starts the chain over.
                progressDialog.dismiss();
                Toast.makeText(context, "Error occurred please try again",
                        Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                Log.d(TAG, "onProgress: selfie image upload in progress");
            }
        });

    }

    /**
     * Uses the same compress-then-upload steps as the selfie upload, against the logo reference.
     * It always ends the chain itself, because any selfie upload has already finished before it is
     * called.
     */
    private void uploadLogoImageToFirebase() {
        byte[] compressedImageFile = null;
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), logoImageUri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // compress the bitmap as JPEG at quality 40
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

            compressedImageFile = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        UploadTask uploadTask ;
        if(compressedImageFile!=null)
            uploadTask = businessLogoStorageReference.putBytes(compressedImageFile);
        else{
            uploadTask = businessLogoStorageReference.putFile(logoImageUri);

        }
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Task<Uri> downloadUri = taskSnapshot.getMetadata().getReference().getDownloadUrl();
                downloadUri.addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // This local shadows the field of the same name, so the field is written
                        // through the qualified this below. addDataToMap reads the field, not this
                        // local.
                        String logoImageUrl = uri.toString();
                        Log.e(TAG, "onSuccess: logo image download url=" + logoImageUrl);
                        extraDataMap.put("dataLogoSourceLink", logoImageUrl);
                        isLogoUploaded=true;
                        UserDataCollectionActivity.this.logoImageUrl=logoImageUrl;
                        addDataToMap();
                        postOrPutUserData();

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: logo Image Upload failed " + e.getMessage());

                progressDialog.dismiss();
                Toast.makeText(context, "Error occurred please try again",
                        Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                Log.d(TAG, "onProgress: logo image upload in progress");
            }
        });
    }

    /**
     * When the order is free (amount "0") and a field is required, the typed business name,
     * address and email replace the app-wide Constants values and their preference entries, but
     * only when they differ. For example, a new email differing from Constants.EMAIL is stored in
     * both places. It then sends a POST to create the record on a first order, or a PUT to update
     * it otherwise.
     */
    private void postOrPutUserData() {
        // BRAND_NAME constant field is updated
        if (dataRequired.contains("dataBusinessName") &&
                "0".equals(amount)) {

            if (userBusinessNameET.getText() != null) {
                String brandName = userBusinessNameET.getText().toString();
                if (!brandName.equals(Constants.BRAND_NAME)) {
                    Constants.BRAND_NAME = userBusinessNameET.getText().toString();
                    // save to shared pref
                    SharedPref.getSharedPrefEditor(UserDataCollectionActivity.this)
                            .putString(Constants.KEY_BRAND_NAME, userBusinessNameET.getText().toString())
                            .apply();
                }
            }
        }

        if (dataRequired.contains("dataAddress") &&
                "0".equals(amount)) {

            if (userAddressET.getText() != null) {
                String userAddress = userAddressET.getText().toString();
                if (!userAddress.equals(Constants.USER_ADDRESS)) {
                    Constants.USER_ADDRESS = userAddressET.getText().toString();
                    // save to shared pref
                    SharedPref.getSharedPrefEditor(UserDataCollectionActivity.this)
                            .putString(Constants.KEY_ADDRESS, userAddressET.getText().toString())
                            .apply();
                }
            }
        }

        // EMAIL constant field is updated
        if (dataRequired.contains("dataEmail") &&
                "0".equals(amount)) {

            if (userEmailET.getText() != null) {
                String email = userEmailET.getText().toString();
                if (!email.equals(Constants.EMAIL)) {
                    Constants.EMAIL = userEmailET.getText().toString();

                    // save to shared pref
                    Log.e(TAG, "postOrPutUserData: user email "+ userEmailET.getText().toString() );
                    SharedPref.getSharedPrefEditor(UserDataCollectionActivity.this)
                            .putString(Constants.KEY_EMAIL, userEmailET.getText().toString())
                            .apply();
                }
            }
        }

        if (isUserOrderingFirstTime)
            postUserData();
        else
            putUserData();

    }

    /**
     * Creates the record with form-encoded parameters: the user id, the phone number and, when
     * set, the business name from Constants, plus every entry of extraDataMap. Any response that
     * parses as a JSON object continues the flow, whatever its message says.
     */
    private void postUserData() {
        // place a POST call to create new userorderdata
        String url = "https://staging.api.example/v1/userorderdata/create?token=" + Constants.TOKEN;
        Log.d(TAG, "postUserData: called");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the record exists now: a retry updates it
                        isUserOrderingFirstTime = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d(TAG, "onResponse: JSON response for POSt user data= " + response);
                            // The message value is only logged and never changes the flow.
                            if (jsonObject.has("message"))
                                if (jsonObject.getString("message").equalsIgnoreCase("successful"))
                                    Log.d(TAG, "onResponse: successful data post");

                            // if this is a purchase then verify the subscription
                            if (isPurchase) {
                                Log.e(TAG, "onResponse: this is a purchase");
                                sendIntentForPayment();
                            } else {
                                // this is just collecting user details
                                Log.e(TAG, "onResponse: Just collecting user details");


                                Toast.makeText(UserDataCollectionActivity.this, "Details Saved", Toast.LENGTH_SHORT).show();

                                // make progress gone
                                progressDialog.dismiss();
                                UserDataCollectionActivity.super.onBackPressed();
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON object leaves the screen open with the
                            // dialog closed. isUserOrderingFirstTime is already false, so the next
                            // tap sends a PUT.
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: JSON exception occurred while posting data " + e.getMessage());
                            Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error occurred " + error.getMessage());
                Toast.makeText(context, "Error occurred while adding data", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", Constants.USER);
                params.put("userPhoneNumber", Constants.PHONE_NUMBER);
                if (Constants.BRAND_NAME != null && !Constants.BRAND_NAME.isEmpty())
                    params.put("businessName", Constants.BRAND_NAME);

                // putAll comes last, so an extraDataMap entry overwrites any fixed parameter with
                // the same key.
                params.putAll(extraDataMap);
                Log.d(TAG, "getParams: for post data " + params);
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Updates the record with extraDataMap as the only parameters, while the user id travels in
     * the URL. The response body is not inspected, so any reply that Volley does not treat as an
     * error counts as saved.
     */
    private void putUserData() {
        // place a PUT call to update userorderdata
        String url = "https://staging.api.example/v1/userorderdata/update/" + Constants.USER + "?token="
                + Constants.TOKEN + "&userId=" + Constants.USER;
        Log.d(TAG, "putUserData: called for user= " + Constants.USER);

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: response on PUT user data= " + response);
                        // if this is a purchase then verify the subscription
                        if (isPurchase) {
                            Log.e(TAG, "onResponse: this is a purchase");
                            sendIntentForPayment();
                        } else {
                            // this is just collecting user details
                            Log.e(TAG, "onResponse: Just collecting user details");

                            Toast.makeText(UserDataCollectionActivity.this, "Details Saved", Toast.LENGTH_SHORT).show();

                            // make progress gone
                            progressDialog.dismiss();
                            UserDataCollectionActivity.super.onBackPressed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error while putting user data " + error.getMessage());
                Toast.makeText(context, "An error occurred, please retry.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d(TAG, "getParams: called for PUT data params= " + extraDataMap);
                // Returns the activity's own map instance, not a copy.
                return extraDataMap;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Continues a save in one of two ways. A free template (designType "template" and amount "0")
     * stores a default template chosen by how many keys were required, then places the order
     * directly. Anything else merges defaultDataMap with extraDataMap and opens GetCoinsActivity
     * for payment.
     */
    private void sendIntentForPayment() {

        if ("template".equals(defaultDataMap.get("designType")) && amount.equals("0")) {
            // set template value accordingly
            Log.e(TAG, "sendIntentForPayment: free template");
            Toast.makeText(this, "Default template set", Toast.LENGTH_SHORT).show();
            // The template is chosen only by the size of dataRequired, not by which keys it holds.
            // Two keys pick the first image, three pick the second, and any other count, including
            // four, picks the third. Each choice is stored in preferences and in
            // Constants.USER_DEFAULT_TEMPLATE_URL.
            if (dataRequired.size() == 2) {
                // this is a template requiring only basic info (brand_name and number)
                Log.e(TAG, "sendIntentForPayment: template with only brand name and phone");
                SharedPref.getSharedPrefEditor(UserDataCollectionActivity.this)
                        .putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "template").apply();

                SharedPref.getSharedPrefEditor(context)
                        .putString(Constants.KEY_DEFAULT_TEMPLATE_URL,
                                "https://storage.example/BGaaTemplate021201.jpg")
                        .apply();

                Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/" +
                        "BGaaTemplate021201.jpg";

            } else if (dataRequired.size() == 3) {
                Log.e(TAG, "sendIntentForPayment: template with brand name, phone and email");
                // this is a template requiring only three basic info (brand_name, number and email)
                SharedPref.getSharedPrefEditor(UserDataCollectionActivity.this)
                        .putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "template").apply();
                SharedPref.getSharedPrefEditor(context)
                        .putString(Constants.KEY_DEFAULT_TEMPLATE_URL,
                                "https://storage.example/BGaaTemplate021202.jpg")
                        .apply();

                Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/" +
                        "BGaaTemplate021202.jpg";
            } else {

                Log.e(TAG, "sendIntentForPayment: template with brand name, phone and email and address");
                // this is a template requiring only four basic info (brand_name, number email and address)
                SharedPref.getSharedPrefEditor(UserDataCollectionActivity.this)
                        .putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "template").apply();
                SharedPref.getSharedPrefEditor(context)
                        .putString(Constants.KEY_DEFAULT_TEMPLATE_URL,
                                "https://storage.example/BGaaTemplate021203.jpg")
                        .apply();

                Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/" +
                        "BGaaTemplate021203.jpg";
            }

            // place a design order api call here
            placeDesignOrder();
        } else {
            Log.d(TAG, "sendIntentForPayment: called");

            // Extra data is added second, so it wins on a shared key. For example, a default
            // {designType} and an extra {dataCity} give a map with both entries.
            HashMap<String, String> finalMap = new HashMap<>();
            finalMap.putAll(defaultDataMap);
            finalMap.putAll(extraDataMap);

            Log.d(TAG, "sendIntentForPayment: final data map= " + finalMap);

            Bundle bundle = new Bundle();
            bundle.putString("fromWhere", fromWhere);
            bundle.putString("amount", amount);
            bundle.putString("offerId", offerId);
            bundle.putSerializable("DESIGN_DATA", finalMap);

            Log.d(TAG, "sendIntentForPayment: bundle to be sent= " + bundle);
            // call buy coins offer activity
            progressDialog.dismiss();
            Intent intent = new Intent(this, GetCoinsActivity.class);
            intent.putExtra("SUBSCRIPTION_DATA", bundle);
            // The bundle goes in twice: as the SUBSCRIPTION_DATA extra that carries the data, and
            // as the options argument of startActivity.
            context.startActivity(intent, bundle);
            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            // Finished so that pressing back on the payment screen does not return to this form.
            this.finish();
        }
    }

    /**
     * Fails only when the business name is required and its text is null or empty, and then shows
     * the error on its layout. It returns true in every other case, including when the field is
     * hidden.
     */
    private boolean checkBusinessName() {
        boolean checkBusinessName = true;
        if (dataRequired.contains("dataBusinessName") &&
                (userBusinessNameET.getText() == null ||
                        TextUtils.isEmpty(userBusinessNameET.getText()))) {
            // this is a required field and is empty
            // therefore show error
            checkBusinessName = false;
            Log.e(TAG, "checkBusinessName: field empty");
            userBusinessNameTIL.setError("Field cannot be empty");
        }
        return checkBusinessName;
    }


    /**
     * Stores the picked URI and shows it as a preview, while the upload waits for the done tap. A
     * cancelled pick or a null intent leaves any earlier choice as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == GET_SELFIE_IMAGE_REQUEST_CODE) {
                Log.d(TAG, "onActivityResult: selfie image data= " + data);
                selfieImageUri = data.getData();
                Log.d(TAG, "onActivityResult: selfie image uri= " + selfieImageUri);
                Picasso.get().load(selfieImageUri).into(selfieImageView);

            } else if (requestCode == GET_BUSINESS_LOGO_REQUEST_CODE) {
                Log.d(TAG, "onActivityResult: business logo data= " + data);
                logoImageUri = data.getData();
                Log.d(TAG, "onActivityResult: business logo uri= " + logoImageUri);
                Picasso.get().load(logoImageUri).into(businessLogoImageView);
            }

        }
    }

    /**
     * Returns the content provider's display name for content URIs, and otherwise the part of the
     * path after the last slash. For example, a path "/x/pic.jpg" with no provider name yields
     * "pic.jpg", and a path with no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The finally block closes the cursor even if reading the display name throws.
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Posts the merged default and extra data as a design order to the URL from
     * Api.placeDesignOrder. A "successful" message shows a toast and logs an order-placed event to
     * two analytics loggers held statically on HomeActivity. Any reply that parses then closes the
     * screen, while a reply with no message key, or one that is not JSON, only closes the dialog.
     */
    private void placeDesignOrder() {

        String apiUrl = Api.placeDesignOrder();
        Log.d(TAG, "placeDesignOrder: called for user= " + Constants.USER + " with url= " + apiUrl);

        // post for user order data
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: place design Order api response " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("message").equalsIgnoreCase("successful")) {

                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String designOrderId = dataObject.getString("_id");
                                Toast.makeText(UserDataCollectionActivity.this,
                                        "Design Order Successfully placed.", Toast.LENGTH_SHORT).show();

                                // Event logging is wrapped so that any exception while building or
                                // logging the event never stops the screen from closing.
                                try {
                                    // send an event to firebase
                                    Bundle firebaseAnalyticsBundle = new Bundle();
                                    firebaseAnalyticsBundle.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "DESIGN");
                                    firebaseAnalyticsBundle.putString("DESIGN_TYPE", defaultDataMap.get("designType"));
                                    firebaseAnalyticsBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                                    firebaseAnalyticsBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                                    firebaseAnalyticsBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                                    firebaseAnalyticsBundle.putString("OFFER_ID", defaultDataMap.get("designOrderedId"));
                                    // The amount and status are fixed because this method is
                                    // reached only from the free template path in
                                    // sendIntentForPayment.
                                    firebaseAnalyticsBundle.putString("AMOUNT", "0");
                                    firebaseAnalyticsBundle.putString("STATUS", "PAID");
                                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, firebaseAnalyticsBundle);
                                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, firebaseAnalyticsBundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: Error while logging firebase event while ordering logo caught");
                                }

                            }

                            // finish progress dialog
                            progressDialog.dismiss();
                            // finish the activity
                            UserDataCollectionActivity.super.onBackPressed();

                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: JSON exception caught in design order api message " + e.getMessage());
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in placing design order " + error.getMessage());
                Toast.makeText(context, "An error occurred, please retry.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.putAll(defaultDataMap);
                // Extra data is added after the defaults, so user-entered values override the
                // prefilled ones on shared keys.
                params.putAll(extraDataMap);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


}

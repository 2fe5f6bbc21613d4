/*
 * Holds the app's process-wide session state as mutable static fields, the preference key names
 * used to persist that state, and static helpers that call the backend, show dialogs and open
 * contact intents. Network helpers queue Volley string requests through MySingleton. On success
 * they write parsed values into these static fields and into shared preferences, so later screens
 * can read either one. getUserDetails reloads the fields from the "MyPref" file, and getUserTags
 * calls it once its request succeeds. Several helpers cast the given Context to Activity, so they
 * need an Activity context.
 */
package com.valrerex.openupapp.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.fragments.HomeFragment;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every shown member except the context field is static, so a value written by one screen is seen
 * by every other screen in the same process.
 */
public class Constants {

    private static final String TAG = "Constants";

    /**
     * Fixed template image locations. The two flags below are mutable switches that start off and
     * can be flipped at run time by any caller.
     */
    public static final String TEMPLATE1 = "https://cdn.example/BGaaTemplate021201.jpg";
    public static final String TEMPLATE2 = "https://cdn.example/BGaaTemplate021202.jpg";
    public static final String TEMPLATE3 = "https://cdn.example/BGaaTemplate021203.jpg";
    public static boolean SHOW_BRAND_NAME_ON_IMAGE = false;
    public static boolean SHOW_TEMPLATE_ON_IMAGE = false;

    // paytm constants
    public static final String M_ID = "YOUR_PAYTM_MERCHANT_ID";
    /**
     * Fixed request values for the payment settings grouped under the comment above; nothing in
     * this class changes them.
     */
    public static final String INDUSTRY_TYPE_ID = "Retail109";
    public static final String WEBSITE = "APPPROD";
    public static final String CHANNEL_ID = "WAP";
    public static final String CALLBACK_URL = "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp";

    /**
     * Preference key for the wallet balance string. getUserDetails reads it, and setWalletAmount
     * and sendReferCode write it.
     */
    public static final String WALLET_AMOUNT_KEY = "WALLET_AMOUNT_KEY";

    /**
     * Shared mutable holders. The static progressDialog is separate from the local ProgressDialog
     * objects that profileData and updateBrandName create.
     */
    public static int PAYMENTS_ENVIRONMENT;
    public static ProgressDialog progressDialog;
    /**
     * The only non-static member, so it exists only on an explicitly constructed Constants object
     * and is not used by any static method here.
     */
    public Context context;

    // firebase constants
    public static final String F_CHANNEL_ID = "my_channel_01";
    /**
     * Name and description for the notification channel identified by F_CHANNEL_ID.
     */
    public static final String F_CHANNEL_NAME = "acmeapps Notification";
    public static final String F_CHANNEL_DESCRIPTION = "acmeapps";

    // Suffix to number representation Map
    private final static NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        // Keys are the lower bound of each unit. floorEntry in format picks the largest key not
        // above the value, so 999_999 maps to 1_000 and "k", and 1_000_000 maps to "M".
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Shared two-dimensional string table that stays null until some caller assigns it.
     */
    public static String[][] getNowDataArray;

    /**
     * Abbreviates a count to at most one decimal plus a unit letter. For example, 1_234 becomes
     * "1.2k", 2_000 becomes "2k", 1_500_000 becomes "1.5M" and 999_999 becomes "999k".
     * Long.MAX_VALUE falls under "E" and gives "9.2E".
     */
    public static String format(long value) {
        // Values below 1000, including zero and every negative, are returned unchanged. This
        // guarantees that floorEntry below always finds an entry.
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one extra digit: 1_234 / 100 = 12, and 1_500_000 /
        // 100_000 = 15.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only when the scaled number has two digits and its last digit is not
        // zero. 12 gives 1.2 and 20 gives a plain 2. 9999, from 999_999, fails the < 100 test and
        // prints as 999.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Sends a GET to the tag URL built from the token and user. Its only effect on success is to
     * reload the session fields; failures are ignored silently.
     */
    public static void getUserTags(String token,String user, Context context) {

        String url = Api.userTags(token, user);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is not read. Success just refreshes the static fields from the
                // preference file.
                Constants.getUserDetails(context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued on the shared request queue, so the callbacks run later, after this method has
        // returned.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Session values filled by getUserDetails and the network callbacks. They are empty until
     * those run, except WALLET_AMOUNT, which starts at the same "499" that getUserDetails uses as
     * its default.
     */
    public static String TOKEN = "";
    public static String USER = "";
    public static String WALLET_AMOUNT = "499";
    public static String PHONE_NUMBER = "";
    public static String BRAND_NAME = "";
    public static String REFER_CODE = "";
    public static String FIREBASE_TOKEN = "";
    public static String EMAIL = "";
    public static String USER_T_EMAIL = "";
    public static String FB_ID = "";
    public static String CITY = "";
    public static String USER_DEFAULT_TEMPLATE_URL = "";
    public static String USER_ADDRESS = "";
    /**
     * Updated by getReferredUser from the server count and also stored under the preference key
     * "NUMBER_OF_REFERRALS".
     */
    public static int NUMBER_OF_REFERRALS = 0;
    public static String REFERRED_BY_REFER_CODE = "";
    public static int NEW_OFFER_COINS = 0;

    // SharedPreferences Keys
    public static String KEY_NEW_OFFER_COINS = "NEW_OFFER_COINS";
    public static String KEY_NEW_OFFER_COINS_VERSION = "NEW_OFFER_COINS_VERSION";
    public static String KEY_LOG_IN = "LogIn";
    public static String VALUE_LOG_IN = "LoggedIn";
    public static String KEY_TOKEN = "Token";
    public static String KEY_USER = "User";
    public static String KEY_PHONE_NUMBER = "PhoneNumber";
    public static String KEY_COUNTER = "Counter";
    public static String KEY_REFER_CODE = "ReferCode";
    public static String KEY_BRAND_NAME = "BrandName";
    public static String KEY_TAG_LINE = "TagLine";
    public static String KEY_USER_NAME = "UserName";
    public static String KEY_ADDRESS = "Address";
    public static String KEY_EMAIL = "EMAIL";

    public static String KEY_SUBSCRIBED = "SUBSCRIBED";
    public static String KEY_PAID_FOR_WATERMARK_REMOVAL = "PAID FOR WATERMARK REMOVAL";

    public static String KEY_USER_CITY = "USER CITY";
    public static String KEY_USER_STATE = "USER STATE";
    public static String KEY_USER_ADDRESS = "USER ADDRESS";
    public static String KEY_LOGO_ORDER_STATUS = "USER LOGO ORDER STATUS";
    public static String KEY_WHATSAPP_GROUP_PAID = "USER WHATSAPP GROUP PAID";

    public static String KEY_DEFAULT_TEMPLATE_TYPE = "DEFAULT TEMPLATE TYPE";
    public static String KEY_DEFAULT_TEMPLATE_URL = "DEFAULT TEMPLATE URL";
    public static String KEY_SHOW_BRAND_NAME_ON_IMAGE = "SHOW BRAND NAME ON IMAGE";
    public static String KEY_SHOW_TEMPLATE_ON_IMAGE = "SHOW TEMPLATE ON IMAGE";

    public static String WATERMARK_REMOVAL_MONTHLY_ID = "WATERMARK_REMOVAL_MONTHLY_ID";
    public static String WATERMARK_REMOVAL_MONTHLY_PRICE = "WATERMARK_REMOVAL_MONTHLY_PRICE";
    public static String WATERMARK_REMOVAL_YEARLY_ID = "WATERMARK_REMOVAL_YEARLY_ID";
    public static String WATERMARK_REMOVAL_YEARLY_PRICE = "WATERMARK_REMOVAL_YEARLY_PRICE";

    public static String KEY_DIGITAL_VISITING_CARD = "DIGITAL_VISITING_CARD";
    public static String KEY_REFERRED_BY_REFER_CODE = "REFERRED_BY_REFER_CODE";

    public static String KEY_DONT_SHOW_RATING_DIALOGUE_BOX = "DONT_SHOW_RATING_DIALOGUE_BOX";
    /**
     * The trailing space is part of this key, so readers must use this field and not retype the
     * text.
     */
    public static String KEY_DONT_SHOW_CHANGE_BRAND_NAME_DIALOGUE_BOX = "DONT_SHOW_CHANGE_BRAND_NAME_DIALOGUE_BOX ";
    /**
     * Allows 1 to 30 characters from the listed set and whitespace. Inside the class, +-/ is a
     * range from '+' to '/', so ',', '-' and '.' are also allowed.
     */
    public static String REGEX = "^[a-zA-Z0-9._$'\"*()+-/?:;,<>!@\\s]{1,30}$";

    /**
     * In-memory copies of persisted flags, held as strings. SUBSCRIBED stays "false" until
     * getUserDetails or profileData sets it.
     */
    public static String SUBSCRIBED = "false";
    public static String PAID_FOR_WATERMARK_REMOVAL = "";
    public static String LOGO_ORDER_STATUS = "";
    public static String WHATSAPP_GROUP_PAID = "";

    /**
     * The key for the terms image URL. The value below starts empty until some caller assigns it.
     */
    public static String KEY_WHATSAPP_TERMS_AND_CONDITIONS_IMAGE_URL = "WHATSAPP_TERMS_AND_CONDITIONS_IMAGE_URL";
    public static String WHATSAPP_TNC_URL = "";


    public static String KEY_RANDOM_ACTION_DATA_STRING = "RANDOM_ACTION_DATA_STRING";
    public static String KEY_RANDOM_ACTION_DATA_VERSION = "RANDOM_ACTION_DATA_VERSION";

    /**
     * Keys of the order-data map. Each one pairs with the VALUE_DATA_ field that has the same
     * suffix.
     */
    public static String KEY_DATA_NAME = "dataName";
    public static String KEY_DATA_EMAIL = "dataEmail";
    public static String KEY_DATA_PHONE = "dataPhoneNumber";
    public static String KEY_DATA_ADDRESS = "dataAddress";
    public static String KEY_DATA_BUSINESS_NAME = "dataBusinessName";
    public static String KEY_DATA_TAGLINE = "dataTagLine";
    public static String KEY_DATA_CITY = "dataCity";
    public static String KEY_DATA_STATE = "dataState";
    public static String KEY_DATA_PINCODE = "dataPinCode";
    public static String KEY_DATA_WHATSAPP = "dataWhatsApp";
    public static String KEY_DATA_FB = "dataFB";
    public static String KEY_DATA_INSTAGRAM = "dataInstagram";
    public static String KEY_DATA_WEBSITE = "dataWebsite";
    public static String KEY_DATA_MESSAGE = "dataMessage";
    public static String KEY_DATA_SELFIE_SOURCE_LINK = "dataSelfieSourceLink";
    public static String KEY_DATA_LOGO_SOURCE_LINK = "dataLogoSourceLink";

    /**
     * Current order-data values. Assigning one of these does not change userOrderDataPairs until
     * fillUserOrderDataMap runs.
     */
    public static String VALUE_DATA_NAME = "";
    public static String VALUE_DATA_EMAIL = "";
    public static String VALUE_DATA_PHONE = "";
    public static String VALUE_DATA_ADDRESS = "";
    public static String VALUE_DATA_BUSINESS_NAME = "";
    public static String VALUE_DATA_TAGLINE = "";
    public static String VALUE_DATA_CITY = "";
    public static String VALUE_DATA_STATE = "";
    public static String VALUE_DATA_PINCODE = "";
    public static String VALUE_DATA_WHATSAPP = "";
    public static String VALUE_DATA_FB = "";
    public static String VALUE_DATA_INSTAGRAM = "";
    public static String VALUE_DATA_WEBSITE = "";
    public static String VALUE_DATA_MESSAGE = "";
    public static String VALUE_DATA_SELFIE_SOURCE_LINK = "";
    public static String VALUE_DATA_LOGO_SOURCE_LINK = "";



    /**
     * The instance initializer runs when the class loads and stores the VALUE_DATA_ strings
     * present then, which are all empty, under sixteen keys. The map keeps the string each field
     * referred to at put time, so reassigning a field later leaves the entry unchanged.
     */
    public static HashMap<String, String> userOrderDataPairs = new HashMap<String, String>() {
        {
            put(Constants.KEY_DATA_NAME, VALUE_DATA_NAME);
            put(Constants.KEY_DATA_EMAIL, VALUE_DATA_EMAIL);
            put(Constants.KEY_DATA_PHONE, VALUE_DATA_PHONE);
            put(Constants.KEY_DATA_BUSINESS_NAME, VALUE_DATA_BUSINESS_NAME);
            put(Constants.KEY_DATA_ADDRESS, VALUE_DATA_ADDRESS);
            put(Constants.KEY_DATA_TAGLINE, VALUE_DATA_TAGLINE);
            put(Constants.KEY_DATA_CITY, VALUE_DATA_CITY);
            put(Constants.KEY_DATA_STATE, VALUE_DATA_STATE);
            put(Constants.KEY_DATA_PINCODE, VALUE_DATA_PINCODE);
            put(Constants.KEY_DATA_WHATSAPP, VALUE_DATA_WHATSAPP);
            put(Constants.KEY_DATA_FB, VALUE_DATA_FB);
            put(Constants.KEY_DATA_INSTAGRAM, VALUE_DATA_INSTAGRAM);
            put(Constants.KEY_DATA_WEBSITE, VALUE_DATA_WEBSITE);
            put(Constants.KEY_DATA_MESSAGE, VALUE_DATA_MESSAGE);
            put(Constants.KEY_DATA_LOGO_SOURCE_LINK, VALUE_DATA_LOGO_SOURCE_LINK);
            put(Constants.KEY_DATA_SELFIE_SOURCE_LINK, VALUE_DATA_SELFIE_SOURCE_LINK);
        }
    };

    /**
     * Re-puts all sixteen pairs so the map reflects the VALUE_DATA_ fields as they are now. Call
     * it after editing those fields and before reading the map. Entries under other keys are left
     * in place.
     */
    public static void fillUserOrderDataMap(){
        userOrderDataPairs.put(KEY_DATA_NAME, VALUE_DATA_NAME);
        userOrderDataPairs.put(KEY_DATA_EMAIL, VALUE_DATA_EMAIL);
        userOrderDataPairs.put(KEY_DATA_PHONE, VALUE_DATA_PHONE);
        userOrderDataPairs.put(KEY_DATA_BUSINESS_NAME, VALUE_DATA_BUSINESS_NAME);
        userOrderDataPairs.put(KEY_DATA_ADDRESS, VALUE_DATA_ADDRESS);
        userOrderDataPairs.put(KEY_DATA_TAGLINE, VALUE_DATA_TAGLINE);
        userOrderDataPairs.put(KEY_DATA_CITY, VALUE_DATA_CITY);
        userOrderDataPairs.put(KEY_DATA_STATE, VALUE_DATA_STATE);
        userOrderDataPairs.put(KEY_DATA_PINCODE, VALUE_DATA_PINCODE);
        userOrderDataPairs.put(KEY_DATA_WHATSAPP, VALUE_DATA_WHATSAPP);
        userOrderDataPairs.put(KEY_DATA_FB, VALUE_DATA_FB);
        userOrderDataPairs.put(KEY_DATA_INSTAGRAM, VALUE_DATA_INSTAGRAM);
        userOrderDataPairs.put(KEY_DATA_WEBSITE, VALUE_DATA_WEBSITE);
        userOrderDataPairs.put(KEY_DATA_MESSAGE, VALUE_DATA_MESSAGE);
        userOrderDataPairs.put(KEY_DATA_LOGO_SOURCE_LINK, VALUE_DATA_LOGO_SOURCE_LINK);
        userOrderDataPairs.put(KEY_DATA_SELFIE_SOURCE_LINK, VALUE_DATA_SELFIE_SOURCE_LINK);
    }

    /**
     * Reloads the session fields from the private "MyPref" preferences. Each missing key falls
     * back to a default: empty for most, "499" for the wallet and "false" for SUBSCRIBED.
     */
    public static void getUserDetails(Context context) {
        SharedPreferences sp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        TOKEN = sp.getString(KEY_TOKEN, "");
        USER = sp.getString(KEY_USER, "");
        REFER_CODE = sp.getString(KEY_REFER_CODE, "");
        PHONE_NUMBER = sp.getString(KEY_PHONE_NUMBER, "");
        // BRAND_NAME defaults to a single space rather than an empty string. Callers that test it
        // with trim(), such as updateBrandName, still treat it as no brand name.
        BRAND_NAME = sp.getString(KEY_BRAND_NAME, " ");
        FIREBASE_TOKEN = sp.getString("FirebaseToken", "");
        WALLET_AMOUNT = sp.getString(Constants.WALLET_AMOUNT_KEY, "499");
        SUBSCRIBED = sp.getString(KEY_SUBSCRIBED, "false");
        Log.e(TAG, "getUserDetails: USER : " + USER + "\nREFER_CODE : " + REFER_CODE+"PHONE NUMBER "+PHONE_NUMBER);

        // subscribe to the user's phone number topic only once
        if (SharedPref.getSharedPref(context).getInt("F_PHONE_NUMBER_TOPIC", 0) == 0) {
            // The flag is written before subscribing, so the topic subscription is requested once
            // even though this method can run many times.
            SharedPref.getSharedPrefEditor(context).putInt("F_PHONE_NUMBER_TOPIC", 1).apply();
            FirebaseMessaging.getInstance().subscribeToTopic(PHONE_NUMBER);
        }
    }

    /**
     * Fetches the profile and updates the phone number, brand name and subscription flag in
     * memory. Only the brand name and subscription flag are persisted.
     */
    public static void profileData(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Loading...");
        pd.setCancelable(false);

        String url = Api.userProfile();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a JSON array and uses only its first object. phoneNumber is read
                    // before displayName, so if displayName is missing, PHONE_NUMBER is already
                    // overwritten while BRAND_NAME keeps its old value.
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    PHONE_NUMBER = object.getString("phoneNumber");
                    BRAND_NAME = object.getString("displayName");

                    SharedPref.getSharedPrefEditor(context).putString(KEY_BRAND_NAME, BRAND_NAME).apply();

                    Log.e(TAG, "onResponse: brandName " + BRAND_NAME);

                    // subscribed is optional. When it is absent the field becomes "false", but the
                    // stored preference keeps its previous value.
                    try {
                        SUBSCRIBED = object.getString("subscribed");
                        SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_SUBSCRIBED, SUBSCRIBED).apply();
                    } catch (Exception ignored) {
                        SUBSCRIBED = "false";
                    }

                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed and no field changes.
                error.printStackTrace();
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Reports whether the device has an active network. No network traffic is sent.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still connecting also counts as online.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * ACTION_VIEW with a tel: URI opens the dialer with the number filled in instead of placing
     * the call, so no call permission is needed.
     */
    public static void callUs(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("tel:5550100000"));
        context.startActivity(i);
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email. The subject
     * and body are prefilled. The transition call casts the context, so it must be an Activity.
     */
    public static void mailUs(Context context) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto: support@acmeapps.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, "Hello OpenUp Team");
        i.putExtra(Intent.EXTRA_TEXT, "I want to know more about your app.");
        context.startActivity(Intent.createChooser(i, "Send Mail"));
        ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
    }

    /**
     * Opens Api.WHATSAPP_API inside one named app package. resolveActivity returns null when that
     * package cannot handle the intent, and then nothing happens and the user sees nothing.
     */
    public static void whatsAppUs(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        try {
            String url = Api.WHATSAPP_API;
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            if (sendIntent.resolveActivity(pm) != null) {
                context.startActivity(sendIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the wallet balance, then stores it in memory and in preferences and shows it in the
     * toolbar of the current Activity.
     */
    public static void setWalletAmount(Context context) {
        String url = Api.setWallet();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, "onResponse: setWalletAmount " + response);
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    // Reads "amount" from the first object of a JSON array. A parse failure leaves
                    // WALLET_AMOUNT unchanged and is only logged.
                    Constants.WALLET_AMOUNT = object.getString("amount");
                    Log.e(TAG, "onResponse: WALLET_AMOUNT " + Constants.WALLET_AMOUNT);

                    // Persisted before the UI update, so the new balance is kept even if the
                    // toolbar view cannot be updated.
                    SharedPref.getSharedPrefEditor(context).putString(Constants.WALLET_AMOUNT_KEY, Constants.WALLET_AMOUNT).apply();

                    // findViewById returns null when the current Activity has no tvtoobar_coins
                    // view. The inner catch absorbs the resulting exception.
                    TextView walletAmountView = ((Activity) context).findViewById(R.id.tvtoobar_coins);
                    try {
                        walletAmountView.setText(Constants.WALLET_AMOUNT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: setWalletAmount " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * POSTs the session token and user, then stores the referral count the server returns, in
     * memory and in preferences.
     */
    public static void getReferredUser(Context context) {
        String url = Api.getReferredUser();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, "onResponse: getReferredUser " + response);
                    JSONObject object = new JSONObject(response);
                    // The key is read exactly as spelled here. A response without it throws, and
                    // the exception is only logged, so the count keeps its old value.
                    int numberOfReferrals = object.getInt("noOfReferals");
                    Constants.NUMBER_OF_REFERRALS = numberOfReferrals;
                    SharedPref.getSharedPrefEditor(context).putInt("NUMBER_OF_REFERRALS", numberOfReferrals).apply();

                } catch (Exception e) {
                    Log.e(TAG, "onResponse: exception getReferredUser " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: getReferredUser " + error.getMessage());
            }
        }) {
            // Volley asks for the params when it builds the form body, so TOKEN and USER are read
            // at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("token", TOKEN);
                hashMap.put("user", USER);
                return hashMap;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Maps the content's MIME type to an extension, for example image/jpeg to jpg. Returns null
     * when the resolver reports no type or MimeTypeMap does not know the type.
     */
    public static String getFileExtension(Context context, Uri uri) {
        Log.e(TAG, "getFileExtension: called");
        ContentResolver contentResolver = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String fileType = mime.getExtensionFromMimeType(contentResolver.getType(uri));
        Log.e(TAG, "getFileExtension: fileType " + fileType);
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    /**
     * Shared counter for the brand-name progress thread. updateBrandName resets it to 0 each time
     * it opens the dialog.
     */
    private static int progressStatus = 0;
    /**
     * Shows a non-cancelable dialog for entering the brand name. On a valid new name it saves the
     * name locally, sends it to the server, shows a progress dialog for 15 seconds and then
     * restarts HomeActivity.
     */
    public static void updateBrandName(Context context) {
        progressStatus = 0;

        View view = LayoutInflater.from(context).inflate(R.layout.dialogue_modify_brand_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        dialog.setView(view);
        dialog.show();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The size is set after show(), once the dialog window exists: 80% of the width and 60% of
        // the height, for example 864 by 1152 px on a 1080 by 1920 screen.
        dialog.getWindow().setLayout(width * 8 / 10, height * 6 / 10);

        TextView titleView = view.findViewById(R.id.tvppotext1);
        TextInputEditText brandNameInput = view.findViewById(R.id.tvppotext2);
        TextInputLayout til = view.findViewById(R.id.til);
        FloatingActionButton fab = view.findViewById(R.id.fabppo);
        fab.setImageResource(R.drawable.heart_outline);

        Button okButton = view.findViewById(R.id.brand_name_dialog_button_ok);
        okButton.setEnabled(true);
        Button laterButton = view.findViewById(R.id.brand_name_dialog_button_later);
        laterButton.setEnabled(true);


        // A non-blank current name switches the dialog to update mode and pre-fills the field with
        // the cursor at the end. The default single-space BRAND_NAME counts as blank.
        if (!BRAND_NAME.trim().equals("")) {
            titleView.setText("Update Brand Name");// Update/Change your brand name
            til.setHintEnabled(false);
            brandNameInput.setText(BRAND_NAME);
            brandNameInput.setSelection(BRAND_NAME.length());
        }

        brandNameInput.setPadding(10, 10, 10, 10);

        brandNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only when the length reaches exactly 30. The binding checks are in the OK
                // handler.
                if (s.length() == 30) {
                    Toast.makeText(context, "Only 30 characters are allowed", Toast.LENGTH_SHORT).show();
                }
            }
        });


        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so input made only of spaces becomes empty and is
                // rejected by the first check.
                final String brandName = brandNameInput.getText().toString().trim();
                int length = brandName.length();
                Pattern pattern = Pattern.compile(REGEX);
                Matcher matcher = pattern.matcher(brandName);
                // The checks run in order and stop at the first failure: empty, longer than 30,
                // outside REGEX, then unchanged from the current BRAND_NAME. Only a name that
                // passes all four is saved.
                if (length == 0) {
                    Toast.makeText(context, "Brand Name can not be empty", Toast.LENGTH_SHORT).show();
                } else if (length > 30) {
                    Toast.makeText(context, "Brand Name must be less than 30 characters", Toast.LENGTH_SHORT).show();
                } else if (!matcher.matches()) {
                    Toast.makeText(context, "No special characters allowed", Toast.LENGTH_SHORT).show();
                } else if (brandName.equals(BRAND_NAME)) {
                    Toast.makeText(context, "Use another Brand Name", Toast.LENGTH_SHORT).show();
                } else {
                    // The name is saved locally and to the global before the server call, so the
                    // app shows the new name even if the request later fails.
                    SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_BRAND_NAME, brandName).apply();
                    BRAND_NAME = brandName;
                    dialog.dismiss();
                    // Clears the cached first page and resets the last page number under
                    // HomeFragment's keys, so the restarted home screen loads fresh content
                    // instead of the cached page.
                    SharedPref.getSharedPrefEditor(context).putInt(HomeFragment.SERVER_RESPONSE_KEY + HomeFragment.LAST_PAGE_NUMBER_KEY, 0).apply();
                    SharedPref.getSharedPrefEditor(context).putString(HomeFragment.SERVER_RESPONSE_KEY + String.valueOf(0), "").apply();
                    SharedPref.getSharedPrefEditor(context).putString(HomeFragment.SERVER_RESPONSE_KEY + String.valueOf(0) + HomeFragment.IMAGE_ID, "").apply();

                    // Only spaces are percent-encoded here: "My Shop" becomes "My%20Shop". Other
                    // characters that REGEX allows go into the URL unchanged.
                    String url = Api.changeBrandName(BRAND_NAME).replace(" ", "%20");

                    Log.e(TAG, "onClick: url " + url);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: change brand name " + response);

                            // Analytics events are logged only when the server answers. Each
                            // carries the phone number, the new brand name and the user.
                            Bundle bundle = new Bundle();
                            bundle.putString("Phone_Number", Constants.PHONE_NUMBER);
                            bundle.putString("Brand_Name", Constants.BRAND_NAME);
                            bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                            HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_BRAND_NAME_CHANGED, bundle);

                            HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_BRAND_NAME_CHANGED, bundle);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: error " + error.getMessage());
                        }
                    });
                    MySingleton.getInstance(context).addToRequestQueue(stringRequest);


                    // The no-argument Handler binds to the calling thread's looper. This click
                    // runs on the UI thread, so the progress updates and the delayed restart both
                    // run there.
                    final Handler handler = new Handler();
                    final ProgressDialog pd = new ProgressDialog(context);
                    pd.setTitle("Loading");
                    pd.setCancelable(false); //if you want user to wait for some process to finish,
                    pd.show();//show dialog

                    // After 15 seconds the progress dialog closes, the current HomeActivity
                    // finishes and a new one starts. This happens whether or not the server has
                    // answered.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pd.dismiss();//dismiss dialog

                            HomeActivity.homeActivity.finish();
                            context.startActivity(new Intent(context, HomeActivity.class));

                            // ServicesActivity may not be open. The exception from its reference
                            // is caught so the restart still completes.
                            try {
                                ServicesActivity.servicesActivityReference.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 15000);
                    // Raises progressStatus from 0 to 101 in steps of one, pausing 150 ms per
                    // step, for about 15.15 seconds, which runs just past the 15 s restart. Each
                    // posted update reads the shared field when it runs, not the value at the
                    // moment it was posted.
                    new Thread(new Runnable() {
                        public void run() {
                            while (progressStatus <= 100) {
                                progressStatus += 1;
                                // Update the progress status
                                handler.post(new Runnable() {
                                    public void run() {

                                        // The final value, 101, matches neither branch, so the
                                        // message keeps its last 100% text.
                                        if (progressStatus >= 0 && progressStatus < 70)
                                            pd.setMessage("Updating Brand Name...   " + progressStatus + "%");

                                        else if (progressStatus >= 70 && progressStatus <= 100)
                                            pd.setMessage("Final steps...  " + progressStatus + "%");

                                    }
                                });

                                try {
                                    // Sleep briefly to display the progress slowly
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }
        });
        // Stores the don't-show flag as soon as the box changes, whichever button later closes the
        // dialog.
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    SharedPref.getSharedPrefEditor(context).putBoolean(Constants.KEY_DONT_SHOW_CHANGE_BRAND_NAME_DIALOGUE_BOX, true).apply();
                else
                    SharedPref.getSharedPrefEditor(context).putBoolean(Constants.KEY_DONT_SHOW_CHANGE_BRAND_NAME_DIALOGUE_BOX, false).apply();
            }
        });
    }


    /**
     * Shows the referral dialog. If a code is already stored, the dialog is read-only; otherwise
     * it checks the typed code and passes it to sendReferCode.
     */
    public static void showReferralPopup(Context context) {
        View referralView = LayoutInflater.from(context).inflate(R.layout.dialogue_signup_referral_code_box, null);
        AlertDialog alertDialogue = new AlertDialog.Builder(context).create();

        if (alertDialogue.getWindow() != null) {
            alertDialogue.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        alertDialogue.setView(referralView);

        TextInputLayout til=referralView.findViewById(R.id.til);
        TextView tvtext1=referralView.findViewById(R.id.tvppotext1);
        TextView rcWarning = referralView.findViewById(R.id.text);
        Button referralViewOkBtn = referralView.findViewById(R.id.buttonOk);
        Button referralViewCancelBtn = referralView.findViewById(R.id.buttonCancel);
        referralViewCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogue.cancel();
            }
        });
        EditText referCodePopUp = referralView.findViewById(R.id.signup_referral_code_value);
        alertDialogue.show();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        alertDialogue.getWindow().setLayout(width * 8 / 10, height * 6 / 10);

        // The global is refreshed from preferences on every call. A non-empty stored code means a
        // code was already redeemed and stored on this device.
        REFERRED_BY_REFER_CODE = SharedPref.getSharedPref(context).getString(Constants.KEY_REFERRED_BY_REFER_CODE, "");

        // In the redeemed state the field is disabled and OK only closes the dialog, so no second
        // code can be sent from here.
        if (!REFERRED_BY_REFER_CODE.equals("")) {
            tvtext1.setText("Successfully Redeemed");
            til.setHint("1999 coins added in you wallet");
            referCodePopUp.setText(REFERRED_BY_REFER_CODE);
            rcWarning.setText("You provided the above 6 digit code");
            referCodePopUp.setEnabled(false);
            referralViewOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogue.dismiss();
                }
            });

        }else {
            til.setHint("Get 1999 Coins");

            referralViewOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String referCode = referCodePopUp.getText().toString().trim();
                    // The dialog closes before the checks run, so when a code is rejected only the
                    // toast remains and the user must reopen the popup.
                    alertDialogue.dismiss();

                    // Rejects an empty code, one shorter than six characters, and the user's own
                    // REFER_CODE, in that order. Longer codes pass the length check.
                    if (referCode.isEmpty())
                        Toast.makeText(context, "Enter referral code ", Toast.LENGTH_SHORT).show();
                    else if (referCode.length() < 6)
                        Toast.makeText(context, "Enter complete Refer Code", Toast.LENGTH_SHORT).show();
                    else if (referCode.equals(REFER_CODE))
                        Toast.makeText(context, "This is Your Referral Code\n User your friend's Code", Toast.LENGTH_SHORT).show();
                    else {
                        // The confirmation toast is shown at once. The server's verdict arrives
                        // later through sendReferCode's callback.
                        Constants.sendReferCode(context, referCode);
                        Toast.makeText(context, "Referral code added", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * POSTs the code together with the user, current balance and token. On success it updates the
     * balance everywhere and shows the congratulation popup; otherwise it shows the server's
     * message.
     */
    public static void sendReferCode(Context context, String referCode) {
        Log.e(TAG, "sendReferCode: called" );
        String url = Api.sendReferCode();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: sendReferCode " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String message = object.getString("message");
                    // Only the exact message "success" credits coins. Any other message is shown
                    // to the user unchanged in a plain dialog.
                    if (message.equals("success")) {
                        int coins = object.getInt("coins");
                        // The server's coins value replaces the balance instead of being added to
                        // it. For example, a reply of 2498 sets WALLET_AMOUNT to "2498".
                        WALLET_AMOUNT = String.valueOf(coins);
                        Constants.showPopup(context, coins);
                        SharedPref.getSharedPrefEditor(context).putString(Constants.WALLET_AMOUNT_KEY, String.valueOf(coins)).apply();

                        // As in setWalletAmount, a missing toolbar view is caught and logged after
                        // the balance has already been persisted.
                        TextView tvtoobar_coins = ((Activity) context).findViewById(R.id.tvtoobar_coins);
                        try {
                            tvtoobar_coins.setText(Constants.WALLET_AMOUNT);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else
                        new AlertDialog.Builder(context)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss(); // dismiss the alert dialogue
                                    }
                                })
                                .create().show();
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: sendReferCode " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: sendReferCode" + error);

            }
        }) {
            // Read at send time, so walletAmount is the balance held in memory when Volley builds
            // the body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user", Constants.USER);
                hashMap.put("referCode", referCode);
                hashMap.put("walletAmount", Constants.WALLET_AMOUNT);
                hashMap.put("token", Constants.TOKEN);
                return hashMap;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the congratulation dialog with the new balance. OK only dismisses it, and it changes
     * no state.
     */
    public static void showPopup(Context context, int coins) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogue_pay_once, null);
        AlertDialog alertDialogue = new AlertDialog.Builder(context).create();

        if (alertDialogue.getWindow() != null) {
            alertDialogue.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        alertDialogue.setView(view);

        TextView tvtext1 = view.findViewById(R.id.tvppotext1);
        TextView tvtext2 = view.findViewById(R.id.tvppotext2);
        FloatingActionButton fab = view.findViewById(R.id.fabppo);

        Button okButton = view.findViewById(R.id.textViewOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogue.dismiss();
            }
        });


        tvtext1.setText("Congratulations!!!");
        // Shows coins exactly as passed, which sendReferCode gives as the new total balance.
        tvtext2.setText("New Wallet Balance: " + coins);
        tvtext2.setPadding(10, 10, 10, 10);

        fab.setImageResource(R.drawable.heart_outline);
        alertDialogue.show();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Log.e("Width", "" + width);
        Log.e("height", "" + height);
        // Same 80% by 60% sizing as the other dialogs, applied after show() once the window
        // exists.
        alertDialogue.getWindow().setLayout(width * 8 / 10, height * 6 / 10);

    }


}

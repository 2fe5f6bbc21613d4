/*
 * Runs a login screen that first tries Truecaller profile sharing and falls back to phone-number
 * entry. onAttach stores the context, onCreateView initializes the Truecaller SDK with
 * sdkCallback, and onViewCreated fills the screen text from cached and remotely fetched JSON, then
 * either swaps in PhoneNumberFragment or asks the SDK for a profile. The SDK's answer comes
 * through onActivityResult into sdkCallback. A shared profile is POSTed to the sign-up endpoint,
 * and the reply's token and user fields are written to Constants statics and shared preferences
 * before HomeActivity opens. A contact-us bottom sheet logs analytics events and hands off to
 * call, email or messaging helpers.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.LoginActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached before onCreateView runs, because the SDK init, toasts, dialogs and preferences
 * all use the context captured in onAttach.
 */
public class TrueCallerLoginFragment extends Fragment {

    /**
     * Filled from the five text keys of the login screen JSON by parseLoginScreenData. They are
     * looked up in onViewCreated, so parsing before that point would hit null views.
     */
    TextView fragmentTitle, fragmentDesc, fragmentQuestionText, fragmentMobileText;
    Button loginButton;
    /**
     * Set in onAttach and used for toasts, dialogs, preferences and the request queue.
     */
    Context context;

    /**
     * Preference keys for the int version of the last stored login screen JSON and for the raw
     * JSON itself. getLoginScreenData compares the stored version with the fetched one to decide
     * whether to overwrite the text.
     */
    private String LOGIN_SCREEN_DATA_VERSION = "LOGIN_SCREEN_DATA_VERSION";
    private String LOGIN_SCREEN_DATA_RESPONSE = "LOGIN_SCREEN_DATA_RESPONSE";
    /**
     * Obtained in onViewCreated and reused by both branches of the login response to persist
     * session values with apply().
     */
    private SharedPreferences.Editor editor;

    /**
     * Shown non-cancelable while the login request runs. It is dismissed by openHome, by the
     * response parse failure path and by the network error path.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the number without its three-character prefix once a profile has been shared. Before
     * that it is null, and the contact-us events put it as it is.
     */
    private String phoneNumber;
    private static final String TAG = "TrueCallerLoginFragment";
    /**
     * Receives the SDK outcome after onActivityResult forwards the result. Only a shared profile
     * leads on to the server login; the other two outcomes just show a toast.
     */
    private final ITrueCallback sdkCallback = new ITrueCallback() {
        @Override
        public void onSuccessProfileShared(@NonNull TrueProfile trueProfile) {
            Log.d(TAG, "TrueCaller onSuccessProfileShared: " + trueProfile.phoneNumber);
            loginOrSignUpWithTrueCaller(trueProfile);
        }

        @Override
        public void onFailureProfileShared(@NonNull TrueError trueError) {
            Log.d(TAG, "onFailureProfileShared: " + trueError.toString() + " error type= " + trueError.getErrorType());
            Toast.makeText(context, "TrueCaller Login Failed " + trueError.getErrorType(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerificationRequired() {
            Log.d(TAG, "onVerificationRequired: ");
            // Only a toast is shown and nothing else runs for this case, so the user continues by
            // tapping the mobile text to reach PhoneNumberFragment.
            Toast.makeText(context, "TrueCaller not installed OTP Verification Required", Toast.LENGTH_SHORT).show();
        }
    };

    public TrueCallerLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        // Init runs on every view creation and before onViewCreated calls
        // TruecallerSDK.getInstance(), which needs an initialized SDK. The context is set because
        // onAttach runs before onCreateView. The numeric options are passed straight to the SDK
        // scope builder.
        TruecallerSDK.init(new TruecallerSdkScope.Builder(context, sdkCallback)
                .consentMode(4)
                .consentTitleOption(0)
                .footerType(1)
                .sdkOptions(16)
                .build());
        return inflater.inflate(R.layout.fragment_true_caller_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");

        fragmentTitle = view.findViewById(R.id.welcome_title_text_view);
        fragmentDesc = view.findViewById(R.id.welcome_desc_text_view);
        fragmentQuestionText = view.findViewById(R.id.welcome_question_text_view);
        fragmentMobileText = view.findViewById(R.id.welcome_mobile_text_view);
        loginButton = view.findViewById(R.id.button_truecaller_login);
        // The login callbacks that use the editor only fire after the profile request made below,
        // so the editor is set by then.
        editor = SharedPref.getSharedPrefEditor(context);
        progressDialog = new ProgressDialog(context);

        // Called before the usability check, so cached text is applied to the views found above
        // even when this fragment is about to be replaced.
        getLoginScreenData();

        // When the SDK cannot be used, this screen is replaced right away by the phone-number
        // screen. Otherwise the profile request starts without waiting for a tap, and its result
        // comes back through onActivityResult.
        if (!TruecallerSDK.getInstance().isUsable()) {
            PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, phoneNumberFragment).commit();
        } else {
            TruecallerSDK.getInstance().getUserProfile(getActivity());
        }

        // Lets the user start the profile request again, for example after dismissing the first
        // one.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TruecallerSDK.getInstance().isUsable()) {
                    Log.d(TAG, "onViewCreated: truecaller SDK is usable");
                    TruecallerSDK.getInstance().getUserProfile(getActivity());
                } else {
                    Toast.makeText(context, "TrueCaller App Not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Manual route to phone-number login. It replaces this fragment in the same container the
        // automatic fallback uses.
        fragmentMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, phoneNumberFragment).commit();
            }
        });
        TextView contactUsTextView = view.findViewById(R.id.contact_us_text_view);
        contactUsTextView.setVisibility(View.VISIBLE);
        // Logs an opened event, then shows a bottom sheet. Each of its three options logs its own
        // action to both analytics loggers, closes the sheet and calls the matching Constants
        // helper.
        contactUsTextView.setOnClickListener(v -> {
            Bundle contactKareinBundle = new Bundle();
            contactKareinBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            contactKareinBundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_TRUECALLER_LOGIN);
            // The try guards only this put, and the event is logged either way.
            try {
                contactKareinBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, contactKareinBundle);
            LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, contactKareinBundle);

            // Inflated with a null parent because the BottomSheetDialog supplies the container.
            // The option views below are found in sheetView, not in the fragment layout.
            View sheetView = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_dialogue_help, null);
            BottomSheetDialog dialog = new BottomSheetDialog(context);
            dialog.setContentView(sheetView);
            dialog.show();
            TextView tvCall = sheetView.findViewById(R.id.tvCall);
            TextView tvEmail = sheetView.findViewById(R.id.tvEmail);
            TextView tvWhatsapp = sheetView.findViewById(R.id.tvWhatsapp);
            // Each option repeats the same event fields and adds its own action under
            // KEY_CONTACT_KAREIN_ACTION.
            tvCall.setOnClickListener(callView -> {
                Bundle eventBundle = new Bundle();
                eventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                eventBundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_TRUECALLER_LOGIN);
                try {
                    eventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                eventBundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_CALL);
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, eventBundle);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, eventBundle);

                // The sheet is dismissed before the helper runs, so it is not left open behind the
                // call screen.
                dialog.dismiss();
                Constants.callUs(context);
            });
            tvEmail.setOnClickListener(emailView -> {
                Bundle eventBundle = new Bundle();
                eventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                eventBundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_TRUECALLER_LOGIN);
                try {
                    eventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The email action is logged with a literal string, while the call and messaging
                // actions use FirebaseConstants values.
                eventBundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, "EMAIL");
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, eventBundle);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, eventBundle);

                dialog.dismiss();
                Constants.mailUs(context);
            });
            tvWhatsapp.setOnClickListener(whatsappView -> {
                // The whole event building is wrapped here, so a failure in either analytics call
                // still lets the sheet close and the helper run.
                try {
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    eventBundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_TRUECALLER_LOGIN);
                    try {
                        eventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    eventBundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_WHATSAPP);
                    LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, eventBundle);
                    LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, eventBundle);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                dialog.dismiss();
                Constants.whatsAppUs(context);
            });
        });

    }


    /**
     * Renders the screen text in two steps. The cached JSON from preferences goes first, so text
     * appears without waiting. A Remote Config fetch then replaces it only when its version
     * differs from the stored one.
     */
    private void getLoginScreenData() {
        SharedPreferences sharedPreferences = SharedPref.getSharedPref(context);
        String loginScreenDataResponse = sharedPreferences.getString(LOGIN_SCREEN_DATA_RESPONSE, "");
        Log.e(TAG, "getLoginScreenData: called response from shared pref= " + loginScreenDataResponse);
        // An empty string means nothing has been cached yet, so the layout defaults stay until the
        // fetch completes.
        if (!loginScreenDataResponse.equals("")) {
            parseLoginScreenData(loginScreenDataResponse);
        }

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config may fetch again only after at least 10 seconds since the last fetch.
        // Earlier calls are served from its cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The listener runs later, on the main thread. The views were already found by then, so
        // parseLoginScreenData can update them here.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                            // loginScreenText is the Remote Config key. It must hold JSON with an
                            // integer version plus the five text keys read by
                            // parseLoginScreenData.
                            String remoteConfigData = firebaseRemoteConfig.getString("loginScreenText");
                            Log.d(TAG, "onComplete: firebaseRemoteConfig Login Screen data response= " + remoteConfigData);
                            try {
                                // A missing stored version reads as 0. Example: stored 0 and
                                // server 3 means the JSON and version 3 are saved and the screen
                                // is re-rendered. On the next open, stored 3 equals server 3, the
                                // fetched text is not re-applied, and the cached JSON shown
                                // earlier stays.
                                int shared_preference_version = SharedPref.getSharedPref(context).getInt(LOGIN_SCREEN_DATA_VERSION, 0);
                                Log.d(TAG, "onComplete: login screen data saved version= " + shared_preference_version);

                                // If the value is not JSON or has no integer version, a
                                // JSONException skips saving and the cached text stays on screen.
                                JSONObject jsonObject = new JSONObject(remoteConfigData);
                                int serverVersion = jsonObject.getInt("version");
                                Log.d(TAG, "onComplete: login screen data server version= " + serverVersion);
                                if (serverVersion != shared_preference_version) {
                                    // Response and version are written by two separate synchronous
                                    // commits. Both finish before parsing, so the next launch
                                    // finds the new JSON with its matching version.
                                    SharedPref.getSharedPrefEditor(context).putString(LOGIN_SCREEN_DATA_RESPONSE, remoteConfigData).commit();
                                    SharedPref.getSharedPrefEditor(context).putInt(LOGIN_SCREEN_DATA_VERSION, serverVersion).commit();
                                    parseLoginScreenData(remoteConfigData);
                                }

                            } catch (JSONException jsonException) {
                                Log.e(TAG, "onComplete: caught JSON exception while parsing login screen data " + jsonException.getMessage());
                                jsonException.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * All five keys are read before any view is touched, so a missing key leaves every view
     * unchanged and only shows the error toast. The views must already have been found in
     * onViewCreated.
     */
    private void parseLoginScreenData(String remoteConfigData) {
        try {
            JSONObject jsonObject = new JSONObject(remoteConfigData);
            String title;
            title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            String buttonText = jsonObject.getString("buttonText");
            String questionText = jsonObject.getString("questionText");
            String mobileText = jsonObject.getString("mobileText");

            fragmentTitle.setText(title);
            fragmentDesc.setText(desc);
            fragmentQuestionText.setText(questionText);
            fragmentMobileText.setText(mobileText);
            loginButton.setText(buttonText);
        } catch (JSONException jsonException) {
            Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "parseLoginScreenData: JSON exception caught while parsing remote config data for login activity");
            jsonException.printStackTrace();
        }
    }

    /**
     * Blocks the screen with the progress dialog, then POSTs the shared profile to the sign-up
     * endpoint. The reply's type picks the branch. signIn reads the user from the first element of
     * the userData array, and signUp reads it from the data object. Both store the token, id,
     * refer code, number, counter and display name, log a login event and open the home screen.
     */
    private void loginOrSignUpWithTrueCaller(TrueProfile trueProfile) {
        progressDialog.setTitle("Logging in");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Drop the three-character country code prefix
        final String phoneNumber = trueProfile.phoneNumber.substring(3);
        // Copied to the field so the contact-us events carry the number after a login attempt.
        this.phoneNumber = phoneNumber;
        String url = Api.signUpWithTrueCaller();
        Log.e(TAG, "loginOrSignUpWithTrueCaller: " + url);

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.e(TAG, "Login with TrueCaller onResponse: " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing type, or any missing field read below, lands in the catch, which
                // dismisses the dialog.
                String type = jsonObject.getString("type");

                if (type.equalsIgnoreCase("signIn")) {
                    Log.d(TAG, "loginOrSignUpWithTrueCaller: user sign in");
                    JSONArray data = jsonObject.getJSONArray("userData");
                    JSONObject userData = data.getJSONObject(0);

                    String token = jsonObject.getString("token");
                    String id = userData.getString("_id");
                    int counter = userData.getInt("counter");
                    String referCode = userData.getString("referCode");
                    String displayName = userData.getString("displayName");

                    // The static Constants fields serve the current session right away, while the
                    // editor writes below keep the same values for later launches.
                    Constants.TOKEN = token;
                    Constants.USER = id;
                    Constants.REFER_CODE = referCode;
                    Constants.PHONE_NUMBER = phoneNumber;
                    Constants.BRAND_NAME = displayName;

                    editor.putString(Constants.KEY_LOG_IN, Constants.VALUE_LOG_IN);
                    editor.putString(Constants.KEY_TOKEN, token);
                    editor.putString(Constants.KEY_USER, id);
                    editor.putString(Constants.KEY_PHONE_NUMBER, phoneNumber);
                    editor.putInt(Constants.KEY_COUNTER, counter);
                    editor.putString(Constants.KEY_REFER_CODE, referCode);
                    editor.putString(Constants.KEY_BRAND_NAME, displayName);

                    // apply() writes to disk asynchronously, but the in-memory values are visible
                    // to readers at once, so HomeActivity started next can read them.
                    editor.apply();

                    try {
                        Bundle eventBundle = new Bundle();
                        eventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        eventBundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_TRUECALLER_LOGIN);
                        eventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                        // No OTP is entered on this path, so a fixed "0" is logged.
                        eventBundle.putString(FirebaseConstants.KEY_OTP, "0");
                        eventBundle.putString(FirebaseConstants.KEY_USER_STATUS_SIGNUP_OR_SIGNIN, FirebaseConstants.VALUE_OLD_USER);
                        LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, eventBundle);
                        LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, eventBundle);
                    } catch (Exception exception) {
                        Log.e(TAG, "SignIn: error while logging event to firebase" + exception.getMessage());
                    }

                    // openHome dismisses the progress dialog, so success leaves nothing to close
                    // here.
                    openHome(token, id);

                } else if (type.equalsIgnoreCase("signUp")) {
                    Log.d(TAG, "loginOrSignUpWithTrueCaller: user sign up");
                    String token = jsonObject.getString("token");
                    // Unlike sign-in, the user record here is a single object under data.
                    JSONObject userData = jsonObject.getJSONObject("data");
                    String id = userData.getString("_id");
                    int counter = userData.getInt("counter");
                    String referCode = userData.getString("referCode");
                    String displayName = userData.getString("displayName");

                    Constants.TOKEN = token;
                    Constants.USER = id;
                    Constants.REFER_CODE = referCode;
                    Constants.PHONE_NUMBER = phoneNumber;

                    editor.putString(Constants.KEY_LOG_IN, Constants.VALUE_LOG_IN);
                    editor.putString(Constants.KEY_TOKEN, token);
                    editor.putString(Constants.KEY_USER, id);
                    editor.putString(Constants.KEY_PHONE_NUMBER, phoneNumber);
                    editor.putInt(Constants.KEY_COUNTER, counter);
                    editor.putString(Constants.KEY_REFER_CODE, referCode);
                    editor.putString(Constants.KEY_BRAND_NAME, displayName);

                    editor.apply();

                    try {
                        Bundle eventBundle = new Bundle();
                        eventBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        eventBundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_TRUECALLER_LOGIN);
                        eventBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                        eventBundle.putString(FirebaseConstants.KEY_OTP, "0");
                        eventBundle.putString(FirebaseConstants.KEY_USER_STATUS_SIGNUP_OR_SIGNIN, FirebaseConstants.VALUE_NEW_USER);
                        LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, eventBundle);
                        LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, eventBundle);
                    } catch (Exception exception) {
                        Log.e(TAG, "SignUp: error while logging event to firebase" + exception.getMessage());
                    }

                    openHome(token, id);

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Problem while parsing data", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }, error -> {
            Log.e(TAG, "Login with TrueCaller onErrorResponse: " + error);
            error.printStackTrace();
            Toast.makeText(context, "Please try again.", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("phoneNumber", phoneNumber);

                if (trueProfile.firstName != null) {
                    parameters.put("userTFirstName", trueProfile.firstName);
                }
                if (trueProfile.lastName != null) {
                    parameters.put("userTLastName", trueProfile.lastName);
                }
                if (trueProfile.gender != null) {
                    parameters.put("userTGender", trueProfile.gender);
                }
                if (trueProfile.street != null) {
                    parameters.put("userTStreet", trueProfile.street);
                }
                if (trueProfile.city != null) {
                    parameters.put("userTCity", trueProfile.city);
                }
                if (trueProfile.zipcode != null) {
                    parameters.put("userTZip", trueProfile.zipcode);
                }
                if (trueProfile.countryCode != null) {
                    parameters.put("userTCountryCode", trueProfile.countryCode);
                }
                if (trueProfile.facebookId != null) {
                    parameters.put("userTFacebookId", trueProfile.facebookId);
                }
                if (trueProfile.twitterId != null) {
                    parameters.put("userTTwitterId", trueProfile.twitterId);
                }
                if (trueProfile.email != null) {
                    parameters.put("userTEmail", trueProfile.email);
                }
                if (trueProfile.url != null) {
                    parameters.put("userTURL", trueProfile.url);
                }
                if (trueProfile.avatarUrl != null) {
                    parameters.put("userTAvatarURL", trueProfile.avatarUrl);
                }
                parameters.put("userTIsTrueName", String.valueOf(trueProfile.isTrueName));
                parameters.put("userTIsAmbassador", String.valueOf(trueProfile.isAmbassador));
                if (trueProfile.companyName != null) {
                    parameters.put("userTCompanyName", trueProfile.companyName);
                }
                if (trueProfile.jobTitle != null) {
                    parameters.put("userTJobTitle", trueProfile.jobTitle);
                }
                parameters.put("userTIsSimChanged", String.valueOf(trueProfile.isSimChanged));
                Log.d(TAG, "getParams: show truecaller params " + parameters.toString());
                return parameters;
            }
        };
        // A 10000 ms timeout and 0 retries mean the POST is sent once and is not repeated if the
        // server is slow. The backoff multiplier has no effect with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Queued on the shared request queue. Volley delivers the response and error lambdas
        // later, on the main thread.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Closes LoginActivity through its static reference before starting HomeActivity, so back
     * navigation from home does not return to login. The transition override applies to the host
     * activity, and the dialog is dismissed before the welcome toast.
     */
    private void openHome(String token, String user) {
        LoginActivity.loginActivity.finish();
        startActivity(new Intent(getContext(), HomeActivity.class));
        ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);

        progressDialog.dismiss();

        Toast.makeText(context, "Welcome to OpenUp", Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs before onCreate and onCreateView, which is what makes the context usable in the SDK
     * init.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        Log.e(TAG, "onAttach: called");
    }

    /**
     * The SDK's profile request returns through the activity result, and forwarding resultCode and
     * data lets the SDK call sdkCallback. The request code is not checked, so every result this
     * fragment receives is forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: truecaller called");
        TruecallerSDK.getInstance().onActivityResultObtained(getActivity(), resultCode, data);
    }
}

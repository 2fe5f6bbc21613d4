/*
 * Confirms a phone number with an OTP and creates the account on the server. When the view is
 * built it reads the number, expected OTP and autofill flag from the arguments, starts a 30-second
 * resend countdown, and asks the Play Install Referrer service for a referral code in the
 * background. Tapping sign up checks the typed OTP locally against the expected one and then posts
 * the number, OTP and any referral code. On success it stores the token and user data in static
 * Constants and shared preferences and opens the home screen. Help, resend and number-edit actions
 * are wired to the same view.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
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

import org.json.JSONObject;

/**
 * Relies on onAttach having stored context before onViewCreated runs, since nearly every listener
 * and dialog here is built from that field.
 */
public class SignUpFragment extends Fragment {
    private static final String TAG = "SignUpFragment";
    private CountDownTimer countDownTimer;
    private TextView tvResendOtpSignUp;
    private Context context;
    /**
     * otp holds the trimmed text read at submit time and is what getParams sends; phoneNumber
     * comes from the arguments and defaults to an empty string when the key is absent.
     */
    private String otp, phoneNumber;
    private TextView tvPhoneNumber;
    private EditText etReferCode;
    /**
     * Expected OTP sent in by the previous screen; SignUp compares its decimal string form with
     * the typed code, and it is 0 when no argument was given.
     */
    private int otpToken;
    /**
     * Referral code sent with sign up; written by the install-referrer callback and by the popup's
     * OK button, whichever runs last, and left out of the request while empty.
     */
    private String refercode = "";
    private AppCompatEditText etOtp;
    private AlertDialog.Builder builder;
    private InstallReferrerClient installReferrerClient;
    private Button btnSignUp;
    private ProgressDialog progressDialog;
    /**
     * Editor over the app's SharedPref store, set in onViewCreated and used only when a sign-up
     * succeeds; the local editor of the same name in onViewCreated writes to a different
     * preferences file.
     */
    private SharedPreferences.Editor editor;
    /**
     * True when the arguments ask for the OTP to be filled in and submitted without user input.
     */
    private boolean autofill = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Finds the OTP field first and creates the progress dialog before anything else, because
        // SignUp can be reached from the autofill step at the end of this method.
        super.onViewCreated(view, savedInstanceState);
        etOtp = view.findViewById(R.id.et_sign_up_otp);
        progressDialog = new ProgressDialog(context);
        // Starts an asynchronous connection; refercode is only filled in later when the referrer
        // callback fires, so it may still be empty if the user submits very quickly.
        getReferrerCode();
        tvPhoneNumber = view.findViewById(R.id.tvSignUpphoneNumber);
        tvResendOtpSignUp = view.findViewById(R.id.tvResendOtpSignUp);
        // All four values come from the arguments; without them the number stays null and the OTP
        // stays 0.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber", "");
            otpToken = getArguments().getInt("OtpToken", 0);
            autofill = getArguments().getBoolean("autofill", false);
            tvPhoneNumber.setText(phoneNumber);
            Log.e(TAG, "onViewCreated: sign up fragment arguments= " + getArguments());
        }
        // The pencil icon that signals the number can be edited is added only on API 23 and above,
        // tinted with the tab text colour and placed on the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable rightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_edit);
            rightDrawable.setTint(ContextCompat.getColor(context, R.color.tab_text_color));
            tvPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        }
        // Counts down 30 seconds in 1-second ticks; while it runs the resend label shows the
        // seconds left, for example 29400 ms remaining shows 29.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvResendOtpSignUp.setText(context.getResources().getString(R.string.resend_otp_00, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Once finished, the label switches to the plain resend text, and that exact text
                // is what enables the resend click below.
                countDownTimer.cancel();
                try {
                    tvResendOtpSignUp.setText(context.getResources().getString(R.string.all_resend_otp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        tvResendOtpSignUp.setOnClickListener(v -> {
            // Resend only fires when the label equals the finished-state string, so taps during
            // the countdown are ignored.
            if (tvResendOtpSignUp.getText().equals(context.getResources().getString(R.string.all_resend_otp))) {
                resendOtp();
                Toast.makeText(context, context.getResources().getString(R.string.all_resend_otp_success), Toast.LENGTH_SHORT).show();
            }
        });

        builder = new AlertDialog.Builder(context);
        // Confirming the edit returns to PhoneNumberFragment with the current number under the
        // "phone" key so the user can correct it.
        tvPhoneNumber.setOnClickListener(v -> {
            builder.setTitle(context.getResources().getString(R.string.all_confirmation))
                    .setMessage("Do you want to edit this number \n" + Constants.PHONE_NUMBER)
                    .setPositiveButton(context.getResources().getString(R.string.all_yes), (dialog, which) -> {
                        // Stops the countdown before leaving so its callbacks no longer write to
                        // this fragment's label after it is replaced.
                        countDownTimer.cancel();
                        dialog.dismiss();
                        PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
                        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phoneNumber);
                        phoneNumberFragment.setArguments(bundle);
                        transaction.replace(R.id.fragment_container, phoneNumberFragment).commit();
                    }).setNegativeButton(context.getResources().getString(R.string.all_no), (dialog, which) -> dialog.cancel());
            builder.create().show();
        });

        editor = SharedPref.getSharedPrefEditor(context);
        Toast.makeText(context, "Please Enter the OTP", Toast.LENGTH_LONG).show();
        // Separate "FirstPref" preferences file; COUNTER is set to 1 here each time the sign-up
        // view is created.
        SharedPreferences sharedPreferences = context.getSharedPreferences("FirstPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("COUNTER", 1);
        editor.apply();


        etOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Exactly four characters switches the button to its full style, and any other
                    // length switches it back to the light style; this is only visual, because
                    // SignUp performs its own checks.
                    if (s.length() == 4) {
                        btnSignUp.setBackground(context.getDrawable(R.drawable.next_button));
                    } else {
                        btnSignUp.setBackground(context.getDrawable(R.drawable.next_button_light));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView tvReferralCode = view.findViewById(R.id.signup_referral_code_text);
        // Opens the popup where the user can type a referral code by hand, overriding any code
        // taken from the install referrer.
        tvReferralCode.setOnClickListener(v -> showReferralPopup());

        btnSignUp = view.findViewById(R.id.btn_sign_up);
        // Logs the attempt to both analytics loggers held by LoginActivity, then disables the
        // button so it cannot be pressed again while SignUp runs. Every SignUp branch that stops
        // early turns it back on.
        btnSignUp.setOnClickListener(v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
                bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                // Logging failures are caught so that a missing static logger never blocks the
                // sign-up itself.
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnSignUp.setEnabled(false);
            SignUp();
        });
        TextView tvContactUs = view.findViewById(R.id.text_view_contact_us);
        tvContactUs.setVisibility(View.VISIBLE);
        tvContactUs.setOnClickListener(v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
                bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new bottom sheet with three contact choices is built on each tap. Each choice logs
            // which action was picked, closes the sheet and hands off to a Constants helper.
            View bottomSheetDialogView = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_dialogue_help, null);
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(bottomSheetDialogView);
            bottomSheetDialog.show();

            TextView tvCall = bottomSheetDialogView.findViewById(R.id.tvCall);
            TextView tvEmail = bottomSheetDialogView.findViewById(R.id.tvEmail);
            TextView tvWhatsapp = bottomSheetDialogView.findViewById(R.id.tvWhatsapp);
            tvCall.setOnClickListener(callView -> {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
                    bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
                    bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_CALL);
                    LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bottomSheetDialog.dismiss();
                Constants.callUs(context);
            });
            tvEmail.setOnClickListener(emailView -> {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
                    bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);

                    bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_EMAIL);
                    LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bottomSheetDialog.dismiss();
                Constants.mailUs(context);
            });
            tvWhatsapp.setOnClickListener(whatsappView -> {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
                    bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);

                    bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_WHATSAPP);
                    LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bottomSheetDialog.dismiss();
                Constants.whatsAppUs(context);
            });

        });
        // Runs last, after btnSignUp and the other views are bound, because SignUp re-enables the
        // button on any validation failure. The expected OTP is written into the field, which also
        // triggers the text watcher, and then submitted at once.
        if (autofill) {
            etOtp.setText(String.valueOf(otpToken));
            SignUp();
        }
    }

    /**
     * Connects to the install referrer service and, on success, takes the referral code from the
     * referrer string. The code is kept in refercode, in Constants.REFERRED_BY_REFER_CODE and in
     * shared preferences.
     */
    private void getReferrerCode() {
        installReferrerClient = InstallReferrerClient.newBuilder(context).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK reads a code. Each listed failure code shows its name in a toast and a
                // log line, and refercode keeps whatever value it already had.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.e(TAG, "onInstallReferrerSetupFinished: OK");
                        ReferrerDetails response;
                        try {
                            response = installReferrerClient.getInstallReferrer();
                            // the referral code is carried in the utm_source parameter
                            String[] split = response.getInstallReferrer().split("&");
                            String tempReferString = "";
                            for (String string : split) {
                                System.out.println(string);
                                if (string.contains("utm_source")) {
                                    tempReferString = string;
                                }
                            }

                            // When no piece contains utm_source the string stays empty, so an
                            // empty code is stored.
                            tempReferString = tempReferString.replace("utm_source=", "");
                            Log.e(TAG, "onInstallReferrerSetupFinished: tempReferString " + tempReferString);
                            // A source of google-play is treated as no referral, so it is cleared
                            // instead of being saved as a code.
                            if (tempReferString.equals("google-play")) {
                                refercode = "";
                            } else {
                                refercode = tempReferString;
                                Constants.REFERRED_BY_REFER_CODE = refercode;
                            }
                            Log.e(TAG, "onInstallReferrerSetupFinished: Response " + response + " tempReferString " + tempReferString + " referCode " + refercode);
                            // Stored even when empty, which overwrites any earlier saved value
                            // with an empty string.
                            SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_REFERRED_BY_REFER_CODE, refercode).apply();
                            Log.e(TAG, "onInstallReferrerSetupFinished: refercode " + refercode);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Toast.makeText(context, "FEATURE_NOT_SUPPORTED", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "onInstallReferrerSetupFinished: FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection could not be established.
                        Toast.makeText(context, "SERVICE_UNAVAILABLE", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "onInstallReferrerSetupFinished: SERVICE_UNAVAILABLE");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        Toast.makeText(context, "DEVELOPER_ERROR", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "onInstallReferrerSetupFinished: DEVELOPER_ERROR");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        Toast.makeText(context, "SERVICE_DISCONNECTED", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "onInstallReferrerSetupFinished: SERVICE_DISCONNECTED");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.e(TAG, "onInstallReferrerServiceDisconnected: ");
            }
        });
    }

    /**
     * Shows a referral-code dialog with a transparent window background. OK copies the trimmed
     * input into refercode, even when empty, which drops a code found earlier by the install
     * referrer.
     */
    private void showReferralPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogue_signup_referral_code_box, null);
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        alertDialog.setView(view);
        Button buttonOk = view.findViewById(R.id.buttonOk);
        Button buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(v -> alertDialog.cancel());
        etReferCode = view.findViewById(R.id.signup_referral_code_value);
        alertDialog.show();
        // The window size must be set after show(), because the dialog's window only gets its
        // final layout once shown.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The dialog takes 80% of the screen width and 60% of its height; for example a 1080x2400
        // screen gives 864x1440 pixels.
        alertDialog.getWindow().setLayout(8 * width / 10, 6 * height / 10);
        buttonOk.setOnClickListener(v -> {
            try {
                refercode = etReferCode.getText().toString().trim();
                alertDialog.dismiss();
                // An empty entry still closes the dialog and clears refercode; the toast only
                // prompts the user to open it again.
                if (refercode.isEmpty()) {
                    Toast.makeText(context, "Enter referral code ", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, "Referral code added", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, "something went wrong,enter referral code again", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Logs a resend event, then posts the phone number to the resend endpoint through the shared
     * Volley queue. The reply and any error are only logged, so the user just sees the toast shown
     * by the click handler.
     */
    private void resendOtp() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
            bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
            bundle.putString(FirebaseConstants.KEY_RESEND_OTP, FirebaseConstants.VALUE_RESEND_OTP);
            LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
            LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
        } catch (Exception e) {
            Log.e(TAG, "resendOtp: " + e.getMessage());
        }
        String url = Api.resendOtp();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> Log.e(TAG, "onResponse: resendOtp " + response), error -> Log.e(TAG, "onErrorResponse: resendOtp " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumber);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Validates the input in a fixed order and stops at the first failure with a message,
     * re-enabling the button. The order is: empty OTP or number, OTP shorter than 4 characters,
     * number shorter than 10, then an OTP that does not match otpToken. Only input that passes
     * every check is sent to the server.
     */
    public void SignUp() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getView() must be non-null, so this is only called while the fragment's view exists.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        otp = etOtp.getText().toString().trim();
        if (otp.equals("") || phoneNumber.equals("")) {
            btnSignUp.setEnabled(true);
            builder.setTitle("Sign Up");
            builder.setMessage("Fill all the details");
            builder.setCancelable(false);
            builder.setPositiveButton(context.getResources().getString(R.string.all_ok), (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else if (otp.length() < 4) {
            btnSignUp.setEnabled(true);
            Toast.makeText(context, "please enter the otp", Toast.LENGTH_LONG).show();
        } else if (phoneNumber.length() < 10) {
            btnSignUp.setEnabled(true);
            Toast.makeText(context, "Phone Number must have 10 numbers", Toast.LENGTH_LONG).show();
        } else if (!otp.equals(String.valueOf(otpToken))) {
            btnSignUp.setEnabled(true);
            Toast.makeText(getActivity(), "Otp is incorrect", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown stops once a valid OTP is submitted, so the resend label no longer
            // updates during the request.
            countDownTimer.cancel();
            progressDialog.setTitle("Signing Up");
            progressDialog.setMessage("you are about to sign up");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                // Subscribes to a messaging topic named after the phone number and to three fixed
                // topics. Failures are only printed so that the sign-up request is still sent.
                FirebaseMessaging.getInstance().subscribeToTopic(phoneNumber);
                FirebaseMessaging.getInstance().subscribeToTopic("noWatermark");
                FirebaseMessaging.getInstance().subscribeToTopic("noShare");
                FirebaseMessaging.getInstance().subscribeToTopic("noOrder");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String url = Api.signUp();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // the response carries the auth token, so its body is not logged
                        Log.e(TAG, "onResponse: sign up response received");
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            String message = responseObject.getString("message");
                            // Success is recognised only by this exact message text; any other
                            // message, including server-side refusals, is shown to the user in a
                            // dialog.
                            if (message.equals("successfully created user")) {
                                String token = responseObject.getString("token");
                                JSONObject data = responseObject.getJSONObject("data");
                                String user = data.getString("_id");
                                int counter = data.getInt("counter");
                                String referCode = data.getString("referCode");
                                String brandName = data.getString("displayName");

                                // Session values go into static Constants for immediate use and
                                // into preferences through the field editor for later launches,
                                // and both are written before the home screen opens.
                                Constants.TOKEN = token;
                                Constants.USER = user;
                                Constants.REFER_CODE = referCode;
                                Constants.PHONE_NUMBER = phoneNumber;

                                editor.putString(Constants.KEY_LOG_IN, Constants.VALUE_LOG_IN);
                                editor.putString(Constants.KEY_TOKEN, token);
                                editor.putString(Constants.KEY_USER, user);
                                editor.putString(Constants.KEY_PHONE_NUMBER, phoneNumber);
                                editor.putInt(Constants.KEY_COUNTER, counter);
                                editor.putString(Constants.KEY_REFER_CODE, referCode);
                                editor.putString(Constants.KEY_BRAND_NAME, brandName);
                                editor.apply();
                                openHome(token, user);
                            } else {
                                progressDialog.dismiss();
                                btnSignUp.setEnabled(true);
                                builder.setTitle(context.getResources().getString(R.string.fragment_sign_up_title));
                                builder.setMessage(message);
                                builder.setPositiveButton(context.getResources().getString(R.string.all_ok), (dialog, which) -> dialog.dismiss());
                                builder.create().show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            btnSignUp.setEnabled(true);
                            Toast.makeText(context, context.getResources().getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
                        }

                    }, error -> {
                progressDialog.dismiss();
                btnSignUp.setEnabled(true);
                Toast.makeText(context, context.getResources().getString(R.string.all_internet_slow), Toast.LENGTH_LONG).show();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("phoneNumber", phoneNumber);
                    hashMap.put("OtpToken", otp);
                    // referCode is omitted entirely when empty, so only a non-empty code from the
                    // referrer or the popup is sent.
                    if (!refercode.equals("")) {
                        hashMap.put("referCode", refercode);
                    }
                    return hashMap;
                }
            };
            // Replaces Volley's default retry policy, passing 0 as the initial timeout together
            // with the default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }


        // This event is logged on every call, including calls that failed validation above,
        // because it sits outside the if-else chain.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_UP);
            bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phoneNumber);
            LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
            LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
        } catch (Exception e) {
            Log.e(TAG, "SignUp: " + e.getMessage());
        }


    }

    // closes the login screen and opens the home screen once sign up succeeded
    private void openHome(String token, String user) {
        // Finishes the login activity through its static reference before starting the home
        // activity, so going back from home does not return to login.
        LoginActivity.loginActivity.finish();
        Intent intent = new Intent(getContext(), HomeActivity.class);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
        progressDialog.dismiss();
        Toast.makeText(context, "Login Successful", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host context for all later UI work; onAttach runs before onCreateView and
        // onViewCreated, so the field is set by the time they use it.
        this.context = context;
    }
}

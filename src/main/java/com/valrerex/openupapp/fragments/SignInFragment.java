/*
 * Second step of phone sign-in: it takes the phone number, the expected OTP and an autofill flag
 * from its arguments, checks the typed OTP against that expected value, and posts the number and
 * OTP to the sign-in endpoint. A successful reply is copied into static Constants fields and
 * shared preferences, and then openHome finishes LoginActivity and starts HomeActivity. A
 * 30-second countdown controls when the resend-OTP label works, tapping the phone label leads back
 * to PhoneNumberFragment, and a contact sheet offers call, email and WhatsApp. Login runs from the
 * sign-in button, from the OTP text watcher once four characters are typed, or from autofill, and
 * every failure path re-enables the sign-in button.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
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

public class SignInFragment extends Fragment {
    private static final String TAG = "SignInFragment";
    private Context context;
    /**
     * Read from the "phoneNumber" argument, which defaults to an empty string when that key is
     * missing; Login and resendOtp both send it.
     */
    String phone;
    /**
     * Trimmed OTP text captured by Login; the sign-in request's getParams reads it later, so it
     * must be set before the request is queued.
     */
    private String otp;
    /**
     * Expected OTP from the "OtpToken" argument, 0 if absent; typed input is compared with its
     * decimal string, so 1234 matches "1234".
     */
    private int otpToken;
    /**
     * When true, onViewCreated writes otpToken into the OTP field so sign-in proceeds without
     * typing.
     */
    private boolean autofill = false;
    private SharedPreferences.Editor editor;
    private Button btnSignIn;
    /**
     * Created only in Login's passing-validation branch; the response handlers and openHome
     * dismiss it, so they depend on that branch having run first.
     */
    private ProgressDialog progressDialog;
    private AlertDialog.Builder builder;
    private TextView tvResendOtp;

    /**
     * Started in onViewCreated and cancelled before the screen is left, so its ticks stop writing
     * to tvResendOtp.
     */
    CountDownTimer countDownTimer;
    private TextInputEditText etOtp;


    public SignInFragment() {
        Log.e(TAG, "SignInFragment: constructor called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: called ");
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    /**
     * Wires every view and listener; it relies on context, which onAttach sets before the view is
     * created, and on arguments that may be absent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e(TAG, "onViewCreated: called ");
        super.onViewCreated(view, savedInstanceState);
        etOtp = view.findViewById(R.id.et_sign_in_otp);
        btnSignIn = view.findViewById(R.id.btn_sign_in);
        tvResendOtp = view.findViewById(R.id.tvResendOtp);
        // One builder is kept and reused on each tap of the phone label, which sets its title,
        // message and buttons again before showing.
        builder = new AlertDialog.Builder(context);
        editor = SharedPref.getSharedPrefEditor(context);
        TextView tvWelcome = view.findViewById(R.id.tvwelcomebacksignin);
        TextView tvSignInphoneNumber = view.findViewById(R.id.tvSignInphoneNumber);
        if (getArguments() != null) {
            phone = getArguments().getString("phoneNumber", "");
            otpToken = getArguments().getInt("OtpToken", 0);
            autofill = getArguments().getBoolean("autofill", false);
            tvSignInphoneNumber.setText(phone);
            Log.e(TAG, "onViewCreated: sign in fragment arguments= " + getArguments());
        }
        Toast.makeText(context, "Welcome Back", Toast.LENGTH_LONG).show();

        // Counts down 30 seconds in 1-second ticks; each tick shows whole seconds left, e.g. 29400
        // ms remaining shows 29 after integer division.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvResendOtp.setText(
                        context.getResources().getString(R.string.resend_otp_00, String.valueOf(millisUntilFinished / 1000))
                );
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                // Replaces the countdown text with the finished resend label, which the click
                // listener below checks for.
                tvResendOtp.setText(context.getResources().getString(R.string.all_resend_otp));
            }
        }.start();

        tvResendOtp.setOnClickListener(v -> {
            // Resend works only after the countdown has ended, detected by the label equalling the
            // finished resend string; the timer is not restarted, so later taps resend again.
            if (tvResendOtp.getText().equals(context.getResources().getString(R.string.all_resend_otp))) {
                resendOtp();
                Toast.makeText(context, context.getResources().getString(R.string.all_resend_otp_success), Toast.LENGTH_SHORT).show();
            }
        });

        tvWelcome.setText(context.getResources().getString(R.string.welcome_back));
        // setTint needs API 23, so older devices show the number without the edit icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable editIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit);
            editIcon.setTint(ContextCompat.getColor(context, R.color.tab_text_color));
            tvSignInphoneNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, editIcon, null);
        }
        tvSignInphoneNumber.setOnClickListener(v -> {
            builder.setTitle(context.getResources().getString(R.string.all_confirmation))
                    .setMessage("Do you want to edit this number \n" + Constants.PHONE_NUMBER)
                    .setPositiveButton(context.getResources().getString(R.string.all_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the countdown before this fragment is replaced, then hands the
                            // current number to PhoneNumberFragment under the key "phone".
                            countDownTimer.cancel();
                            PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            phoneNumberFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, phoneNumberFragment)
                                    .commit();

                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.all_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        });
        etOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher acts only on API 23 and above; on older devices the sign-in button
                // and the autofill branch call Login instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Exactly four characters triggers the check: the button takes the active
                    // style, a match with otpToken signs in at once, and a mismatch only shows a
                    // toast; any other length shows the light style.
                    if (s.length() == 4) {
                        btnSignIn.setBackground(context.getDrawable(R.drawable.next_button));
                        if (String.valueOf(s).equals(String.valueOf(otpToken))) {
                            Login();
                        } else {
                            Toast.makeText(context, "Otp is incorrect", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btnSignIn.setBackground(context.getDrawable(R.drawable.next_button_light));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnSignIn.setOnClickListener(v -> {
            // Analytics calls are wrapped so a failure in either static tracker cannot block
            // sign-in.
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_IN);
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Disabled to block repeat taps; each Login failure path turns it back on.
            btnSignIn.setEnabled(false);
            Login();
        });
        // Opens a help sheet whose three actions each log an analytics event with their action
        // value, dismiss the sheet, then hand off to a Constants helper.
        TextView tvContactUs = view.findViewById(R.id.text_view_contact_us);
        tvContactUs.setVisibility(View.VISIBLE);
        tvContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_IN);
                    LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // A new sheet view and dialog are built on every tap, so no state carries over
                // between openings.
                final View sheetView = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_dialogue_help, null);
                final BottomSheetDialog dialog = new BottomSheetDialog(context);
                dialog.setContentView(sheetView);
                dialog.show();
                final TextView call = sheetView.findViewById(R.id.tvCall);
                final TextView email = sheetView.findViewById(R.id.tvEmail);
                final TextView whatsapp = sheetView.findViewById(R.id.tvWhatsapp);

                call.setOnClickListener(v -> {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_IN);
                        bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_CALL);
                        LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                        LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    dialog.dismiss();
                    Constants.callUs(context);
                });
                email.setOnClickListener(v -> {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_IN);
                        bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_EMAIL);
                        LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                        LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    dialog.dismiss();
                    Constants.mailUs(context);
                });
                whatsapp.setOnClickListener(v -> {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_SIGN_IN);
                        bundle.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_WHATSAPP);
                        LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                        LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, bundle);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    dialog.dismiss();
                    Constants.whatsAppUs(context);
                });
            }
        });

        // With otpToken 1234, setText puts "1234" in the field; on API 23+ the watcher sees four
        // matching characters and calls Login, while older devices call Login directly. With the
        // default 0, the text "0" has one character, so nothing fires.
        if (autofill) {
            etOtp.setText(String.valueOf(otpToken));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Login();
            }
        }

    }

    /**
     * Posts the phone number to the resend endpoint; the reply and any error are only logged, and
     * otpToken is not updated from the reply.
     */
    private void resendOtp() {
        String url = Api.resendOtp();
        Log.e(TAG, "resendOtp: url " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.e(TAG, "onResponse: resendOtp " + response);
        }, error -> {
            error.printStackTrace();
            Log.e(TAG, "onErrorResponse: resendOtp " + error.getMessage());

        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNumber", phone);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Validates in order: empty phone or OTP, OTP shorter than 4, phone shorter than 10, OTP not
     * equal to otpToken. Only when all pass does it show a non-cancelable progress dialog and
     * queue the sign-in request.
     */
    public void Login() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the fragment's root view token to hide the keyboard, so getView() must be non-null
        // whenever Login runs.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        otp = etOtp.getText().toString().trim();
        // E.g. OTP "12" passes this check but fails the next one with "Fill OTP"; OTP "1234" with
        // phone "98765" fails the 10-digit check.
        if (phone.equals("") || otp.equals("")) {
            btnSignIn.setEnabled(true);
            Toast.makeText(context, "Fill OTP", Toast.LENGTH_SHORT).show();
        } else {
            if (otp.length() < 4) {
                btnSignIn.setEnabled(true);
                Toast.makeText(context, "Fill OTP", Toast.LENGTH_LONG).show();
            } else if (phone.length() < 10) {
                btnSignIn.setEnabled(true);
                Toast.makeText(getActivity(), "Phone number must have 10 numbers", Toast.LENGTH_SHORT).show();
            } else if (!otp.equals(String.valueOf(otpToken))) {
                btnSignIn.setEnabled(true);
                Toast.makeText(getActivity(), "Otp is incorrect", Toast.LENGTH_SHORT).show();

            } else {
                // The timer is stopped because success leaves this screen, and the dialog cannot
                // be dismissed by the user while the request runs.
                countDownTimer.cancel();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.dialogue_logging_in_title);
                progressDialog.setMessage(
                        context.getResources().getString(R.string.dialogue_logging_in_message)
                );
                progressDialog.setCancelable(false);
                progressDialog.show();
                String signInApiUrl = Api.signIn();
                Log.e(TAG, "Login: signInApi " + signInApiUrl);
                StringRequest signInApi = new StringRequest(Request.Method.POST, signInApiUrl, response -> {
                    Log.e(TAG, "onResponse: Login received");
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        //noinspection ConstantConditions
                        if (responseObject.getString("message").equals("Enjoy your token !")) {
                            // Takes the first element of the userData array; a missing array, key
                            // or element throws and lands in the catch below.
                            JSONObject userData = responseObject.getJSONArray("userData").getJSONObject(0);
                            String token = responseObject.getString("token");
                            String id = userData.getString("_id");
                            int counter = userData.getInt("counter");
                            String referCode = userData.getString("referCode");
                            String name = userData.getString("displayName");
                            // Setting received user data into static variables
                            Constants.TOKEN = token;
                            Constants.USER = id;
                            Constants.REFER_CODE = referCode;
                            // These static fields are read elsewhere in the same process, e.g.
                            // SuggestTagsFragment sends USER, PHONE_NUMBER and BRAND_NAME.
                            Constants.PHONE_NUMBER = phone;
                            Constants.BRAND_NAME = name;
                            // Adding received user data into shared preferences
                            editor.putString(Constants.KEY_LOG_IN, Constants.VALUE_LOG_IN);
                            editor.putString(Constants.KEY_TOKEN, token);
                            editor.putString(Constants.KEY_USER, id);
                            editor.putString(Constants.KEY_PHONE_NUMBER, phone);
                            editor.putInt(Constants.KEY_COUNTER, counter);
                            editor.putString(Constants.KEY_REFER_CODE, referCode);
                            editor.putString(Constants.KEY_BRAND_NAME, name);
                            // apply writes asynchronously, but the static fields above already
                            // hold the values for immediate use.
                            editor.apply();
                            openHome(token, id);
                        } else {
                            progressDialog.dismiss();
                            btnSignIn.setEnabled(true);
                            Toast.makeText(context, "Incorrect otp. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        btnSignIn.setEnabled(true);
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: Login exception " + e.getMessage());
                        Toast.makeText(context, context.getResources().getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    btnSignIn.setEnabled(true);
                    Toast.makeText(context, context.getResources().getString(R.string.all_internet_slow), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "onErrorResponse: Login " + error.getMessage());
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Sends the phone and the OTP captured during validation.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("phoneNumber", phone);
                        params.put("OtpToken", otp);
                        return params;
                    }
                };
                signInApi.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(context).addToRequestQueue(signInApi);
            }
        }
    }

    /**
     * Finishes LoginActivity through its static reference, starts HomeActivity with a custom
     * transition, then closes the progress dialog and logs a login event with the phone and
     * Constants.USER.
     */
    void openHome(String token, String id) {
        Constants.getUserDetails(context);
        LoginActivity.loginActivity.finish();
        Intent intent = new Intent(context, HomeActivity.class);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
        progressDialog.dismiss();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, phone);
        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
        LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, bundle);
    }


    /**
     * Stores the host context that the other methods use for resources, dialogs, toasts and the
     * request queue.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

/*
 * Collects a ten-digit phone number, checks it, and posts it to the OTP endpoint, whose reply
 * decides between sign-up and sign-in. With fragment arguments it prefills the field from the
 * "phone" key. Without them it opens the Play services phone-number hint picker, and a picked
 * number fills the field and runs the same check as the Next button. The Next click, the text
 * watcher, the check and the request callbacks all share btnNext's enabled state: a click disables
 * it and the failure paths enable it again. Each user action also logs an event to the two
 * analytics objects held as static fields on LoginActivity.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.LoginActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneNumberFragment extends Fragment {

    private static final String TAG = "PhoneNumberFragment";
    /**
     * Shown while the OTP request runs and dismissed on each outcome of that request.
     */
    private ProgressDialog progressDialog;
    private AppCompatEditText etPhoneNumber;
    private Button btnNext;
    /**
     * Set in onAttach, which runs before onCreateView and onViewCreated, so view setup and every
     * listener here can use it.
     */
    private Context context;
    private SharedPreferences.Editor editor;
    /**
     * Trimmed field text captured by checkPhoneNumber; sendOtp's request body and response handler
     * read this value rather than the field, so later edits do not change what was sent.
     */
    private String phoneNumber;
    /**
     * Becomes true only when the hint picker returns a number; reported as the "autofill" value in
     * the Check_User event.
     */
    private boolean didUserUseAutoFill=false;

    /**
     * Request code that ties the hint-picker result in onActivityResult to its launch in
     * onViewCreated.
     */
    private static final int CREDENTIAL_PICKER_REQUEST = 219;
    /**
     * Server classification from the OTP response: 0 opens sign-up, 1 opens sign-in, and any other
     * value is treated as an invalid number.
     */
    private int flag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView: called " );
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_phone_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e(TAG, "onViewCreated: called " );
        super.onViewCreated(view, savedInstanceState);

        //Assigning views
        etPhoneNumber = view.findViewById(R.id.et_sign_in_phone);
        progressDialog = new ProgressDialog(context);
        btnNext = view.findViewById(R.id.acbtnforward);
        editor = SharedPref.getSharedPrefEditor(context);
        TextView tvWelcomeBack = view.findViewById(R.id.tvwelcomeback);
        tvWelcomeBack.setText(R.string.all_welcome);

        // Icon tinting only happens on Android 6.0 (API 23) and later; older devices keep whatever
        // the layout defines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable startDrawable = ContextCompat.getDrawable(context, R.drawable.ic_call);
            startDrawable.setTint(ContextCompat.getColor(context, R.color.tab_text_color));

            //end image
            Drawable endDrawable = ContextCompat.getDrawable(context, R.drawable.ic_done_all);
            endDrawable.setTint(ContextCompat.getColor(context, R.color.tab_selected_color));

            etPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null);
        }

        // Arguments mean the number is already known, so the field is prefilled; without them the
        // hint picker is launched to offer the device's numbers.
        if (getArguments() != null) {

            // The "" default leaves the field empty when the key is missing.
            etPhoneNumber.setText(getArguments().getString("phone",""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Repeats the text watcher's ten-character test, because the watcher is attached
                // later in this method and does not see this setText. A prefilled "9876543210"
                // gets the strong Next background; a shorter value gets the light one.
                if (etPhoneNumber.getText().toString().length() == 10){

                    //start image
                    Drawable startDrawable = ContextCompat.getDrawable(context, R.drawable.ic_call);
                    startDrawable.setTint(ContextCompat.getColor(context, R.color.tab_text_color));

                    //end image
                    Drawable endDrawable = ContextCompat.getDrawable(context, R.drawable.ic_done_all);
                    endDrawable.setTint(ContextCompat.getColor(context, R.color.tab_text_color));

                    etPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null);
                    btnNext.setBackground(context.getDrawable(R.drawable.next_button));

                } else {
                    //start image
                    Drawable startDrawable = ContextCompat.getDrawable(context, R.drawable.ic_call);
                    startDrawable.setTint(ContextCompat.getColor(context, R.color.tab_text_color));

                    //end image
                    Drawable endDrawable = ContextCompat.getDrawable(context, R.drawable.ic_done_all);
                    endDrawable.setTint(ContextCompat.getColor(context, R.color.tab_selected_color));

                    etPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null);
                    btnNext.setBackground(context.getDrawable(R.drawable.next_button_light));
                }
            }
        } else {
            Log.e(TAG, "onViewCreated: building hint request");
            // Asks Play services for phone-number hints only; the choice arrives in
            // onActivityResult under CREDENTIAL_PICKER_REQUEST.
            HintRequest hintRequest = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build();
            PendingIntent pendingIntent = Credentials.getClient(getContext()).getHintPickerIntent(hintRequest);
            try {
                // Started from the fragment rather than the activity, so the result is delivered
                // to this fragment's onActivityResult.
                startIntentSenderForResult(pendingIntent.getIntentSender(), CREDENTIAL_PICKER_REQUEST, null, 0, 0, 0, new Bundle());
            } catch (IntentSender.SendIntentException e) {
                // If the picker cannot start, the user can still type the number by hand.
                e.printStackTrace();
            }
        }

        //Listen to the next button
        btnNext.setOnClickListener(v -> {
            // Disabling first stops a second tap from sending a duplicate OTP request;
            // checkPhoneNumber and the request callbacks enable it again on failure.
            btnNext.setEnabled(false);
            checkPhoneNumber();

            //Logging Analytics
            Bundle params = new Bundle();
            params.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            params.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_PHONE_NUMBER);
            params.putString(FirebaseConstants.KEY_ACTION_BUTTON_CLICKED, FirebaseConstants.VALUE_NEXT_CLICKED);
            try {
                // Logs whatever is typed at the moment of the tap, even if it later fails
                // validation.
                params.putString(FirebaseConstants.KEY_PHONE_NUMBER, etPhoneNumber.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both analytics objects are read from static fields on LoginActivity.
            LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.ACTIVITY_LOGIN, params);
            LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.ACTIVITY_LOGIN, params);
        });

        //Adding textwatcher to indicate successful entry of the phone number
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Enabling changing colors of drawables
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Counts characters, not digits, so any ten characters enable the button; the
                    // digit pattern is enforced only in checkPhoneNumber.
                    if (s.length() == 10) {

                        //Change button color
                        btnNext.setEnabled(true);
                        // Uses the untinted resources here, unlike the tinted drawables set in the
                        // other branches.
                        etPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, R.drawable.ic_done_all, 0);
                        btnNext.setBackground(context.getDrawable(R.drawable.next_button));
                        try {
                            //Logging Analytics
                            Bundle params = new Bundle();
                            params.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                            params.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_PHONE_NUMBER);
                            try {
                                // Logs the number from the "phone" argument, not the text in the
                                // field.
                                params.putString(FirebaseConstants.KEY_PHONE_NUMBER, getArguments().getString("phone",""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, params);
                            LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LOGIN_ACTIVITY, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //Change button color
                        btnNext.setEnabled(false);

                        //start image
                        Drawable startDrawable = ContextCompat.getDrawable(context, R.drawable.ic_call);
                        startDrawable.setTint(ContextCompat.getColor(context, R.color.tab_text_color));

                        //end image
                        Drawable endDrawable = ContextCompat.getDrawable(context, R.drawable.ic_done_all);
                        endDrawable.setTint(ContextCompat.getColor(context, R.color.tab_selected_color));

                        etPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, endDrawable, null);
                        btnNext.setBackground(context.getDrawable(R.drawable.next_button_light));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens a help bottom sheet with call, email and WhatsApp options; each option logs its
        // own action under EVENT_CONTACT_KAREIN, closes the sheet and hands off to the matching
        // Constants helper.
        final TextView tvContactUs = view.findViewById(R.id.text_view_contact_us);

        tvContactUs.setVisibility(View.VISIBLE);

        tvContactUs.setOnClickListener(tvContactUsView -> {
            //Logging Analytics
            Bundle params = new Bundle();
            params.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            params.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_PHONE_NUMBER);
            try {
                params.putString(FirebaseConstants.KEY_PHONE_NUMBER, etPhoneNumber.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, params);
            LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, params);

            // Inflated with a null parent because the dialog, not a view hierarchy, holds this
            // content.
            View v = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_dialogue_help, null);
            BottomSheetDialog dialog = new BottomSheetDialog(context);
            dialog.setContentView(v);
            dialog.show();

            TextView tv_email = v.findViewById(R.id.tvEmail);
            TextView tv_whatsapp = v.findViewById(R.id.tvWhatsapp);
            TextView tv_call = v.findViewById(R.id.tvCall);

            tv_call.setOnClickListener(tvCallView -> {
                //Logging Analytics
                Bundle callParams = new Bundle();
                callParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                callParams.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_PHONE_NUMBER);
                try {
                    callParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, etPhoneNumber.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callParams.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_CALL);
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, callParams);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, callParams);

                dialog.dismiss();
                Constants.callUs(context);
            });

            tv_email.setOnClickListener(emailView -> {
                //Logging Analytics
                Bundle emailParams = new Bundle();
                emailParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                emailParams.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_PHONE_NUMBER);
                try {
                    emailParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, etPhoneNumber.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emailParams.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, "EMAIL");
                LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, emailParams);
                LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, emailParams);

                dialog.dismiss();
                Constants.mailUs(context);
            });

            tv_whatsapp.setOnClickListener(whatsappView -> {
                // Unlike the call and email handlers, the logging here sits inside its own try, so
                // an analytics failure still lets the sheet close and the WhatsApp helper run.
                try {
                    //Logging Analytics
                    Bundle whatsappParams = new Bundle();
                    whatsappParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    whatsappParams.putString(FirebaseConstants.KEY_APP_SCREEN, FirebaseConstants.FRAGMENT_PHONE_NUMBER);
                    try {
                        whatsappParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, etPhoneNumber.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    whatsappParams.putString(FirebaseConstants.KEY_CONTACT_KAREIN_ACTION, FirebaseConstants.VALUE_WHATSAPP);
                    LoginActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, whatsappParams);
                    LoginActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_CONTACT_KAREIN, whatsappParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                Constants.whatsAppUs(context);
            });
        });
    }

    /**
     * Validates the trimmed field and either sends the OTP or re-enables Next. The pattern needs
     * exactly ten digits with the first in 4–9: "9876543210" passes and goes to sendOtp, while
     * "1234567890" is ten long but fails and shows a toast. The length test runs first, so a short
     * entry gives no toast.
     */
    private void checkPhoneNumber() {
        // Stored in the field so sendOtp's request and callbacks see the same value.
        phoneNumber = etPhoneNumber.getText().toString().trim();
        Pattern pattern = Pattern.compile("^([4-9][0-9]{9})$");
        Matcher matcher = pattern.matcher(phoneNumber);
        if (phoneNumber.length() == 10) {
            if (matcher.matches()) {
                sendOtp();
            } else {
                btnNext.setEnabled(true);
                Toast.makeText(context, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // below Android 6 the text watcher does not enable the button again
            btnNext.setEnabled(true);
        }
    }

    /**
     * Posts phoneNumber to the OTP endpoint through the shared request queue while a progress
     * dialog covers the screen. The response must be JSON with integer "flag" and "OtpToken"; a
     * missing key or a non-JSON body lands in the catch and is reported as an invalid number.
     * Network errors and timeouts go to the error listener instead.
     */
    private void sendOtp() {
        progressDialog.setTitle(context.getResources().getString(R.string.all_app_name));
        progressDialog.setMessage("Logging in...");
        // Not cancelable, so the user cannot act while the request decides the next screen.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = Api.sendOtp();
        Log.e(TAG, "sendOtp: apiUrl " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.e(TAG, "onResponse: sendOtp received");
                    try {
                        JSONObject jo = new JSONObject(response);
                        flag = jo.getInt("flag");
                        int token = jo.getInt("OtpToken");
                        progressDialog.dismiss();
                        // Kept in the static Constants.PHONE_NUMBER as well as in the arguments
                        // built below.
                        Constants.PHONE_NUMBER = phoneNumber;

                        //Logging Analytics
                        Bundle params = new Bundle();
                        params.putString("phoneNumber",phoneNumber);
                        params.putBoolean("autofill", didUserUseAutoFill);
                        LoginActivity.firebaseAnalytics.logEvent("Check_User",params);
                        LoginActivity.facebookAnalytics.logEvent("Check_User",params);

                        // Copies the logged number and autofill flag into the arguments, then adds
                        // the token, so the next fragment receives all three.
                        Bundle args = new Bundle(params);
                        args.putInt("OtpToken",token);

                        // Replacing the content of fragment_container removes this fragment, so
                        // the success paths do not reset the button.
                        if (flag == 0) {
                            SignUpFragment signUpFragment = new SignUpFragment();
                            signUpFragment.setArguments(args);
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, signUpFragment).commit();
                        } else if (flag == 1) {
                            SignInFragment signInFragment = new SignInFragment();
                            signInFragment.setArguments(args);
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, signInFragment).commit();
                        } else {
                            // Any flag other than 0 or 1 keeps the user here, with the button
                            // enabled again.
                            btnNext.setEnabled(true);
                            Toast.makeText(context, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Invalid Phone Number", Toast.LENGTH_LONG).show();
                        btnNext.setEnabled(true);
                        Log.e(TAG, "onResponse: exception " + e.getMessage());
                    }
                },
                error -> {
                    // Dismissing the dialog and re-enabling the button lets the user retry after a
                    // timeout or network error.
                    progressDialog.dismiss();
                    btnNext.setEnabled(true);
                    Toast.makeText(context, context.getResources().getString(R.string.all_internet_slow), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "onErrorResponse: sendOtp " + error.getMessage() );
                }) {
            // Volley sends these pairs as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumber);
                return params;
            }
        };
        Log.e(TAG, "sendOtp: called" );
        // A 10000 ms timeout with zero retries, so a slow server produces one request and an error
        // after ten seconds rather than a resend.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Log.e(TAG, "onAttach: called" );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CREDENTIAL_PICKER_REQUEST && resultCode == Activity.RESULT_OK){
            if(data!=null){
                Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);
                Log.e(TAG, "onActivityResult: credentials= "+credentials );
                // Drops the first three characters of the returned id before filling the field;
                // setText also fires the text watcher, so the button state updates as if the
                // number had been typed.
                etPhoneNumber.setText(credentials.getId().substring(3));
                didUserUseAutoFill = true;
                // Runs the check directly, so a valid picked number goes to sendOtp without a tap;
                // btnNext is not disabled first on this path.
                checkPhoneNumber();
            }
            }else if(requestCode == CREDENTIAL_PICKER_REQUEST && resultCode == CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE){

            Toast.makeText(getContext(), "No phone numbers found", Toast.LENGTH_LONG).show();
        }
    }
}

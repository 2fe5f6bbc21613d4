/*
 * Sends a free-text tag suggestion: once the field has text, submit posts it to the suggest-tags
 * endpoint together with the user id, phone number and display name held in static Constants
 * fields. A progress dialog blocks input during the request. On success the user gets a thank-you
 * toast and the host activity closes; an error only shows a toast, leaving the screen open for a
 * retry.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;

import java.util.HashMap;
import java.util.Map;

public class SuggestTagsFragment extends Fragment {
    private static final String TAG = "SuggestTagsFragment";
    ProgressDialog progressDialog;
    Context context;
    ImageView backButton;
    Button submitButton;
    EditText suggestionEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: called");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        return inflater.inflate(R.layout.fragment_suggest_tags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");
        backButton = view.findViewById(R.id.suggest_tags_back_button);
        submitButton = view.findViewById(R.id.suggest_tags_submit_button);
        suggestionEditText = view.findViewById(R.id.suggest_tags_edit_text);
        // Starts disabled, and the text watcher enables it on the first typed character.
        submitButton.setEnabled(false);
        // One dialog is created per view and reused across submit attempts.
        progressDialog = new ProgressDialog(context);
        // Back both triggers the activity's back handling and finishes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).onBackPressed();
                ((Activity) context).finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSuggestion();
            }
        });
        suggestionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button is enabled on the first character but never disabled again when the
                // field is cleared, so checkSuggestion repeats the empty check.
                if (charSequence.length() > 0) {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void checkSuggestion() {
        // Text is not trimmed here, so a suggestion made only of spaces is still sent.
        if (!suggestionEditText.getText().toString().isEmpty()) {
            submitSuggestion();
        }
    }

    private void submitSuggestion() {
        // The text is captured before the request is queued, so getParams sends it as it was at
        // submit time.
        final String message = suggestionEditText.getText().toString();
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Submitting suggestion");
        progressDialog.show();
        String url = Api.suggestTagsApi();
        Log.d(TAG, "submitSuggestion: url= " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: submit tags suggestion response= " + response);
                // On success the dialog closes, a thank-you toast shows, and the host activity is
                // popped and finished.
                progressDialog.dismiss();
                Toast.makeText(context, "Thank you for your suggestion.", Toast.LENGTH_SHORT).show();
                ((Activity) context).onBackPressed();
                ((Activity) context).finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: Error while submitting tags suggestion " + error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(context, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", Constants.USER);
                params.put("message", message);
                // The title is the fixed value "tagsVal" on every request.
                params.put("title", "tagsVal");
                // Phone number and display name come from static Constants fields that
                // SignInFragment fills after a successful login.
                params.put("phoneNumber", Constants.PHONE_NUMBER);
                params.put("displayName", Constants.BRAND_NAME);
                Log.d(TAG, "getParams: params for tags suggestion= " + params);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(request);
    }
    /**
     * Stores the host context used for the dialog, toasts, activity calls and the request queue.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        Log.d(TAG, "onAttach: called");
    }
}

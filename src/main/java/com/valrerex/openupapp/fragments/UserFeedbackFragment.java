/*
 * Lets the user write a first feedback or edit an existing one, and sends it through the app's
 * shared Volley queue. onAttach stores the host context before onViewCreated runs. onViewCreated
 * builds the progress dialog from that context, reads the optional id and text, and wires the two
 * buttons. Submit trims the text and hands it to submitFeedback, which picks create or edit by
 * whether an id arrived, blocks the screen with the dialog and queues the request. Success
 * dismisses the dialog, thanks the user and goes back; failure dismisses it and keeps the typed
 * text for another try.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Writes the user's feedback. The FEEDBACK_DATA argument is {feedback id, feedback text}, as
 * FeedbackFragment sends it: with an id the text is prefilled and the feedback is edited,
 * without one (both null) a first feedback is created.
 */
public class UserFeedbackFragment extends Fragment {

    private static final String TAG = "UserFeedbackFragment";
    /**
     * Set in onAttach and used for the dialog and every toast; cast to Activity, it is also used
     * for going back, so the host must be an Activity.
     */
    Context context;
    ProgressDialog progressDialog;
    Button backButton;
    Button submitButton;
    EditText feedbackEditText;

    /**
     * Both stay null unless FEEDBACK_DATA is a two-element array, and a null id is what later
     * selects the create path.
     */
    String feedbackId;
    String feedbackText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_feedback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.user_feedback_back_button);
        submitButton = view.findViewById(R.id.user_feedback_submit_button);
        feedbackEditText = view.findViewById(R.id.user_feedback_edit_text);
        // Needs context, which onAttach has already set, because a fragment is attached before its
        // view is created.
        progressDialog = new ProgressDialog(context);

        // ServicesActivity passes null under FEEDBACK_DATA when its intent had no array.
        String[] feedbackData = getArguments() != null ? getArguments().getStringArray("FEEDBACK_DATA") : null;
        // Any other array length is ignored, which leaves both fields null and the screen in
        // create mode; for example {"7", "Nice app"} sets id 7 and prefills "Nice app".
        if (feedbackData != null && feedbackData.length == 2) {
            feedbackId = feedbackData[0];
            feedbackText = feedbackData[1];
        }
        if (feedbackText != null)
            feedbackEditText.setText(feedbackText);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty, so it gets the toast and no
                // request is sent.
                String text = feedbackEditText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(context, "Please write your feedback", Toast.LENGTH_SHORT).show();
                } else {
                    submitFeedback(text);
                }
            }
        });
    }

    /**
     * POSTs a first feedback, or PUTs the new text over the user's existing one.
     */
    private void submitFeedback(final String text) {
        // Held in a final local so that getParams, which Volley calls later while building the
        // body, follows the same choice as the URL and method.
        final boolean isNewFeedback = feedbackId == null;
        String url = isNewFeedback ? Api.createUserFirstFeedback() : Api.editUserFeedbackOrLikeFeedback(feedbackId);
        Log.d(TAG, "submitFeedback: url= " + url);

        // Not cancelable, so the dialog stays up until one of the two listeners below dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Submitting feedback");
        progressDialog.show();

        StringRequest request = new StringRequest(isNewFeedback ? Request.Method.POST : Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: submit feedback response= " + response);
                // Volley delivers this on the main thread, so dismissing the dialog and showing
                // toasts here is allowed.
                progressDialog.dismiss();
                Toast.makeText(context, "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
                ((Activity) context).onBackPressed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: error while submitting feedback " + error.getMessage());
                progressDialog.dismiss();
                // The screen stays open and the edit text keeps its content, so the user can press
                // submit again.
                Toast.makeText(context, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields; an edit sends only the new text, and the extra fields below
                // go only with a create.
                Map<String, String> params = new HashMap<>();
                params.put("userFeedbackText", text);
                // A new feedback also names its writer as the feedback list shows it, and starts
                // with no likes.
                if (isNewFeedback) {
                    params.put("userId", Constants.USER);
                    params.put("userBusinessName", Constants.BRAND_NAME);
                    params.put("likes", "0");
                }
                Log.d(TAG, "getParams: params for feedback= " + params);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

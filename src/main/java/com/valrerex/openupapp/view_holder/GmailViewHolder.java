/*
 * Builds a Google sign-in client that requests the account's email on each bind, and wires the
 * button to start the sign-in screen. The result goes back to the hosting activity, which must
 * handle request code 20.
 */
package com.valrerex.openupapp.view_holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.valrerex.openupapp.R;

public class GmailViewHolder extends RecyclerView.ViewHolder {

    SignInButton signInButton;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed with the sign-in intent; the activity's onActivityResult receives it
     * unchanged and can match it to this result.
     */
    private int RC_SIGN_IN = 20;

    public GmailViewHolder(@NonNull View itemView) {
        super(itemView);
        signInButton = itemView.findViewById(R.id.gmail_sign_in);
    }

    public void bindData(final Context context){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client is rebuilt on every bind; the click listener reads this field when tapped, so
        // it always uses the latest client.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ((AppCompatActivity)context).startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }
}

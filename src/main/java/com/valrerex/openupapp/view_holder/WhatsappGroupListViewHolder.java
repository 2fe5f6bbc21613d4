/*
 * Shows one group listing in a list row and decides what its join button does. bindData fills in
 * the name, location and price, colours the paid status, and sets the button's action. For a paid
 * group, the button opens a terms dialog whose OK button launches the group link. For an unpaid
 * group, it logs an order event and opens GetCoinsActivity to take payment. buildAlertDialog is
 * reached only from the paid path.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

public class WhatsappGroupListViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "WhatsappGroupListViewHo";

    public TextView groupNameTV, groupLocationTV, groupPriceTV, groupPaidStatus;
    public Button joinGroupButton;

    public WhatsappGroupListViewHolder(View itemView) {
        super(itemView);
        groupNameTV = itemView.findViewById(R.id.whatsApp_group_name);
        groupLocationTV = itemView.findViewById(R.id.whatsApp_group_location);
        groupPriceTV = itemView.findViewById(R.id.whatsApp_group_price);
        groupPaidStatus = itemView.findViewById(R.id.whatsApp_group_paid_status);
        joinGroupButton = itemView.findViewById(R.id.join_whatsApp_group_button);
    }

    /**
     * paidStatus is compared with the exact string true, so any other value, including other
     * casing, is treated as unpaid.
     */
    public void bindData(final Context context, final String groupName, final String groupLink, final String location, final String price, final String paidStatus, final String groupId){

        groupNameTV.setText(groupName);
        groupLocationTV.setText(location);
        groupPriceTV.setText("\u20b9 "+ price);
        if (paidStatus.equals("true")){
            String status = "Paid Status: Paid";
            SpannableString spannableString = new SpannableString(status);
            // The prefix Paid Status: plus a space is 13 characters, so the span from 13 to 17
            // colours only the word Paid.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rainbow_green)), 13, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            groupPaidStatus.setText(spannableString);
        }else {
            String status = "Paid Status: Unpaid";
            SpannableString spannableString = new SpannableString(status);
            // With the same 13-character prefix, 13 to 19 covers the word Unpaid.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rainbow_orange)), 13, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            groupPaidStatus.setText(spannableString);
        }

        // Each bind replaces the previous listener, so a recycled row always acts on the group it
        // currently shows.
        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (paidStatus.equals("true")) {
                    buildAlertDialog(context, groupLink);
                }else {
                    Toast.makeText(context, "You need to pay for joining the group", Toast.LENGTH_SHORT).show();

                    //Firebase analytics
                    try {
                        // Logging sits in its own try, so a failure in either analytics call
                        // cannot stop the payment screen from opening.
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WHATSAPP_GROUP");
                        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                        bundle.putString("WHATSAPP_GROUP_ID",groupId);
                        bundle.putString("AMOUNT",price);
                        bundle.putString("STATUS","SELECTED");
                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundle);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED,bundle);
                    }catch (Exception e){
                        Log.e(TAG, "error caught while logging firebase event "+e.getMessage() );
                    }

                    // GetCoinsActivity receives the price, group id, city and a fromWhere tag
                    // inside the SUBSCRIPTION_DATA bundle.
                    Intent intent = new Intent(context, GetCoinsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", String.valueOf(price));
                    bundle.putString("offerId", groupId);
                    bundle.putString("fromWhere", "PAY_FOR_WHATSAPP_GROUP");
                    bundle.putString("city",location);
                    intent.putExtra("SUBSCRIPTION_DATA", bundle);
                    // The cast after this call needs context to be an Activity; any other context
                    // makes it throw ClassCastException.
                    context.startActivity(intent,bundle);
                    ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                }
            }
        });
    }

    public void buildAlertDialog(final Context context, final String groupLink) {
        final AlertDialog alertDialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        View customTouView = LayoutInflater.from(context).inflate(R.layout.dialog_whatsapp_tnc, null);

        // Not cancelable, so back presses and outside taps leave the dialog open and only its two
        // buttons close it.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
        // The window background is made transparent so the custom layout's own shape shows.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        alertDialog.setView(customTouView);
        alertDialog.show();

        final Button buttonOK = customTouView.findViewById(R.id.buttonOk);
        Button buttonCancel = customTouView.findViewById(R.id.buttonCancel);
        ImageView tncImageView = customTouView.findViewById(R.id.tnc_image_view);

        // Picasso loads the terms image asynchronously from the URL kept in shared preferences.
        Picasso.get().load(Uri.parse(SharedPref.getSharedPref(context).getString(Constants.KEY_WHATSAPP_TERMS_AND_CONDITIONS_IMAGE_URL, ""))).into(tncImageView);


        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(groupLink));
                // Setting the package limits the view intent to that one app. If that app is not
                // installed, startActivity throws ActivityNotFoundException.
                intent.setPackage("com.whatsapp");
                context.startActivity(intent);
            }
        });
    }
}

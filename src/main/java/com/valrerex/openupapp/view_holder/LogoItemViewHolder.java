/*
 * Binds one design listing. bindData chooses an image loader by file type, sets price and
 * description, and shows or hides the optional business type, tags and attraction label before
 * calling setClickListeners. Those listeners open ServicesActivity filtered by business type or by
 * a tag, open the player for the item, or start the buy flow. The buy flow logs an order event,
 * then goes to UserDataCollectionActivity when the item lists required data, or to
 * GetCoinsActivity otherwise. Every listener casts the context to Activity, so the holder must be
 * bound with an Activity context.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.UserDataCollectionActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.LogoItemData;
import com.valrerex.openupapp.util.FirebaseConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class LogoItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView logoImageView;
    public TextView logoPriceTextView;
    public TextView logoDescTextView;
    public Button logoBuyButton;
    public TextView logoTag1, logoTag2;
    public TextView logoBusinessType;
    public TextView logoAttraction;
    /**
     * Shown for video and for any file type other than gif, image and pdf.
     */
    ImageButton playButton;
    Context mContext;
    private static final String TAG = "LogoItemViewHolder";
    public LogoItemViewHolder(@NonNull View itemView) {
        super(itemView);

        logoImageView = itemView.findViewById(R.id.logo_item_image);
        logoDescTextView = itemView.findViewById(R.id.logo_item_description);
        logoBuyButton = itemView.findViewById(R.id.logo_item_buy_button);
        logoPriceTextView = itemView.findViewById(R.id.logo_item_price);
        logoTag1 = itemView.findViewById(R.id.logo_item_tag_1);
        logoTag2 = itemView.findViewById(R.id.logo_item_tag_2);
        logoBusinessType = itemView.findViewById(R.id.logo_item_business_type);
        logoAttraction = itemView.findViewById(R.id.logo_item_attraction);
        playButton = itemView.findViewById(R.id.video_audio_play_button);
    }

    public void bindData(Context context , LogoItemData logoItemData){

        this.mContext = context;


        // getFileType() must not be null, since equals is called on it. Gif and image previews
        // have no play button.
        playButton.setVisibility(View.GONE);
        // Glide's asGif keeps the animation; the Picasso branches below load still images.
        if(logoItemData.getFileType().equals("gif")){
            Glide.with(context).asGif().load(Uri.parse(logoItemData.getDesignUrl()))
                    .fitCenter().placeholder(R.drawable.openuplogo).into(logoImageView);
        }else if(logoItemData.getFileType().equals("image")){
            if(logoItemData.getDesignType().equals("bcard")){
                // For business-card designs, fit() sizes the request to the view's measured bounds
                // and centerCrop fills them; other images load without resizing.
                Picasso.get().load(logoItemData.getDesignUrl()).fit().centerCrop(Gravity.CENTER).placeholder(R.drawable.openuplogo).into(logoImageView);
            }else {
                Picasso.get().load(logoItemData.getDesignUrl()).placeholder(R.drawable.openuplogo).into(logoImageView);
            }

        }else {
            // Other file types show a thumbnail from getThumbnailSourceLink with the play button:
            // "video" keeps it, "pdf" hides it again, and any remaining type keeps it and uses the
            // audio placeholder.
            playButton.setVisibility(View.VISIBLE);
            logoImageView.setVisibility(View.VISIBLE);
            if(logoItemData.getFileType().equals("video")){
                Picasso.get().load(logoItemData.getThumbnailSourceLink()).placeholder(R.drawable.openuplogo).into(logoImageView);
            }else if(logoItemData.getFileType().equals("pdf")){
                playButton.setVisibility(View.GONE);
                Picasso.get().load(logoItemData.getThumbnailSourceLink()).placeholder(R.drawable.openuplogo).into(logoImageView);
            } else {
                Picasso.get().load(logoItemData.getThumbnailSourceLink()).placeholder(R.drawable.audio_image).into(logoImageView);
            }
        }

        // Prefixes the price with the rupee sign, so a price of "499" shows as "₹ 499".
        logoPriceTextView.setText("\u20b9 "+logoItemData.getPrice());
        logoDescTextView.setText(logoItemData.getDescription());

        // Each optional field sets visibility in both branches, so a recycled holder never shows
        // the previous item's business type, tags or attraction.
        if(logoItemData.getBusinessType() != null){
            logoBusinessType.setText(logoItemData.getBusinessType());
            logoBusinessType.setVisibility(View.VISIBLE);
        }
        else {
            logoBusinessType.setVisibility(View.GONE);
        }
        // setLogoTags handles null entries inside the array; a null array hides both tag views
        // here.
        if(logoItemData.getTags() != null){
            setLogoTags(logoItemData.getTags());
        }
        else{
            logoTag1.setVisibility(View.GONE);
            logoTag2.setVisibility(View.GONE);
        }
        if(logoItemData.getAttraction() != null){
            setLogoAttraction(context, logoItemData.getAttraction());
        }
        else{
            logoAttraction.setVisibility(View.GONE);
        }
        setClickListeners(context, logoItemData);
    }

    /**
     * Reads tags[0] and tags[1], so an array shorter than 2 throws ArrayIndexOutOfBoundsException.
     * A null entry hides its view.
     */
    private void setLogoTags(String[] tags){
        if(tags[0]!=null){
            logoTag1.setText(tags[0]);
            logoTag1.setVisibility(View.VISIBLE);
        }
        else
            logoTag1.setVisibility(View.GONE);
        if(tags[1]!=null){
            logoTag2.setText(tags[1]);
            logoTag2.setVisibility(View.VISIBLE);
        }
        else
            logoTag2.setVisibility(View.GONE);
    }

    private void setLogoAttraction(Context context, String attraction) {
        // nextInt(4) yields 0 to 3: 1 picks green, 2 yellow-orange, and 0 or 3 the orange card
        // gradient. The colour is chosen anew on every bind, so the same item can change colour
        // when rebound.
        Random random = new Random();
        int randomNum = random.nextInt(4);
        if(randomNum==1)
            logoAttraction.setBackground(context.getResources().getDrawable(R.drawable.green_gradient));

        else if(randomNum==2)
            logoAttraction.setBackground(context.getResources().getDrawable(R.drawable.yellow_orange_gradient));

        else
            logoAttraction.setBackground(context.getResources().getDrawable(R.drawable.card_bg_orange_gradient));

       // Null is filtered out by bindData; this also hides an empty string, after the background
       // has already been set.
       if(TextUtils.isEmpty(attraction))
           logoAttraction.setVisibility(View.GONE);
       else {
           logoAttraction.setText(attraction);
           logoAttraction.setVisibility(View.VISIBLE);
       }
    }


    /**
     * Attaches listeners using the context and item of this bind; each one reads the item's fields
     * at tap time.
     */
    private void setClickListeners(final Context context, final LogoItemData logoItemData){

        logoBusinessType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter triple is design type, field name, value, for example {"bcard",
                // "businessType", the item's business type}; the tag listeners use "tags" and the
                // tapped tag instead.
                String[] filters = new String[]{logoItemData.getDesignType(),"businessType",logoItemData.getBusinessType()};
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES","filtered_designs");
                intent.putExtra("filters",filters);
                // FLAG_ACTIVITY_NO_HISTORY keeps the filtered list out of the back stack once the
                // user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });



        // Set for every item, though the button is only visible for the file types noted above.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,ServicesActivity.class);
                // Both this and the filter listeners launch ServicesActivity, differing by the
                // SERVICES extra value, "VIDEO_PLAYER" here and "filtered_designs" there.
                intent.putExtra("SERVICES","VIDEO_PLAYER");

                Bundle bundle = new Bundle();
                // The item travels as a Serializable inside a nested Bundle under "DATA", the same
                // key as the outer extra.
                bundle.putSerializable("DATA", logoItemData);
                intent.putExtra("DATA",bundle);

                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });

        // A tag listener is attached only when that tag exists, and the click re-reads index 0 of
        // the array.
        if(logoItemData.getTags()!=null && logoItemData.getTags()[0]!=null)
            logoTag1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] filters = new String[]{logoItemData.getDesignType(),"tags",logoItemData.getTags()[0]};
                    Intent intent = new Intent(context, ServicesActivity.class);
                    intent.putExtra("SERVICES","filtered_designs");
                    intent.putExtra("filters",filters);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
                }
            });

        // Reads index 1, so, as in setLogoTags, the array needs at least two entries.
        if(logoItemData.getTags()!=null && logoItemData.getTags()[1]!=null)
            logoTag2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] filters = new String[]{logoItemData.getDesignType(),"tags",logoItemData.getTags()[1]};
                    Intent intent = new Intent(context, ServicesActivity.class);
                    intent.putExtra("SERVICES","filtered_designs");
                    intent.putExtra("filters",filters);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
                }
            });

        logoBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics run inside try, so a logging failure is only logged and the purchase
                // navigation below still runs.
                try {
                    Bundle bundle = new Bundle();
                    // Order event parameters are the product kind, design type and id, price, user
                    // and phone from Constants, and a "SELECTED" status.
                    bundle.putString(FirebaseConstants.KEY_ORDERED_PRODUCT,"DESIGN");
                    bundle.putString("DESIGN_TYPE",logoItemData.getDesignType());
                    bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE,FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER,Constants.PHONE_NUMBER);
                    bundle.putString("LOGO_ID",logoItemData.getDesignId());
                    bundle.putString("AMOUNT",logoItemData.getPrice());
                    bundle.putString("STATUS","SELECTED");


                    // Both static analytics instances in HomeActivity are set when the app's
                    // process starts (MyApplication); any exception is caught below.
                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED,bundle);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED,bundle);
                }
                catch (Exception e){
                    Log.e(TAG, "error caught while logging firebase event " + e.getMessage());
                }



                // A non-null required-data list sends the buyer to a data-collection form first;
                // otherwise the flow goes straight to GetCoinsActivity.
                if(logoItemData.getDataRequired()!=null){  //if some data is required to collect.
                    Log.e(TAG, "onClick: form data is required");
                    // Both branches build the same order map; they differ only in its bundle key
                    // (DEFAULT_DATA here, DESIGN_DATA below) and in the intent extra name (DATA
                    // versus SUBSCRIPTION_DATA).
                    HashMap<String,Object> hashMap = new HashMap<>();
                    hashMap.put("designOrderedId",logoItemData.getDesignId());
                    hashMap.put("userId",Constants.USER);
                    hashMap.put("designType",logoItemData.getDesignType());
                    hashMap.put("amountPaid",logoItemData.getPrice());
                    hashMap.put("orderType","Production");
                    hashMap.put("orderedSourceLink",logoItemData.getDesignUrl());
                    hashMap.put("businessName",Constants.BRAND_NAME);
                    hashMap.put("userPhoneNumber",Constants.PHONE_NUMBER);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DEFAULT_DATA",hashMap);
                    bundle.putString("amount",logoItemData.getPrice());
                    bundle.putString("offerId",logoItemData.getDesignId());
                    // fromWhere, amount and offerId repeat the price and design id already in the
                    // map as top-level bundle entries.
                    bundle.putString("fromWhere","BUY_DESIGN");

                    // Copying the array into a HashSet drops duplicate entries and gives
                    // putSerializable a Serializable collection.
                    HashSet<?> dataRequired = new HashSet<>(Arrays.asList(logoItemData.getDataRequired()));
                    bundle.putSerializable("DATA_REQUIRED", dataRequired);
                    Intent intent = new Intent(context, UserDataCollectionActivity.class);
                    intent.putExtra("DATA",bundle);
                    // The same bundle is passed both as the "DATA" extra and as the startActivity
                    // options argument.
                    context.startActivity(intent,bundle);
                    ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);

                }else{  //if no data is required to collect.
                    Log.e(TAG, "onClick: form data required is null");
                    HashMap<String,Object> hashMap = new HashMap<>();
                    hashMap.put("designOrderedId",logoItemData.getDesignId());
                    hashMap.put("userId",Constants.USER);
                    hashMap.put("designType",logoItemData.getDesignType());
                    hashMap.put("amountPaid",logoItemData.getPrice());
                    hashMap.put("orderType","Production");
                    hashMap.put("orderedSourceLink",logoItemData.getDesignUrl());
                    hashMap.put("businessName",Constants.BRAND_NAME);
                    hashMap.put("userPhoneNumber",Constants.PHONE_NUMBER);

                    Bundle bundle = new Bundle();
                    // These three entries carry the same values as in the form branch, so either
                    // path passes the same order details on.
                    bundle.putString("fromWhere","BUY_DESIGN");
                    bundle.putString("amount",logoItemData.getPrice());
                    bundle.putString("offerId",logoItemData.getDesignId());
                    bundle.putSerializable("DESIGN_DATA",hashMap);
                    Log.d(TAG, "sendIntentForPayment: bundle to be sent= "+bundle);
                    Intent intent = new Intent(context, GetCoinsActivity.class);
                    intent.putExtra("SUBSCRIPTION_DATA",bundle);
                    context.startActivity(intent,bundle);
                    ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
                }
            }
        });
    }
}

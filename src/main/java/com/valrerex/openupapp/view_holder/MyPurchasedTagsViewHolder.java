/*
 * Binds one purchased tag into a card row: the image loads with Picasso and shows the app logo as
 * a placeholder until it arrives, and the title and description come straight from the item.
 * Tapping the card opens TagsActivity for that tag. The intent carries the tag name, the purchased
 * flag set to true and the paid flag set to false.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.model.MyPurchasedTagItem;

public class MyPurchasedTagsViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "MyPurchasedTagsViewHold";
    ImageView tagImage;
    TextView tagTitle,tagDescription;
    CardView tagCard;

    /**
     * Looks up the image, title, description and card views once, so each reuse of the holder only
     * updates their content.
     */
    public MyPurchasedTagsViewHolder(@NonNull View itemView) {
        super(itemView);
        tagImage=itemView.findViewById(R.id.free_tags_image_view);
        tagTitle=itemView.findViewById(R.id.free_tags_title_text_view);
        tagDescription=itemView.findViewById(R.id.free_tags_desc_text_view);
        tagCard=itemView.findViewById(R.id.free_tag_card_view);
    }

    public void bindView(Context context, MyPurchasedTagItem tagItem){

        Log.d(TAG, "bindView: called");

        Picasso.get().load(tagItem.getTagImageSourceLink()).placeholder(R.drawable.openuplogo).into(tagImage);
        tagTitle.setText(tagItem.getTagDisplayName());
        tagDescription.setText(tagItem.getTagDescription());

        // A new listener replaces the old one on every bind, so a recycled holder opens the tag it
        // currently shows.
        tagCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "onClick: ");
                Intent intent=new Intent(context, TagsActivity.class);
                intent.putExtra("TAG",tagItem.getTagName());
                intent.putExtra("IS_TAG_PURCHASED",true);
                intent.putExtra("IS_TAG_PAID",false);
                // The transition override after startActivity casts context to Activity, so
                // bindView must get an Activity; any other Context fails with ClassCastException
                // on tap.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });



    }
}

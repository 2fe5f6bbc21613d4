/*
 * Binds one paid tag card: a Picasso image with the logo as placeholder, the title, the
 * description and a per-month price built from the one-month price. A marker view shows while the
 * item is flagged new. Tapping clears that flag and hides the marker, reports the tag as seen to
 * PaidTagsFragment, and opens TagsActivity with the tag name, a paid flag and the whole item.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.fragments.PaidTagsFragment;
import com.valrerex.openupapp.model.PaidTagsItem;

public class PaidTagsViewHolder extends RecyclerView.ViewHolder {

    ImageView tagImage;
    TextView tagTitle, tagDescription, tagPricing;
    CardView tagCard;
    View tagNotSeenView;

    public PaidTagsViewHolder(@NonNull View itemView) {
        super(itemView);

        tagImage=itemView.findViewById(R.id.paid_tags_image_view);
        tagTitle=itemView.findViewById(R.id.paid_tags_title_text_view);
        tagDescription=itemView.findViewById(R.id.paid_tags_desc_text_view);
        tagPricing=itemView.findViewById(R.id.paid_tags_pricing_text_view);
        tagCard=itemView.findViewById(R.id.paid_tag_card_view);
        tagNotSeenView=itemView.findViewById(R.id.paid_tag_not_seen_view);

    }

    public void bindData(final Context context, final PaidTagsItem paidTagsItem){

        Picasso.get().load(paidTagsItem.getTagImageSourceLink()).placeholder(R.drawable.openuplogo).into(tagImage);
        tagTitle.setText(paidTagsItem.getTagDisplayName());
        tagDescription.setText(paidTagsItem.getTagDescription());
        String tagPrice = "\u20b9 " + paidTagsItem.getTagOneMonthPrice() + "/month";
        tagPricing.setText(tagPrice);

        // Both branches set visibility, because a recycled holder may still show the marker from
        // its previous item.
        if (paidTagsItem.isTagNew()) {
            tagNotSeenView.setVisibility(View.VISIBLE);
        }

        else {
            tagNotSeenView.setVisibility(View.GONE);
        }

        tagCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the flag on the item itself keeps the marker hidden when this row is
                // bound again.
                paidTagsItem.setTagNew(false);
                tagNotSeenView.setVisibility(View.GONE);
                PaidTagsFragment.seenTag(paidTagsItem.getTagName());

                Intent intent=new Intent(context, TagsActivity.class);
                intent.putExtra("TAG",paidTagsItem.getTagName());
                intent.putExtra("IS_TAG_PAID",true);
                // The item goes inside a Bundle stored under "TAG_DATA", so the reader must take
                // that bundle extra first and then the serializable inside it.
                Bundle bundle = new Bundle();
                bundle.putSerializable("TAG_DATA",paidTagsItem);
                intent.putExtra("TAG_DATA",bundle);
                // The transition override after startActivity casts context to Activity, so
                // bindData must get an Activity.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
    }
}

/*
 * Binds a tag card: it loads the image with Picasso, sets title and description, and shows a
 * marker when the item is flagged new. Tapping the card clears that marker, reports the tag as
 * seen to FreeTagsFragment, and opens TagsActivity for that tag.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.fragments.FreeTagsFragment;
import com.valrerex.openupapp.model.FreeTagsItem;

public class FreeTagsViewHolder extends RecyclerView.ViewHolder {

    ImageView tagImage;
    View notSeenView;
    TextView tagTitle;
    TextView tagDescription;
    CardView tagCard;

    public FreeTagsViewHolder(@NonNull View itemView) {
        super(itemView);

        tagImage = itemView.findViewById(R.id.free_tags_image_view);
        tagTitle = itemView.findViewById(R.id.free_tags_title_text_view);
        tagDescription = itemView.findViewById(R.id.free_tags_desc_text_view);
        tagCard = itemView.findViewById(R.id.free_tag_card_view);
        notSeenView = itemView.findViewById(R.id.free_tag_not_seen_view);
    }

    public void bindView(final Context context, final FreeTagsItem freeTagsItem){

        Picasso.get().load(freeTagsItem.getTagImageSourceLink()).placeholder(R.drawable.openuplogo).into(tagImage);
        tagTitle.setText(freeTagsItem.getTagDisplayName());
        tagDescription.setText(freeTagsItem.getTagDescription());
        // Both branches set visibility, so a recycled holder never keeps the previous item's
        // marker.
        if(freeTagsItem.isNew()){
            notSeenView.setVisibility(View.VISIBLE);
        }else {
            notSeenView.setVisibility(View.GONE);
        }
        tagCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view is hidden at once and the item's flag is cleared as well, so if the row
                // is rebound later the isNew check above keeps the marker gone.
                notSeenView.setVisibility(View.GONE);
                FreeTagsFragment.seenTag(freeTagsItem.getTagName());
                freeTagsItem.setNew(false);

                Intent intent = new Intent(context, TagsActivity.class);
                intent.putExtra("TAG",freeTagsItem.getTagName());
                // The context must be an Activity, since it is cast for the transition right after
                // this call.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });

    }

}

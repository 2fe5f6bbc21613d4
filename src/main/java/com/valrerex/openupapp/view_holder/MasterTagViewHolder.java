/*
 * Fills a master tag card from a MasterTags item: the image is loaded with Picasso and a
 * placeholder, the name becomes the title and the text the description. Tapping the card opens
 * TagsActivity with the item's tag name under the "TAG" extra.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.model.MasterTags;

import de.hdodenhof.circleimageview.CircleImageView;

public class MasterTagViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewTitle, textViewDescription;
    public CardView cardView;
    public CircleImageView imageView;
    public MasterTagViewHolder(@NonNull View itemView) {
        super(itemView);

        textViewTitle = itemView.findViewById(R.id.textViewMTTitle);
        textViewDescription = itemView.findViewById(R.id.textViewMTDescription);
        cardView = itemView.findViewById(R.id.cardViewMT);
        imageView = itemView.findViewById(R.id.imageViewMT);

    }

    public void bindData(final Context context, final MasterTags masterTags){

        Picasso.get().load(masterTags.getImage()).placeholder(R.drawable.openupicon).into(imageView);
        textViewTitle.setText(masterTags.getName());
        textViewDescription.setText(masterTags.getText());
        // The lambda captures this bind's item, so each rebind replaces the listener with one for
        // the new item.
        cardView.setOnClickListener(view -> {

            Intent intent = new Intent(context, TagsActivity.class);
            intent.putExtra("TAG",masterTags.getTagName());
            // The context is cast to Activity for the transition, so binding with a non-Activity
            // context fails on tap with ClassCastException.
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
        });
    }

}

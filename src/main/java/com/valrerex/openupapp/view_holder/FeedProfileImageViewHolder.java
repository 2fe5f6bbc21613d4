/*
 * Caches the single ImageView of a profile feed row, so an adapter can load into the public field
 * without repeating the lookup.
 */
package com.valrerex.openupapp.view_holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;

public class FeedProfileImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public FeedProfileImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageViewProfileFeed);
    }
}

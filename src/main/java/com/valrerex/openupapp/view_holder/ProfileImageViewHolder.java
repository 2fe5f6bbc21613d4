/*
 * Holds the image view of one profile-picture row for a RecyclerView adapter, looked up once when
 * the holder is created.
 */
package com.valrerex.openupapp.view_holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;

public class ProfileImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public ProfileImageViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.imageViewProfile);
    }
}

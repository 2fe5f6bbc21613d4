/*
 * Holds the single image view of a saved business card row, found once in the constructor so the
 * adapter can set its picture on each bind.
 */
package com.valrerex.openupapp.view_holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;

public class SavedBusinessCardViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public SavedBusinessCardViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.imageViewSavedBusinessCard);
    }
}

/*
 * Holds the views of one calendar event row, looked up once when the holder is created; there is
 * no binding method, so whichever adapter uses it fills the public fields directly.
 */
package com.valrerex.openupapp.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CalendarViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewEventName,textViewEventDate,textViewDescription;
    /**
     * Round image view, kept apart from the plain ImageView held in imageViewEventBig.
     */
    public CircleImageView imageViewEventSmall;
    public ImageView imageViewEventBig;
    public CalendarViewHolder(@NonNull View itemView) {
        super(itemView);
        textViewEventName = itemView.findViewById(R.id.textViewEventName);
        textViewEventDate = itemView.findViewById(R.id.textViewEventDate);
        textViewDescription = itemView.findViewById(R.id.textViewDescription);
        imageViewEventSmall = itemView.findViewById(R.id.imageViewEventSmall);
        imageViewEventBig = itemView.findViewById(R.id.imageViewEventBig);
    }
}

/*
 * Holds one TextView looked up from the row layout, for rows that only need a line of text set by
 * the adapter.
 */
package com.valrerex.openupapp.view_holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;

public class MyDefaultViewHolder extends RecyclerView.ViewHolder {

    TextView textView;
    public MyDefaultViewHolder(@NonNull View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.textView);
    }
}

/*
 * Shows a list of calendar events in a RecyclerView, one row per CalendarData entry.
 * onCreateViewHolder inflates item_calendar into a CalendarViewHolder. onBindViewHolder fills the
 * name, date and description texts and loads the same event image into a small and a big image
 * view. Tapping the small image shows or hides the big one.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.CalendarData;
import com.valrerex.openupapp.view_holder.CalendarViewHolder;

import java.util.ArrayList;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarViewHolder> {
    private Context context;
    private ArrayList<CalendarData> arrayList=new ArrayList<>();
    /**
     * Keeps the caller's list itself, so the row count and contents follow that list.
     */
    public CalendarAdapter(Context context,ArrayList<CalendarData> arrayList) {
        this.context=context;
        this.arrayList=arrayList;
    }
    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because the RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar,parent,false);
        CalendarViewHolder holder=new CalendarViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CalendarViewHolder holder, final int position) {
        final CalendarData data=arrayList.get(position);
        holder.textViewEventName.setText("Event Name : "+data.getEventName());
        holder.textViewEventDate.setText("Event Date : "+data.getEventDate());
        Picasso.get().load(data.getEventImage()).into(holder.imageViewEventSmall);
        Picasso.get().load(data.getEventImage()).into(holder.imageViewEventBig);
        // The big image is made visible on every bind, so a recycled holder that was collapsed
        // earlier starts expanded again.
        holder.imageViewEventBig.setVisibility(View.VISIBLE);
        holder.textViewDescription.setText(data.getEventDescription());
        holder.imageViewEventSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.imageViewEventBig.getVisibility()==View.VISIBLE){
                    holder.imageViewEventBig.setVisibility(View.GONE);
                }else
                    holder.imageViewEventBig.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}

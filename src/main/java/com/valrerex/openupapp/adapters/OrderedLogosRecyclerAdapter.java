/*
 * Displays OrderedLogoItemData entries in a RecyclerView, inflating item_logo_orders_list for each
 * row and letting OrderedLogoItemViewHolder.bindData fill it from the item and the stored context.
 * After each bind, the row's preview logo URL, amount, order status and final logo URL are written
 * to the error log.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.OrderedLogoItemData;
import com.valrerex.openupapp.view_holder.OrderedLogoItemViewHolder;

import java.util.ArrayList;

public class OrderedLogosRecyclerAdapter extends RecyclerView.Adapter<OrderedLogoItemViewHolder>
{
    private static final String TAG = "OrderedLogosRecyclerAda";

    Context mContext;
    ArrayList<OrderedLogoItemData> mData;

    public OrderedLogosRecyclerAdapter(Context mContext, ArrayList<OrderedLogoItemData> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public OrderedLogoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates through the adapter's context rather than the parent's; attachToRoot is false
        // so RecyclerView attaches the row.
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_logo_orders_list,parent,false);
        return new OrderedLogoItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderedLogoItemViewHolder holder, int position)
    {
        holder.bindData(mContext,mData.get(position));
        // The log line is written after bindData, so if binding throws, no log line appears for
        // that position.
        Log.e(TAG, "onBindViewHolder: holder at position "+position+" "+mData.get(position).getPreviewLogoUrl()+" "+mData.get(position).getAmount()+" "+mData.get(position).getOrderStatus()+" "+mData.get(position).getFinalLogoUrl());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

/*
 * Shows logo items in a RecyclerView. onCreateViewHolder inflates item_logo_list into a
 * LogoItemViewHolder, and onBindViewHolder passes the context and the item at that position to the
 * holder's bindData, which fills the row. The row count is the size of the list passed to the
 * constructor.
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
import com.valrerex.openupapp.model.LogoItemData;
import com.valrerex.openupapp.view_holder.LogoItemViewHolder;

import java.util.ArrayList;

public class LogoListAdapter extends RecyclerView.Adapter<LogoItemViewHolder> {
    Context mContext;
    ArrayList<LogoItemData> mData;
    private static final String TAG = "LogoListAdapter";
    private String designType;

    public LogoListAdapter(Context mContext, ArrayList<LogoItemData> mData, String designType) {
        this.mContext = mContext;
        this.mData = mData;
        this.designType = designType;
    }

    @NonNull
    @Override
    public LogoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_logo_list,parent,false);
        return new LogoItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogoItemViewHolder holder, int position) {
        // Logs each item's toString on every bind, so every bind during scrolling writes one log
        // line.
        Log.d(TAG, "onBindViewHolder: position= "+position+" data= "+mData.get(position).toString());
        holder.bindData(mContext,mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

/*
 * Lists PaidTagsItem entries in a RecyclerView, with PaidTagsViewHolder.bindData filling each row
 * inflated from layout_paid_tags_item. filterResults swaps in a different list and forces a full
 * rebind, which is how a filtered subset replaces what is shown.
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
import com.valrerex.openupapp.model.PaidTagsItem;
import com.valrerex.openupapp.view_holder.PaidTagsViewHolder;

import java.util.ArrayList;

public class PaidTagsRecyclerAdapter extends RecyclerView.Adapter<PaidTagsViewHolder>
{
    Context context;
    ArrayList<PaidTagsItem> paidTagsItemArrayList;
    private static final String TAG="PaidTagsRecyclerAdapter";

    public PaidTagsRecyclerAdapter(Context context, ArrayList<PaidTagsItem> paidTagsItemArrayList) {
        this.context = context;
        this.paidTagsItemArrayList = paidTagsItemArrayList;
    }

    @Override
    public PaidTagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(context).inflate(R.layout.layout_paid_tags_item,parent,false);
        PaidTagsViewHolder paidTagsViewHolder=new PaidTagsViewHolder(view);
        return paidTagsViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PaidTagsViewHolder holder, int position)
    {
        Log.d(TAG, "onBindViewHolder: position= "+position);
        holder.bindData(context ,paidTagsItemArrayList.get(position));
    }

    @Override
    public int getItemCount()
    {
        return paidTagsItemArrayList.size();
    }

    /**
     * Stores the given list in place of the current one and calls notifyDataSetChanged, so every
     * visible row is rebound and no item animations run. The adapter no longer refers to the
     * previous list, so later edits must go to the list passed here.
     */
    public void filterResults(ArrayList<PaidTagsItem> paidTagsItemArrayList)
    {
        Log.d(TAG, "filterResults: called");
        this.paidTagsItemArrayList=paidTagsItemArrayList;
        notifyDataSetChanged();
    }
}

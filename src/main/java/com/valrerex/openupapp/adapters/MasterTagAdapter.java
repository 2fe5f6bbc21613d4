/*
 * Shows master tags in a RecyclerView, handing each MasterTags entry and the context to its
 * MasterTagViewHolder's bindData. filterList lets a caller replace the shown list, for example
 * with search results.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.MasterTags;
import com.valrerex.openupapp.view_holder.MasterTagViewHolder;

import java.util.ArrayList;

public class MasterTagAdapter extends RecyclerView.Adapter<MasterTagViewHolder> {
    Context context;
    ArrayList<MasterTags> arrayList = new ArrayList<>();

    public MasterTagAdapter(Context context, ArrayList<MasterTags> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public MasterTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false, so the RecyclerView attaches
        // the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_tag,parent,false);
        MasterTagViewHolder viewHolder=new MasterTagViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MasterTagViewHolder holder, final int position) {
        MasterTags tags=arrayList.get(position);
        holder.bindData(context,tags);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Swaps in the given list by reference and calls notifyDataSetChanged, which rebinds all rows.
     * getItemCount then reports the new list's size, 0 for an empty list.
     */
    public void filterList(ArrayList<MasterTags> arrayList){
        this.arrayList=arrayList;
        notifyDataSetChanged();
    }

}

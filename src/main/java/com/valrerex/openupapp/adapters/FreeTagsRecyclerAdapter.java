/*
 * Shows free tag items in a RecyclerView, inflating layout_free_tags_item and letting each
 * FreeTagsViewHolder's bindView fill its row. filterResults swaps in a new list, such as a
 * filtered one, and redraws.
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
import com.valrerex.openupapp.model.FreeTagsItem;
import com.valrerex.openupapp.view_holder.FreeTagsViewHolder;

import java.util.ArrayList;

public class FreeTagsRecyclerAdapter extends RecyclerView.Adapter<FreeTagsViewHolder> {
    Context context;
    ArrayList<FreeTagsItem> freeTagsItemArrayList;

    public FreeTagsRecyclerAdapter(Context context, ArrayList<FreeTagsItem> freeTagsItemArrayList) {
        this.context = context;
        this.freeTagsItemArrayList = freeTagsItemArrayList;
    }

    private static final String TAG = "FreeTagsRecyclerAdapter";


    @NonNull
    @Override
    public FreeTagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_free_tags_item,parent,false);
        return new FreeTagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FreeTagsViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position= "+position);
        // All binding logic lives in the holder; the adapter only picks the item by position.
        holder.bindView(context,freeTagsItemArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return freeTagsItemArrayList.size();
    }

    /**
     * Replaces the list reference rather than copying it, so the adapter then reads the passed
     * list. notifyDataSetChanged rebinds every visible row, and the row count comes from the new
     * size. An empty list shows no rows.
     */
    public void filterResults(ArrayList<FreeTagsItem> arrayList){

        Log.d(TAG, "filterResults: called");
        freeTagsItemArrayList = arrayList;
        notifyDataSetChanged();
    }
}

/*
 * Shows a list of MyPurchasedTagItem entries in a RecyclerView, handing each item and the stored
 * context to MyPurchasedTagsViewHolder.bindView. The adapter keeps the caller's list by reference,
 * so that same list is what getItemCount and onBindViewHolder read.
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
import com.valrerex.openupapp.model.MyPurchasedTagItem;
import com.valrerex.openupapp.view_holder.MyPurchasedTagsViewHolder;

import java.util.ArrayList;

public class MyPurchasedTagsRecyclerAdapter extends RecyclerView.Adapter<MyPurchasedTagsViewHolder>
{
    Context context;
    ArrayList<MyPurchasedTagItem> purchasedTagItemArrayList;
    private static final String TAG="MyPurchasedTagsRecycler";

    public MyPurchasedTagsRecyclerAdapter(Context context, ArrayList<MyPurchasedTagItem> purchasedTagItemArrayList) {
        this.context = context;
        this.purchasedTagItemArrayList = purchasedTagItemArrayList;
    }

    @NonNull
    @Override
    public MyPurchasedTagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Rows use the layout_free_tags_item layout; attachToRoot is false so that RecyclerView
        // adds the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_free_tags_item,parent,false);
        return new MyPurchasedTagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPurchasedTagsViewHolder holder, int position)
    {
        Log.d(TAG, "onBindViewHolder: position= "+position);
        holder.bindView(context,purchasedTagItemArrayList.get(position));
    }

    @Override
    public int getItemCount()
    {
        // Counts the caller's list directly, so any change to that list needs a notify call before
        // the RecyclerView reflects it.
        return purchasedTagItemArrayList.size();
    }


}

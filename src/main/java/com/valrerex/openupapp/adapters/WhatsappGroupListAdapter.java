/*
 * Lists WhatsAppGroupData entries in a RecyclerView. For each row it unpacks the item's name,
 * link, city, price, purchase status and id and passes them with the context to
 * WhatsappGroupListViewHolder.bindData.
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
import com.valrerex.openupapp.model.WhatsAppGroupData;
import com.valrerex.openupapp.view_holder.WhatsappGroupListViewHolder;

import java.util.ArrayList;

public class WhatsappGroupListAdapter extends RecyclerView.Adapter<WhatsappGroupListViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, which getItemCount and
     * onBindViewHolder then read directly.
     */
    private ArrayList<WhatsAppGroupData> arrayList=new ArrayList<>();
    private Context context;
    private static final String TAG = "WhatsappGroupListAdapte";

    public WhatsappGroupListAdapter(Context context, ArrayList<WhatsAppGroupData> arrayList)
    {
       this.context = context;
       this.arrayList=arrayList;
    }

    @NonNull
    @Override
    public WhatsappGroupListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_group_item,parent,false);
        return new WhatsappGroupListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WhatsappGroupListViewHolder holder, final int position)
    {
        Log.e(TAG, "onBindViewHolder: "+position);
        WhatsAppGroupData data=arrayList.get(position);
        // The six values are passed by position, so their order must match the order of bindData's
        // parameters. Swapping two values of the same type would still compile but would show the
        // wrong fields.
        holder.bindData(context ,data.getGroupName(),data.getGroupLink(),data.getGroupCity(),
                data.getGroupPrice(),data.getPurchaseStatus(),data.getGroupId());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}

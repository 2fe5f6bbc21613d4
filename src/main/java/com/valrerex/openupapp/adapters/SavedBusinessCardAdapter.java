/*
 * Shows saved BusinessCard entries in a RecyclerView as images that Picasso loads from each card's
 * image link into the view holder's image view.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.BusinessCard;
import com.valrerex.openupapp.view_holder.SavedBusinessCardViewHolder;

import java.util.ArrayList;

public class SavedBusinessCardAdapter extends RecyclerView.Adapter<SavedBusinessCardViewHolder>
{
    //................Variables..................
    Context context;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads and counts the
     * caller's list directly.
     */
    ArrayList<BusinessCard> arrayList=new ArrayList<>();
    private static final String TAG = "SavedBusinessCardAdapte";
    //..........................................

    public SavedBusinessCardAdapter(Context context, ArrayList<BusinessCard> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public SavedBusinessCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflates with the parent's context and attachToRoot false, leaving RecyclerView to
        // attach the row.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_business_card,parent,false);
        return new SavedBusinessCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedBusinessCardViewHolder holder, final int position)
    {
        BusinessCard businessCard=arrayList.get(position);
        // Logs the link at error level on every bind, including each time a recycled row scrolls
        // back into view.
        Log.e(TAG, "onBindViewHolder: "+businessCard.getImageLink());
        // Picasso cancels any earlier request aimed at this ImageView, so a late result for a
        // previously bound card cannot overwrite the current one.
        Picasso.get().load(businessCard.getImageLink()).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}

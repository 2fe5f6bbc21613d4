/*
 * Lists Tags in a RecyclerView, with each row showing the tag name and an image that Picasso loads
 * from the tag link. Tapping a row's image logs a featured-hashtag event to both analytics
 * trackers held on HomeActivity, with the app type, phone number and tag value. It then opens
 * TagsActivity with the tag value under the extra key "TAG". The context passed in must be an
 * Activity, because the click handler casts it to apply the transition animation.
 */
package com.valrerex.openupapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.Tags;
import com.valrerex.openupapp.util.FirebaseConstants;

import java.util.ArrayList;

public class MyTagsAdapter extends RecyclerView.Adapter<MyTagsAdapter.MyViewHolder> {

    //......................Variables......................
    private ArrayList<Tags> arrayList=new ArrayList<>();
    private Context context;
    //................................................


    public MyTagsAdapter(Context context,ArrayList<Tags> arrayList) {
        this.context = context;
        this.arrayList=arrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tags_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {
        Tags tags=arrayList.get(position);
        holder.textView.setText(tags.getTagName());
        // Picasso loads asynchronously and cancels any earlier request aimed at the same
        // ImageView, so a late result for a recycled row cannot overwrite the current tag's image.
        Picasso.get().load(tags.getTagLink()).into(holder.imageView);

        //---------------------Item onClick------------------------------
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //................Analytics................
                Bundle logBundle = new Bundle();
                logBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                logBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                // HASHTAG_VALUE carries the same tag value that is passed to TagsActivity below.
                logBundle.putString("HASHTAG_VALUE",tags.getTagValue());
                // Both analytics calls read static HomeActivity fields, which MyApplication sets
                // when the app's process starts.
                HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_FEATURED_HASHTAG_CLICKED, logBundle);
                HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_FEATURED_HASHTAG_CLICKED, logBundle);
                //................................................

                Intent intent=new Intent(context, TagsActivity.class);
                // The tag value travels under the extra key "TAG", and the receiving activity has
                // to read it with that same key.
                intent.putExtra("TAG",tags.getTagValue());
                // startActivity runs before overridePendingTransition so the enter and exit
                // animators apply to this launch. The cast throws ClassCastException if context is
                // not an Activity.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    //------------------------ViewHolder Class---------------------------------------
    static class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView;
        ImageView imageView;
        /**
         * Looks up the text and image views once per holder, so binding only has to set their
         * content.
         */
        public MyViewHolder(@NonNull View itemView)
        {
            super(itemView);
            textView=itemView.findViewById(R.id.textViewTag);
            imageView=itemView.findViewById(R.id.imageViewTag);
        }
    }
}

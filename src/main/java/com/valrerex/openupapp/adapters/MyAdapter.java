/*
 * Shows a mixed feed of ImageData entries, choosing a row layout for each entry from its content
 * type. getItemViewType maps each entry to a view type code, and onCreateViewHolder inflates the
 * matching layout and holder class for that code. onBindViewHolder tests the holder's class and
 * calls its bindData with the entry at that position. The paid and purchased flags from the
 * constructor are passed only to image card holders.
 */
package com.valrerex.openupapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.view_holder.EventTrendingViewHolder;
import com.valrerex.openupapp.view_holder.MyDefaultViewHolder;
import com.valrerex.openupapp.view_holder.MyItemViewHolder;
import com.valrerex.openupapp.view_holder.MyTagViewHolder;
import com.valrerex.openupapp.view_holder.MyVideoViewHolder;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ImageData> imageDataArrayList;
    /**
     * When this holds the text "false", every row is an image card whatever its content type.
     */
    private String trending;
    /**
     * Static, so one value is shared by all MyAdapter instances and by any class that reads it.
     */
    public static boolean checkBoxState = true;
    private final int VIEW_TYPE_IMAGES = 2;
    /**
     * All view type values must stay distinct because onCreateViewHolder switches on them.
     */
    private final int VIEW_TYPE_VIDEO = 4;
    private final int VIEW_TYPE_TAGS = 5;
    private final int VIEW_TYPE_TRENDING_EVENT = 6;
    private final int VIEW_TYPE_DEFAULT = 100;
    private final int VIEW_TYPE_IMAGE_AD = 7;
    private final int VIEW_TYPE_IMAGE_LINK = 8;
    private static final String TAG = "MyAdapter";
    private boolean isTagPaid = false;
    private boolean isTagPurchased = false;

    public MyAdapter(Activity context, ArrayList<ImageData> imageDataArrayList, String trends,boolean isTagPaid,boolean isTagPurchased) {
        this.context = context;
        this.imageDataArrayList = imageDataArrayList;
        this.trending = trends;
        // Stable ids tell RecyclerView to match rows by getItemId, which here returns the
        // position.
        this.setHasStableIds(true);
        this.isTagPaid = isTagPaid;
        this.isTagPurchased = isTagPurchased;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return (imageDataArrayList == null ? 0 : imageDataArrayList.size());
    }

    @Override
    public int getItemViewType(int position) {
        if(trending.equals("false")){
            return VIEW_TYPE_IMAGES;
        }
        // Stays null if reading the entry throws, and a null type falls back to "image", so such
        // rows become image cards.
        String contentType=null;
        try{
            contentType= imageDataArrayList.get(position).getContentType();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(contentType==null){
            contentType="image";
        }
        // Four content types share the image card: image, imageIO, imageLink and imageService. Any
        // unlisted type, for example "audio", gets VIEW_TYPE_DEFAULT, which is 100.
        switch (contentType){

            case "image":return VIEW_TYPE_IMAGES;
            case "videoN":return VIEW_TYPE_VIDEO;
            case "imageIO":return VIEW_TYPE_IMAGES;//regular image data card
            case "new_tags":return VIEW_TYPE_TAGS;
            case "trendingEvent":return VIEW_TYPE_TRENDING_EVENT;
            case "imageLink":return VIEW_TYPE_IMAGES;
            case "imageService":return VIEW_TYPE_IMAGES;
            default:return VIEW_TYPE_DEFAULT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default type is handled before the switch and gets the item_default layout.
        if(viewType == VIEW_TYPE_DEFAULT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default,parent,false);
            MyDefaultViewHolder holder = new MyDefaultViewHolder(view);
            return holder;
        }
        switch (viewType) {
            // Codes 2, 7 and 8 share the item_card layout and MyItemViewHolder.
            case VIEW_TYPE_IMAGES:
            case VIEW_TYPE_IMAGE_AD:
            case VIEW_TYPE_IMAGE_LINK:
                Log.d(TAG, "onCreateViewHolder: view type image or image ad "+viewType);
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
                MyItemViewHolder holder = new MyItemViewHolder(view);
                return holder;

            case VIEW_TYPE_TAGS:
                View viewTags = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_tags_layout, parent, false);
                MyTagViewHolder tagViewHolder = new MyTagViewHolder(viewTags);
                return tagViewHolder;
            case VIEW_TYPE_VIDEO:
                View viewVideo = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_view, parent, false);
                MyVideoViewHolder videoViewHolder = new MyVideoViewHolder(viewVideo);
                return videoViewHolder;
            case VIEW_TYPE_TRENDING_EVENT:
                View viewTrend = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_trending, parent, false);
                EventTrendingViewHolder trendingViewHolder = new EventTrendingViewHolder(viewTrend);
                return trendingViewHolder;
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by view type, so codes 2, 7 and 8 all bind through
        // MyItemViewHolder.
        if (holder instanceof MyItemViewHolder) {
            ImageData imageData = imageDataArrayList.get(position);

            ((MyItemViewHolder) holder).bindData(context, imageDataArrayList, imageData,
                    position,isTagPaid,isTagPurchased);
        }
        else if(holder instanceof MyTagViewHolder){
            // The tag holder receives only the position and the entry's source link, not the whole
            // entry.
            ImageData imageData = imageDataArrayList.get(position);
            ((MyTagViewHolder) holder).bindData(context,position, imageData.getSourceLink());
        }
        else if(holder instanceof MyVideoViewHolder){
            ImageData imageData = imageDataArrayList.get(position);
            ((MyVideoViewHolder) holder).bindData(context,imageData);
        }else if(holder instanceof EventTrendingViewHolder){
            ImageData imageData = imageDataArrayList.get(position);
            ((EventTrendingViewHolder) holder).bindData(context,imageData);
        }else if(holder instanceof MyDefaultViewHolder){
            //todo define a default view for other cases
        }
    }

    @Override
    public long getItemId(int position) {
        // Each row's id equals its position, for example 3 for the fourth row.
        return position;
    }
}

/*
 * Lists user feedback entries and lets the user like or unlike each one. onBindViewHolder hands
 * each FeedbackItem to the holder's bindData, which fills the texts and sets the heart icon from
 * the item's liked flag. A tap flips the icon, the shown count and the flag at once.
 * changeFeedbackLikes then updates the item's stored count and sends it to the server in a PUT
 * through the MySingleton queue; the response and any error are only logged.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.FeedbackItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbackRecyclerAdapter extends RecyclerView.Adapter<FeedbackRecyclerAdapter.FeedbackViewHolder> {
    Context context;
    ArrayList<FeedbackItem> feedbackItemArrayList;

    /**
     * Static nested holder that finds its views once and rebinds them to whatever item it is
     * given.
     */
    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {

        TextView feedbackUserName, feedbackText, feedbackDate, feedbackLikes;
        ImageButton likeButton;

        public FeedbackViewHolder(@NonNull View itemView) {
            super(itemView);
            feedbackUserName = itemView.findViewById(R.id.feedback_item_user_name_text_view);
            feedbackText = itemView.findViewById(R.id.feedback_item_text_view);
            feedbackDate = itemView.findViewById(R.id.feedback_item_date_text_view);
            feedbackLikes = itemView.findViewById(R.id.feedback_item_likes_text_view);
            likeButton = itemView.findViewById(R.id.feedback_item_like_button);
        }

        private void bindData(Context context, FeedbackItem feedbackItem) {
            // Likes are held as a String and must stay a whole number, because the click handler
            // and changeFeedbackLikes both parse it with Integer.parseInt, which throws
            // NumberFormatException otherwise.
            feedbackLikes.setText(feedbackItem.getFeedbackLikes());
            feedbackText.setText(feedbackItem.getFeedbackText());
            feedbackDate.setText(feedbackItem.getFeedbackDate());
            feedbackUserName.setText(feedbackItem.getFeedbackUserName());
            likeButton.setImageDrawable(context.getResources().getDrawable(feedbackItem.getLikeButtonEnabled() ? R.drawable.heart_on : R.drawable.heart_off));
            // A new listener is set on each bind and captures this bind's item, so a recycled
            // holder acts only on its current item.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int likes;
                    // The liked flag picks the direction: a liked item is unliked with change -1,
                    // and an unliked item is liked with change +1.
                    if (feedbackItem.getLikeButtonEnabled()) {
                        likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_off));
                        // The shown count comes from the TextView text and the stored count comes
                        // from the item, so both move by the same step; for example, a shown "5"
                        // that is unliked becomes "4".
                        likes = Integer.parseInt(feedbackLikes.getText().toString());
                        feedbackLikes.setText(String.valueOf(likes - 1));
                        feedbackItem.setLikeButtonEnabled(false);
                        changeFeedbackLikes(-1, feedbackItem, context);
                    } else {
                        likeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_on));
                        likes = Integer.parseInt(feedbackLikes.getText().toString());
                        feedbackLikes.setText(String.valueOf(likes + 1));
                        feedbackItem.setLikeButtonEnabled(true);
                        changeFeedbackLikes(1, feedbackItem, context);
                    }
                }
            });
        }

        /**
         * The value sent is the item's stored likes plus change, and the item keeps it. For
         * example, stored "10" with change -1 sends and stores "9".
         */
        private void changeFeedbackLikes(final int change, final FeedbackItem feedbackItem, final Context context) {
            // Computed before the request is built, so getParams sends this exact value even if
            // the item changes again before Volley reads the parameters.
            final String likes = String.valueOf(Integer.parseInt(feedbackItem.getFeedbackLikes()) + change);
            feedbackItem.setFeedbackLikes(likes);
            Log.d(TAG, "changeFeedbackLikes: called for feedback id " + feedbackItem.getFeedbackId());
            // The URL is built from the feedback id, so each request targets one entry.
            String url = Api.editUserFeedbackOrLikeFeedback(feedbackItem.getFeedbackId());
            StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: response while updating likes response= " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: volley error while updating likes error= " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("likes", likes);
                    return map;
                }
            };

            MySingleton.getInstance(context).addToRequestQueue(request);
        }

    }

    private static final String TAG = "FeedbackRecyclerAdapter";

    /**
     * Keeps the caller's list, so the rows follow that list.
     */
    public FeedbackRecyclerAdapter(Context context, ArrayList<FeedbackItem> feedbackItemArrayList) {
        this.context = context;
        this.feedbackItemArrayList = feedbackItemArrayList;
    }


    @NonNull
    @Override
    public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and attachToRoot false, leaving attachment to the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feedback_item, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position= " + position);
        holder.bindData(context, feedbackItemArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return feedbackItemArrayList.size();
    }
}

/*
 * Renders a trending event card in two passes. bindData first draws the card from the JSON string
 * cached for the item's source link, if there is one. It then starts a Remote Config fetch whose
 * parameter name is that same source link. When the fetch succeeds and the fetched "version"
 * differs from the stored one, the new string and version are written back under the link-suffixed
 * keys and the card is drawn again. Both passes read the same seven fields and wire the button to
 * open TagsActivity with the event's tag.
 */
package com.valrerex.openupapp.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.SharedPref;

import org.json.JSONObject;

/**
 * Shows one trending event card built from a Remote Config JSON string. The string is cached in
 * shared preferences, with its version, under the item's source link so the card can render
 * before a fetch returns.
 */
public class EventTrendingViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "EventTrendingViewHolder";
    private ImageView imageView;
    private TextView textViewTitle,textViewName,textViewDate,textViewDescription;
    private Button buttonShare;
    /**
     * Key prefix for the cached JSON; the item's source link is appended, so each trending item
     * keeps its own entry.
     */
    public final String TRENDING_EVENT_RESPONSE = "TRENDING_EVENT_RESPONSE";
    /**
     * Key prefix for the cached version number, suffixed with the source link in the same way as
     * the response key.
     */
    public final String TRENDING_EVENT_VERSION = "TRENDING_EVENT_VERSION";
    public EventTrendingViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageViewEventTrending);
        textViewTitle = itemView.findViewById(R.id.textViewTETitle);
        textViewName = itemView.findViewById(R.id.textViewNameET);
        textViewDate = itemView.findViewById(R.id.textViewDateET);
        textViewDescription = itemView.findViewById(R.id.textViewDescriptionET);
        buttonShare = itemView.findViewById(R.id.buttonETShare);
    }

    public void bindData(final Context context, final ImageData data){

            Log.e(TAG, "bindData: "+data.getSourceLink());
            // An empty default means nothing has been cached for this link yet, so the first pass
            // is skipped and only the fetch can fill the card.
            final String savedResponse =  SharedPref.getSharedPref(context).getString(TRENDING_EVENT_RESPONSE + data.getSourceLink(),"");

            if(!savedResponse.equals("")){

                try {
                    // All seven fields are read before any view is touched, so a missing key
                    // throws JSONException into the catch below and leaves the views as they were.
                    JSONObject savedResponseJson = new JSONObject(savedResponse);
                    String imageSourceLink = savedResponseJson.getString("image");
                    String title = savedResponseJson.getString("title");
                    String name = savedResponseJson.getString("name");
                    String date = savedResponseJson.getString("date");
                    String description = savedResponseJson.getString("description");
                    String buttonText = savedResponseJson.getString("buttonText");
                    final String tag = savedResponseJson.getString("tag");

                    Picasso.get().load(imageSourceLink).placeholder(R.drawable.openupicon).into(imageView);
                    textViewTitle.setText(title);
                    textViewName.setText(name);
                    textViewDate.setText(date);
                    textViewDescription.setText(description);
                    buttonShare.setText(buttonText);
                    // The tag is captured from this JSON; the tap opens TagsActivity with it and
                    // casts the context to Activity for the transition.
                    buttonShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, TagsActivity.class);
                            intent.putExtra("TAG",tag);
                            context.startActivity(intent);
                            ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
                        }
                    });
                }catch (Exception ex){
                    Log.e(TAG, "bindData: " );
                }


            }

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A minimum fetch interval of 10 seconds lets Remote Config answer from its local
            // values when fetched again within that window.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .setMinimumFetchIntervalInSeconds(10)
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // The listener runs later, on completion, using the data and context captured by this
            // call.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                mFirebaseRemoteConfig.activate();
                                // The item's source link is the parameter name; a value that is
                                // not a JSON object makes the constructor throw, which the catch
                                // below swallows, leaving whatever the first pass drew.
                                final String response = mFirebaseRemoteConfig.getString(data.getSourceLink());
                                try {
                                    JSONObject res = new JSONObject(response);
                                    int version = res.getInt("version");
                                    // A missing stored version reads as 0. For example, with
                                    // nothing stored and a remote version of 3, 3 != 0, so the
                                    // response is saved and drawn; when the remote version equals
                                    // the stored one, nothing is redrawn and the first pass
                                    // stands.
                                    int savedVersion = SharedPref.getSharedPref(context).getInt(TRENDING_EVENT_VERSION + data.getSourceLink(),0);
                                    if(version!=savedVersion){

                                        // The string and version are stored before the fields are
                                        // parsed, so the next bind's first pass reads this same
                                        // string even if a field below throws.
                                        SharedPref.getSharedPrefEditor(context).putString(TRENDING_EVENT_RESPONSE + data.getSourceLink(),response).apply();
                                        SharedPref.getSharedPrefEditor(context).putInt(TRENDING_EVENT_VERSION + data.getSourceLink(),version).apply();

                                        String imageSourceLink = res.getString("image");
                                        String title = res.getString("title");
                                        String name = res.getString("name");
                                        String date = res.getString("date");
                                        String description = res.getString("description");
                                        String buttonText = res.getString("buttonText");
                                        final String tag = res.getString("tag");


                                        Picasso.get().load(imageSourceLink).placeholder(R.drawable.openupicon).into(imageView);
                                        textViewTitle.setText(title);
                                        textViewName.setText(name);
                                        textViewDate.setText(date);
                                        textViewDescription.setText(description);
                                        buttonShare.setText(buttonText);
                                        buttonShare.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent intent = new Intent(context, TagsActivity.class);
                                                intent.putExtra("TAG",tag);
                                                context.startActivity(intent);
                                                ((Activity)context).overridePendingTransition(R.animator.enter,R.animator.exit);
                                            }
                                        });

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

    }
}

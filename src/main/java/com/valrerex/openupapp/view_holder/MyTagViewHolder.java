/*
 * Fills one section row that holds a horizontal list of tags, built from a JSON string kept for
 * each row position. bindData first draws any JSON cached for that position in SharedPref, then
 * fetches Firebase Remote Config. If the config value keyed by the row's type carries a version
 * that differs from the stored one, the new JSON and version are saved under position-suffixed
 * keys and the row is redrawn. newSetData parses the JSON into Tags objects and installs a fresh
 * MyTagsAdapter. Parse and fetch errors are printed and leave the row as it was.
 */
package com.valrerex.openupapp.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.MyTagsAdapter;
import com.valrerex.openupapp.model.Tags;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyTagViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;
    private TextView textViewTitle;
    /**
     * Prefixes for per-row SharedPref keys, with the row position appended; for example, position
     * 2 uses "FEATURED_TAGS_RESPONSE2" and "FEATURED_TAGS_VERSION2".
     */
    static String FEATURED_TAGS_RESPONSE = "FEATURED_TAGS_RESPONSE";
    static String FEATURED_TAGS_VERSION = "FEATURED_TAGS_VERSION";
    private Context context;
    private String type;
    public MyTagViewHolder(@NonNull View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recyclerViewTagsLayout);
        textViewTitle = itemView.findViewById(R.id.tvTagsTitle);
    }

    public void bindData(Context context, int pos, String type) {
        this.type = type;
        this.context = context;
        // An empty string means nothing is cached for this position yet, so the row stays undrawn
        // until the fetch completes.
        String featuredTagsResponse = SharedPref.getSharedPref(context).getString(FEATURED_TAGS_RESPONSE + pos, "");
        if (!featuredTagsResponse.equals("")) {
            newSetData(featuredTagsResponse);
        }
        // Fetches even after drawing from cache, so a newer remote version can replace what was
        // just shown.
        callApi(pos);
    }

    private void callApi(int pos) {
        FirebaseRemoteConfig firebaseRemoteConfig =FirebaseRemoteConfig.getInstance();
        // The 10-second minimum fetch interval means binds within that window are served from the
        // values Remote Config already holds rather than a new network fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();

        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // When the callback runs, context is read from the field as it stands then, while pos and
        // type come from this call.
        final String type = this.type;
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();
                    try {
                        // The value is looked up by the row's type; text that is not valid JSON or
                        // lacks "version" throws and is caught below, and nothing is stored or
                        // redrawn.
                        String response = firebaseRemoteConfig.getString(type);
                        JSONObject jsonObject = new JSONObject(response);
                        int currentTagVersion = jsonObject.getInt("version");
                        // The default of 0 means a first fetch with any non-zero version counts as
                        // new.
                        int previousTagVersion = SharedPref.getSharedPref(context).getInt(FEATURED_TAGS_VERSION + pos, 0);
                        // Only cache and redraw when the remote version changed
                        if (currentTagVersion != previousTagVersion) {
                            SharedPref.getSharedPrefEditor(context).putInt(FEATURED_TAGS_VERSION + pos, currentTagVersion).apply();
                            SharedPref.getSharedPrefEditor(context).putString(FEATURED_TAGS_RESPONSE + pos, response).apply();
                            newSetData(response);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Expects "title" plus "tagsName", "tagsValue" and "tagsSourceLink", each a string holding
     * array text.
     */
    private void newSetData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            textViewTitle.setText(jsonObject.getString("title"));

            String tags_name = jsonObject.getString("tagsName");
            String tags_value = jsonObject.getString("tagsValue");
            String tags_link = jsonObject.getString("tagsSourceLink");

            // Values arrive as array text; drop the enclosing brackets and split on commas
            tags_name = tags_name.substring(1, tags_name.length() - 1);
            // Example: the text ["a","b"] loses its brackets to become "a","b", splits into "a"
            // and "b" with their quotes, and the quotes are removed below. A comma inside a value
            // would split that value too.
            String[] tagNames = tags_name.split(",");
            tags_value = tags_value.substring(1, tags_value.length() - 1);
            String[] tagValues = tags_value.split(",");
            tags_link = tags_link.substring(1, tags_link.length() - 1);
            String[] tagLinks = tags_link.split(",");


            ArrayList<Tags> tags = new ArrayList<>();
            // The three arrays are read at the same index, so the value and link lists need at
            // least as many items as the names. A shorter list throws
            // ArrayIndexOutOfBoundsException, which is caught below, and the adapter is not
            // replaced.
            for (int i = 0; i < tagNames.length; i++) {
                Tags tag = new Tags();
                tag.setTagName(tagNames[i].replace("\"", ""));
                tag.setTagValue(tagValues[i].replace("\"", ""));
                // Backslashes are removed from links as well, so an escaped \/ in the text becomes
                // /.
                tag.setTagLink(tagLinks[i].replace("\"", "").replace("\\", ""));
                if (i % 2 == 0) {
                  tag.setIsTagPaid("false");
                } else {
                    tag.setIsTagPaid("false");
                }
                tags.add(tag);
            }

            // Each redraw sets a new horizontal layout manager and a new adapter, replacing the
            // previous list.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new MyTagsAdapter(context, tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

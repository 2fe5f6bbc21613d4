/*
 * Shows a searchable list of tags, first from a JSON copy kept in shared preferences and then from
 * the Firebase Remote Config value "tagsSearch". getAllTags reads the cached JSON into arrayList,
 * sorts it by position and binds a new MasterTagAdapter. It then fetches the remote value and,
 * only when its "version" differs from the stored one, saves it, rebuilds the list and binds
 * again. The search box filters that same arrayList on each keystroke, and pull-to-refresh clears
 * it and runs getAllTags again.
 */
package com.valrerex.openupapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.MasterTagAdapter;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.MasterTags;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTagActivity extends AppCompatActivity {

    private static final String TAG = "SearchTagActivity";
    /**
     * Full tag list shared by loading, sorting and filtering; filter reads it but never changes
     * it, so clearing the query brings every tag back.
     */
    ArrayList<MasterTags> arrayList;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    Toolbar toolbar;
    MasterTagAdapter adapter;
    SearchView searchView;
    ProgressBar progressBar;
    /**
     * Preference key for the version number of the cached tag JSON; reading it gives 0 when
     * nothing has been stored yet.
     */
    private final String TAGS_SEARCH_VERSION = "TAGS_SEARCH_VERSION";
    /**
     * Preference key for the raw tag JSON, read at the start of getAllTags and rewritten whenever
     * a different remote version arrives.
     */
    private final String TAGS_SEARCH_RESPONSE = "TAGS_SEARCH_RESPONSE";

    public SearchTagActivity() {
        arrayList = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tag);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setTitle("All Tags");
        setSupportActionBar(toolbar);

        findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        // The coin counter finishes this screen before opening the coins screen, so going back
        // from there skips this one.
        findViewById(R.id.tvtoobar_coins).setOnClickListener(v->{
            finish();
            Intent intent= new Intent(SearchTagActivity.this, GetCoinsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.animator.enter,R.animator.exit);
        });

        findViewById(R.id.iv_search_tag).setVisibility(View.GONE);

        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                Toast.makeText(SearchTagActivity.this, query, Toast.LENGTH_SHORT).show();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        progressBar = findViewById(R.id.progress_bar_search_tag);
        recyclerView = findViewById(R.id.recyclerViewMasterTags);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the view's own
        // size, letting it skip a full layout pass.
        recyclerView.setHasFixedSize(true);

        // The cached list is bound right away; the remote fetch inside getAllTags completes later
        // on the main thread, possibly after the listeners below are set.
        getAllTags();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e(TAG, "onQueryTextSubmit: query " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e(TAG, "onQueryTextChange: newText " + newText);
                // Each change, including clearing the box, filters from the full list again rather
                // than from the previous result.
                filter(newText);
                return false;
            }
        });

        SwipeRefreshLayout pullToRefresh = findViewById(R.id.swipe_refresh_layout_search_tag);
        pullToRefresh.setOnRefreshListener(() -> {

            // getAllTags appends to arrayList, so clearing first keeps the cached tags from
            // appearing twice.
            arrayList.clear();
            getAllTags();

            // The spinner stops after a fixed 2000 ms whether or not the remote fetch has
            // finished.
            new Handler().postDelayed(() -> {
                pullToRefresh.setRefreshing(false);

            }, 2000);

        });
    }

    private void getAllTags() {
        // An empty string means nothing has been cached yet, and the cached step is skipped
        // entirely.
        String tagSearchResponse = SharedPref.getSharedPref(this).getString(TAGS_SEARCH_RESPONSE, "");

        if (!tagSearchResponse.equals("")) {

            try {

                JSONObject tagsSearchJson = new JSONObject(tagSearchResponse);
                JSONArray tagsArray = tagsSearchJson.getJSONArray("tags");

                for (int i = 0; i < tagsArray.length(); i++) {

                    MasterTags masterTags = new MasterTags();

                    masterTags.setName(tagsArray.getJSONObject(i).getString("name"));
                    masterTags.setImage(tagsArray.getJSONObject(i).getString("image"));
                    masterTags.setText(tagsArray.getJSONObject(i).getString("text"));
                    // The JSON key is spelled "postion". getString throws JSONException for a
                    // missing key, which ends the loop and jumps to the catch, leaving the tags
                    // read so far in arrayList but unsorted and not bound.
                    masterTags.setPosition(tagsArray.getJSONObject(i).getString("postion"));
                    masterTags.setTagName(tagsArray.getJSONObject(i).getString("tagName"));
                    masterTags.setRelatedKeywords(tagsArray.getJSONObject(i).getString("relatedKeywords"));

                    arrayList.add(masterTags);

                }

                // Positions are compared as strings, so the order is lexicographic: "10" sorts
                // before "2", while "02" sorts before "10".
                Collections.sort(arrayList, new Comparator<MasterTags>() {
                    public int compare(final MasterTags object1, final MasterTags object2) {
                        return object1.getPosition().compareTo(object2.getPosition());
                    }
                });

                // A new adapter is created on each load, and filter works on whichever adapter was
                // bound most recently.
                adapter = new MasterTagAdapter(this, arrayList);
                recyclerView.setAdapter(adapter);


            } catch (Exception e) {
                Log.e(TAG, "getAllTags: " + e.getMessage());
            }
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // With a 10-second minimum fetch interval, refreshes within 10 seconds of the last fetch
        // can be served from Remote Config's stored values instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();

        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        firebaseRemoteConfig.activate();

                        String tagSearchResponseJsonString = firebaseRemoteConfig.getString("tagsSearch");

                        try {

                            // The search box and progress bar switch before parsing, so they
                            // change even when the remote JSON fails to parse.
                            searchView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            JSONObject tagsSearchJson = new JSONObject(tagSearchResponseJsonString);
                            int firebaseVersion = tagsSearchJson.getInt("version");
                            int currentVersion = SharedPref.getSharedPref(this).getInt(TAGS_SEARCH_VERSION, 0);

                            // Any difference, higher or lower, counts as new. When the numbers
                            // match, the list built from the cache stays as it is.
                            if (firebaseVersion != currentVersion) {
                                // The JSON and its version are written through separate apply
                                // calls, each committed to disk asynchronously.
                                SharedPref.getSharedPrefEditor(this).putString(TAGS_SEARCH_RESPONSE, tagSearchResponseJsonString).apply();
                                SharedPref.getSharedPrefEditor(this).putInt(TAGS_SEARCH_VERSION, firebaseVersion).apply();

                                JSONArray tagsArray = tagsSearchJson.getJSONArray("tags");

                                // the new version replaces the cached tags
                                arrayList.clear();

                                for (int i = 0; i < tagsArray.length(); i++) {

                                    MasterTags masterTags = new MasterTags();

                                    masterTags.setName(tagsArray.getJSONObject(i).getString("name"));
                                    masterTags.setImage(tagsArray.getJSONObject(i).getString("image"));
                                    masterTags.setText(tagsArray.getJSONObject(i).getString("text"));
                                    masterTags.setPosition(tagsArray.getJSONObject(i).getString("postion"));
                                    masterTags.setTagName(tagsArray.getJSONObject(i).getString("tagName"));
                                    masterTags.setRelatedKeywords(tagsArray.getJSONObject(i).getString("relatedKeywords"));

                                    arrayList.add(masterTags);

                                }

                                Collections.sort(arrayList, new Comparator<MasterTags>() {
                                    public int compare(final MasterTags object1, final MasterTags object2) {
                                        return object1.getPosition().compareTo(object2.getPosition());
                                    }
                                });

                                adapter = new MasterTagAdapter(this, arrayList);
                                recyclerView.setAdapter(adapter);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // a failed fetch still offers the cached tags
                        searchView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * An item matches when the query occurs, ignoring case, in name, text, tagName or
     * relatedKeywords. For example, "Food" matches a tag whose relatedKeywords is "fast food,
     * snacks", and an empty query matches every tag because every string contains "". Only the
     * adapter receives the new list; arrayList keeps every tag.
     */
    private void filter(String text) {

        ArrayList<MasterTags> filteredList = new ArrayList<>();

        for (MasterTags item : arrayList) {

            String name = item.getName();
            String txt = item.getText();
            String tagName = item.getTagName();
            String relatedKeywords = item.getRelatedKeywords();

            if (name.toLowerCase().contains(text.toLowerCase()) || txt.toLowerCase().contains(text.toLowerCase()) ||
                    tagName.toLowerCase().contains(text.toLowerCase()) ||
                    relatedKeywords.toLowerCase().contains(text.toLowerCase())) {

                filteredList.add(item);

            }
        }
        adapter.filterList(filteredList);
    }


    @Override
    protected void onResume() {
        // The coin counter is set from Constants.WALLET_AMOUNT on every resume, so an amount
        // changed on another screen shows on return.
        super.onResume();
        ((TextView) findViewById(R.id.tvtoobar_coins)).setText(Constants.WALLET_AMOUNT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the toolbar's back arrow included, goes back and closes the screen;
        // returning true marks the item as handled.
        super.onBackPressed();
        finish();
        return true;
    }
}

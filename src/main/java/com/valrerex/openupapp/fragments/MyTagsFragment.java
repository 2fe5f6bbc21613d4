/*
 * Fetches the user's purchased tags and shows them as a vertical list or, when there are none, as
 * an empty-state text. onViewCreated shows the progress bar and calls getMyTags. getMyTags sends a
 * Volley GET built from Constants.TOKEN and Constants.USER and parses the result array into
 * purchasedTagItemArrayList. It then calls setUpRecyclerView, which picks between the list and the
 * empty text. context is captured in onAttach, before any view code runs, and serves the queue,
 * toasts and adapter.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.MyPurchasedTagsRecyclerAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.MyPurchasedTagItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the tags the user has bought, read from the user tags endpoint. Each record carries the
 * fields a tag purchase sends: tagId, tagName, tagDisplayName, tagdesc and tagImageSourceLink. A
 * tap on a tag opens its images as purchased.
 */
public class MyTagsFragment extends Fragment {

    private static final String TAG = "MyTagsFragment";
    Context context;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyTextView;
    /**
     * Refilled from scratch on each response; the adapter is given this same list.
     */
    ArrayList<MyPurchasedTagItem> purchasedTagItemArrayList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_tags, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.my_tags_recycler_view);
        progressBar = view.findViewById(R.id.my_tags_progress_bar);
        emptyTextView = view.findViewById(R.id.my_tags_empty_text_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        progressBar.setVisibility(View.VISIBLE);
        getMyTags();
    }

    private void getMyTags() {
        // Both identifiers are read from Constants at the moment the request is built.
        String url = Api.userTags(Constants.TOKEN, Constants.USER);
        Log.d(TAG, "getMyTags: url= " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: my tags response= " + response);
                // The progress bar is hidden before parsing, so it disappears even when parsing
                // fails.
                progressBar.setVisibility(View.GONE);
                // Cleared first so a repeated response does not duplicate tags.
                purchasedTagItemArrayList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // No "result" means no tag has been bought.
                    if (jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tagObject = jsonArray.getJSONObject(i);
                            // getString throws if any of the five fields is missing, which
                            // abandons the rest of the array. e.g. if the third record lacks
                            // tagdesc, the first two tags are still shown along with the parse
                            // toast.
                            purchasedTagItemArrayList.add(new MyPurchasedTagItem(
                                    tagObject.getString("tagId"),
                                    tagObject.getString("tagName"),
                                    tagObject.getString("tagDisplayName"),
                                    tagObject.getString("tagdesc"),
                                    tagObject.getString("tagImageSourceLink")));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: JSON exception in my tags " + e.getMessage());
                    Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
                }
                // Runs after a parse error too, so a partial or empty list still decides which
                // view is shown.
                setUpRecyclerView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: my tags error= " + error.getMessage());
                // Neither the list nor the empty text is changed here; both keep the visibility
                // the layout gave them.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    private void setUpRecyclerView() {
        // An empty list, whether from no result key, an empty array or a failure on the first
        // record, shows only the empty text.
        if (purchasedTagItemArrayList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is set on every call, over the same list object.
            recyclerView.setAdapter(new MyPurchasedTagsRecyclerAdapter(context, purchasedTagItemArrayList));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

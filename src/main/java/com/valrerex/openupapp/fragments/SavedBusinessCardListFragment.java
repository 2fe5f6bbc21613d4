/*
 * Fetches the user's saved business cards and shows them as a vertical list of card images, or an
 * empty-state text when there are none. onViewCreated shows the progress bar and calls
 * getBusinessCards, which sends a Volley GET to Api.getBusinessCards(). Each record's imageLink
 * becomes a BusinessCard in businessCardArrayList, and setUpRecyclerView then chooses between the
 * list and the empty text. context, captured in onAttach, serves the request queue, toasts and
 * adapter.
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
import com.valrerex.openupapp.adapters.SavedBusinessCardAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.BusinessCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's saved business cards, newest first as the server sends them, as images. Each
 * record's imageLink is the card's image.
 */
public class SavedBusinessCardListFragment extends Fragment {

    private static final String TAG = "SavedBusinessCardList";
    Context context;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyTextView;
    /**
     * Refilled from scratch on each response and given to the adapter in server order.
     */
    ArrayList<BusinessCard> businessCardArrayList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_business_card_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.saved_business_card_recycler_view);
        progressBar = view.findViewById(R.id.saved_business_card_progress_bar);
        emptyTextView = view.findViewById(R.id.saved_business_card_empty_text_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        progressBar.setVisibility(View.VISIBLE);
        getBusinessCards();
    }

    private void getBusinessCards() {
        String url = Api.getBusinessCards();
        Log.d(TAG, "getBusinessCards: url= " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: business cards response= " + response);
                // Hidden before parsing, so it disappears whether or not parsing succeeds.
                progressBar.setVisibility(View.GONE);
                // Cleared first so a repeated response does not duplicate cards.
                businessCardArrayList.clear();
                try {
                    // A body that is not a JSON object, or a record without imageLink, throws.
                    // Records parsed before the failure stay in the list and are still shown.
                    JSONObject jsonObject = new JSONObject(response);
                    // No "result" means no card has been saved.
                    if (jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BusinessCard businessCard = new BusinessCard();
                            // Only imageLink is taken from each record; any other field in it is
                            // ignored.
                            businessCard.setImageLink(jsonArray.getJSONObject(i).getString("imageLink"));
                            businessCardArrayList.add(businessCard);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: JSON exception in business cards " + e.getMessage());
                    Toast.makeText(context, "Error parsing data", Toast.LENGTH_SHORT).show();
                }
                // Runs after a parse error too, so a partial or empty list still updates the
                // views.
                setUpRecyclerView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: business cards error= " + error.getMessage());
                // Neither the list nor the empty text is changed on a network error; both keep the
                // visibility the layout gave them.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Error fetching data", Toast.LENGTH_SHORT).show();
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    private void setUpRecyclerView() {
        // An empty list, from no result key, an empty array or a failure on the first record,
        // shows only the empty text.
        if (businessCardArrayList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is set on every call, over the same list object.
            recyclerView.setAdapter(new SavedBusinessCardAdapter(context, businessCardArrayList));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so context is set before the layout manager and
        // request queue use it.
        this.context = context;
    }
}

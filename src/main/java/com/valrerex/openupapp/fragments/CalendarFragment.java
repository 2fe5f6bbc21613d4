/*
 * Lists calendar events in a RecyclerView, showing a cached server response first and then
 * refreshing from the network. onViewCreated sets up the list and renders any cached JSON through
 * setData, then always calls getData, which posts a request through the MySingleton queue. When
 * the response arrives, getData compares the first element's _id with the stored CALENDAR_TOP_ID.
 * Only when they differ does it save the response and the id to SharedPref and rebuild the list.
 * Both parse paths refill the shared arrayList and set a new CalendarAdapter, and the spinner is
 * hidden on success, parse failure and network error.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import com.valrerex.openupapp.adapters.CalendarAdapter;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.CalendarData;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    private static final String TAG = "CalendarFragment";
    /**
     * Shared by setData and getData; each path clears it before refilling it, then wraps it in a
     * fresh adapter.
     */
    private ArrayList<CalendarData> arrayList = new ArrayList<>();
    /**
     * SharedPref keys: the raw response text, and the _id of its first element that serves as the
     * change marker.
     */
    private final String CALENDAR_RESPONSE = "CALENDAR_RESPONSE";
    private final String CALENDAR_TOP_ID = "CALENDAR_TOP_ID";

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar_calendar);
        recyclerView = view.findViewById(R.id.recyclerViewCalender);
        // Fixed size tells RecyclerView that adapter changes do not resize the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        progressBar.setVisibility(View.VISIBLE);

        // An empty string means nothing is cached, so the spinner stays visible until the network
        // reply arrives.
        String cachedResponse = SharedPref.getSharedPref(context).getString(CALENDAR_RESPONSE, "");
        if (!cachedResponse.equals("")) {
            setData(cachedResponse);
            progressBar.setVisibility(View.GONE);
        }

        // The fetch runs even when a cached list is shown, so a changed server list replaces it
        // once the reply arrives.
        getData();
    }

    private void getData() {
        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        StringRequest request = new StringRequest(Request.Method.POST, "http://staging.calendar-server.example/v1/eventags/calender/tags", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONArray jsonArray = new JSONArray(response);

                    // The first element's _id is the change marker for the whole response. An
                    // empty array throws here, and the catch logs it and hides the spinner.
                    JSONObject topEntry = jsonArray.getJSONObject(0);
                    String topId = topEntry.getString("_id");

                    String cachedTopId = SharedPref.getSharedPref(context).getString(CALENDAR_TOP_ID, "");

                    // only rebuild the list when the newest entry differs from the cached one
                    if (!topId.equals(cachedTopId)) {

                        // The response and its marker are written with two separate editors and
                        // two apply calls.
                        SharedPref.getSharedPrefEditor(context).putString(CALENDAR_RESPONSE, response).apply();
                        SharedPref.getSharedPrefEditor(context).putString(CALENDAR_TOP_ID, topId).apply();

                        arrayList.clear();

                        // Each element must have tag, eventDate, imageLink and description; a
                        // missing key makes getString throw, and the catch below skips setting the
                        // new adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CalendarData calendarData = new CalendarData();
                            calendarData.setEventName(jsonObject.getString("tag"));
                            calendarData.setEventDate(jsonObject.getString("eventDate"));
                            calendarData.setEventImage(jsonObject.getString("imageLink"));
                            calendarData.setEventDescription(jsonObject.getString("description"));

                            arrayList.add(calendarData);
                        }
                        recyclerView.setAdapter(new CalendarAdapter(context, arrayList));
                    }
                    // Also reached when the marker matches the cache; the list shown from setData
                    // then stays as it is.
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network error, whatever setData already showed from the cache stays on
                // screen.
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Parses a cached response into the list without touching SharedPref; the format must match
     * what getData stores. A parse failure is only logged here, and onViewCreated hides the
     * spinner afterwards either way.
     */
    public void setData(String response) {
        try {

            JSONArray jsonArray = new JSONArray(response);

            arrayList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CalendarData calendarData = new CalendarData();
                calendarData.setEventName(jsonObject.getString("tag"));
                calendarData.setEventDate(jsonObject.getString("eventDate"));
                calendarData.setEventImage(jsonObject.getString("imageLink"));
                calendarData.setEventDescription(jsonObject.getString("description"));

                arrayList.add(calendarData);
            }
            recyclerView.setAdapter(new CalendarAdapter(context, arrayList));
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "onResponse: " + e.getMessage());
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }
}

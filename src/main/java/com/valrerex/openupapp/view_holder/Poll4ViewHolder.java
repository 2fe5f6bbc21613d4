/*
 * Shows a four-option poll inside a list row and lets the user vote once per poll. bindData picks
 * one of three states: results already held in the poll model, results cached in shared
 * preferences from an earlier vote, or open for voting with click listeners. A tap goes through
 * submitPoll, which posts the vote with Volley. On success it calls getPollResults, which fetches
 * the tallies, draws the percentage bars and caches the response plus the chosen index under the
 * poll id. The isVoted flag and selectedIndex are shared by all these steps and are reset from the
 * model on every bind.
 */
package com.valrerex.openupapp.view_holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.OnPollAnswered;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.PollData;
import com.valrerex.openupapp.util.PollOptionView;
import com.valrerex.openupapp.util.SharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Poll4ViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "Poll4ViewHolder";

    /**
     * Views for the four choices. Their 1-based position matches selectedIndex and the option1 to
     * option4 keys used in the request and the cached JSON.
     */
    PollOptionView option1,option2,option3,option4;
    TextView questionTextView;
    ProgressBar progressBar;
    /**
     * Set before the vote request is sent and cleared only if that request fails, so it keeps the
     * click listeners from sending a second vote.
     */
    boolean isVoted = false;
    /**
     * 1-based index of the user's choice, or -1 before any bind. Values outside 1 to 4 fall
     * through the switch without selecting a view.
     */
    int selectedIndex=-1;
    PollData pollData;
    Context context;
    /**
     * Receives this holder's adapter position each time getPollResults runs.
     */
    OnPollAnswered onPollAnswered;

    public Poll4ViewHolder(View itemView, OnPollAnswered onPollAnswered) {
        super(itemView);

        option1 = itemView.findViewById(R.id.poll_4_option_1);
        option2 = itemView.findViewById(R.id.poll_4_option_2);
        option3 = itemView.findViewById(R.id.poll_4_option_3);
        option4 = itemView.findViewById(R.id.poll_4_option_4);
        questionTextView = itemView.findViewById(R.id.poll_4_question_text_view);
        progressBar = itemView.findViewById(R.id.poll_4_progress_bar);
        this.onPollAnswered = onPollAnswered;

    }


    /**
     * Must run before any other method here, since it sets the context and pollData they all read.
     * The model must hold at least four options, read at indices 0 to 3.
     */
    public void bindData(Context context, PollData pollData) {
        Log.d(TAG, "bindData: position= "+getAdapterPosition());
        this.context = context;
        this.pollData = pollData;
        isVoted = pollData.isAnswered();
        selectedIndex = pollData.getUserVoteIndex();
        questionTextView.setText(pollData.getPollQuestionText());
        option1.bindData(pollData.getOptions().get(0).getOptionText());
        option2.bindData(pollData.getOptions().get(1).getOptionText());
        option3.bindData(pollData.getOptions().get(2).getOptionText());
        option4.bindData(pollData.getOptions().get(3).getOptionText());

        if(isVoted){
            Log.e(TAG, "bindData: poll already voted for "+pollData.toString());
            switch (selectedIndex){
                case 1:
                    option1.selectCurrentOption();
                    break;
                case 2:
                    option2.selectCurrentOption();
                    break;
                case 3:
                    option3.selectCurrentOption();
                    break;
                case 4:
                    option4.selectCurrentOption();
                    break;
                default:
                    Log.e(TAG, "bindData: selectedIndex= "+selectedIndex);
                    break;
            }

            // Percentages use integer division and truncate: 3 votes out of 8 gives 300/8 = 37, so
            // the four figures can sum to less than 100.
            option1.showResult(pollData.getOptions().get(0).getVoteCount()*100/pollData.getTotalVotes());
            option2.showResult(pollData.getOptions().get(1).getVoteCount()*100/pollData.getTotalVotes());
            option3.showResult(pollData.getOptions().get(2).getVoteCount()*100/pollData.getTotalVotes());
            option4.showResult(pollData.getOptions().get(3).getVoteCount()*100/pollData.getTotalVotes());

        }else {

            // Results of a poll voted on earlier are cached in shared preferences under the poll id
            String pollStoredInSharedPref = SharedPref.getSharedPref(context).getString(pollData.getPollId(), "");

            // Any non-empty stored string counts as a past vote. Its content is only parsed later,
            // in showPollResult.
            if(!"".equals(pollStoredInSharedPref)){
                Log.e(TAG, "bindData: poll already voted for in shared pref"+pollData.toString());
                showPollResult();
            }else {
                setClickListeners();
            }
        }

    }

    /**
     * Restores the vote and tallies from the cached JSON written by getPollResults. It copies them
     * into pollData so later binds take the isVoted branch, then asks the server for fresh counts.
     */
    private void showPollResult() {
        try {
            JSONObject responseJson = new JSONObject(SharedPref.getSharedPref(context).getString(pollData.getPollId(),""));
            Log.e(TAG, "showPollResult: get poll data from shared pref "+responseJson.toString());
            pollData.setTotalVotes(responseJson.getInt("count"));
            selectedIndex = responseJson.getInt("selectedIndex");

            switch (selectedIndex) {
                case 1:
                    option1.selectCurrentOption();
                    break;
                case 2:
                    option2.selectCurrentOption();
                    break;
                case 3:
                    option3.selectCurrentOption();
                    break;
                case 4:
                    option4.selectCurrentOption();
                    break;
            }

            // Once the model is marked answered, the next bind of this poll skips shared
            // preferences and reads the model directly.
            pollData.setUserVoteIndex(selectedIndex);
            pollData.setAnswered(true);
            isVoted = true;

            // Keys option1 to optionN map onto list indices 0 to N-1. A missing key throws and
            // sends control to the catch.
            for (int i = 0; i < pollData.getOptions().size(); i++) {
                pollData.getOptions().get(i).setVoteCount(responseJson.getInt("option"+(i+1)));
            }

            option1.showResult(pollData.getOptions().get(0).getVoteCount() * 100 / pollData.getTotalVotes());
            option2.showResult(pollData.getOptions().get(1).getVoteCount() * 100 / pollData.getTotalVotes());
            option3.showResult(pollData.getOptions().get(2).getVoteCount() * 100 / pollData.getTotalVotes());
            option4.showResult(pollData.getOptions().get(3).getVoteCount() * 100 / pollData.getTotalVotes());

        } catch (JSONException e) {
            e.printStackTrace();
            // If the cached entry cannot be parsed, voting is reopened. getPollResults below still
            // runs in both cases.
            setClickListeners();
        }
        getPollResults();
    }

    /**
     * Each listener checks isVoted, so once any vote has been sent, further taps are ignored until
     * the vote fails.
     */
    private void setClickListeners() {
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isVoted){
                    option1.selectCurrentOption();
                    pollData.setUserVoteIndex(1);
                    selectedIndex = 1;
                    submitPoll("option1");
                }
            }
        });

        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isVoted){
                    option2.selectCurrentOption();
                    selectedIndex = 2;
                    pollData.setUserVoteIndex(2);
                    submitPoll("option2");
                }
            }
        });

        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isVoted){
                    option3.selectCurrentOption();
                    selectedIndex = 3;
                    pollData.setUserVoteIndex(3);
                    submitPoll("option3");
                }
            }
        });

        option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isVoted){
                    option4.selectCurrentOption();
                    pollData.setUserVoteIndex(4);
                    selectedIndex = 4;
                    submitPoll("option4");
                }
            }
        });
    }

    /**
     * Marks the poll answered before the network call, so a second tap is ignored while the
     * request is in flight. The error listener undoes both flags so the user can vote again.
     * userSelectedOption is the selection value sent, option1 to option4.
     */
    void submitPoll(final String userSelectedOption){
        pollData.setAnswered(true);
        isVoted = true;
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://dash.pollservice.example/v1/usercommaction/create?token=YOUR_API_TOKEN";

        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: submit poll"+getAdapterPosition()+" "+response);
                    // The reply body is only logged. The counts shown on screen come from the
                    // follow-up read.
                    getPollResults();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: Volley error in submitting poll "+error.getMessage() );
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                    pollData.setAnswered(false);
                    isVoted = false;
                    progressBar.setVisibility(View.GONE);
                }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("userId",Constants.USER);
                params.put("commId",pollData.getPollId());
                params.put("selection",userSelectedOption);
                params.put("uniqueVote", Constants.USER+pollData.getPollId());
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    private void getPollResults(){

        // The answer is kept for the poll and choice shown now, even if the row is rebound meanwhile.
        final PollData pollData = this.pollData;
        final int selectedIndex = this.selectedIndex;
        String url = "https://dash.pollservice.example/v1/usercommaction/readVotes/"+pollData.getPollId()+"?token="+Constants.TOKEN;

        // The read also uses POST and expects a JSON object with a count field and one optionN
        // field per option.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: get poll results "+getAdapterPosition()+" "+response);

                    JSONObject responseJson = new JSONObject(response);

                    pollData.setTotalVotes(responseJson.getInt("count"));

                    for (int i = 0; i < pollData.getOptions().size(); i++) {
                        pollData.getOptions().get(i).setVoteCount(responseJson.getInt("option"+(i+1)));
                    }

                    option1.showResult(pollData.getOptions().get(0).getVoteCount() * 100 / pollData.getTotalVotes());
                    option2.showResult(pollData.getOptions().get(1).getVoteCount() * 100 / pollData.getTotalVotes());
                    option3.showResult(pollData.getOptions().get(2).getVoteCount() * 100 / pollData.getTotalVotes());
                    option4.showResult(pollData.getOptions().get(3).getVoteCount() * 100 / pollData.getTotalVotes());
                    progressBar.setVisibility(View.GONE);
                    // The chosen index is added to the server response before caching, so
                    // showPollResult can restore both the selection and the tallies from one
                    // string.
                    responseJson.put("selectedIndex",selectedIndex);
                    // apply() writes asynchronously. The entry is keyed by poll id, the same key
                    // that bindData checks.
                    SharedPref.getSharedPrefEditor(context).putString(pollData.getPollId(),responseJson.toString()).apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onErrorResponse: JSON error in submitting poll "+e.getMessage() );
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: Volley error in submitting poll "+error.getMessage() );
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        // The callback fires as soon as the request is queued, not when results arrive, and
        // reports this holder's current adapter position.
        onPollAnswered.onPollAnswered(getAdapterPosition());
    }
}

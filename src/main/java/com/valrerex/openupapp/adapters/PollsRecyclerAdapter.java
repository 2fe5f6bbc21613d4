/*
 * Shows PollData entries in a RecyclerView, turning each poll's type string into a view type.
 * Every row is bound with Poll4ViewHolder, which also receives the OnPollAnswered callback so a
 * tapped option is reported back to whoever built the adapter.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.PollData;
import com.valrerex.openupapp.view_holder.Poll4ViewHolder;

import java.util.ArrayList;

public class PollsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static final int POLL_TYPE_1_OPTIONS=1;
    public static final int POLL_TYPE_2_OPTIONS=2;
    public static final int POLL_TYPE_3_OPTIONS=3;
    public static final int POLL_TYPE_4_OPTIONS=4;

    private final OnPollAnswered onPollAnswered;
    Context context;
    ArrayList<PollData> pollDataArrayList;
    private static final String TAG="PollsRecyclerAdapter";

    public PollsRecyclerAdapter(Context context, ArrayList<PollData> pollDataArrayList, OnPollAnswered onPollAnswered) {
        this.onPollAnswered=onPollAnswered;
        this.context = context;
        this.pollDataArrayList = pollDataArrayList;
    }

    @Override
    public int getItemViewType(int position)
    {
        // getPollType must not return null, because a switch on a null String throws
        // NullPointerException.
        String pollType=pollDataArrayList.get(position).getPollType();
        int pollNumber=-1;
        switch(pollType)
        {
            case "poll1":
                pollNumber=1;
                break;
            case "poll2":
                pollNumber=2;
                break;
            case "poll3":
                pollNumber=3;
                break;
            case "poll4":
                // poll4 maps to 0, which matches no case in the second switch and falls through to
                // its default. Any unrecognised type string keeps -1 and lands there too. For
                // example, "poll2" gives 2 and returns POLL_TYPE_2_OPTIONS, while "quiz" returns
                // POLL_TYPE_4_OPTIONS.
                pollNumber=0;
                break;
        }
        switch(pollNumber)
        {
            case 1:
                return POLL_TYPE_1_OPTIONS;
            case 2:
                return POLL_TYPE_2_OPTIONS;
            case 3:
                return POLL_TYPE_3_OPTIONS;
            default:
                return POLL_TYPE_4_OPTIONS;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The view type is not consulted here: every row, whatever its type, is built from
        // layout_poll_4_card as a Poll4ViewHolder, and the cast in onBindViewHolder relies on
        // that.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_poll_4_card,parent,false);
        Poll4ViewHolder poll4ViewHolder=new Poll4ViewHolder(view, onPollAnswered);
        return poll4ViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        Poll4ViewHolder poll4ViewHolder=(Poll4ViewHolder) holder;
        poll4ViewHolder.bindData(context,pollDataArrayList.get(position));
    }

    @Override
    public int getItemCount()
    {
        return pollDataArrayList.size();
    }


}

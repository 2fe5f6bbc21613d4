package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.MyFragmentPagerAdapter;

/**
 * The Explore tab of the home pager: free tags, paid tags and the calendar of event tags, each on
 * its own tab. The tab fragments are children of this one, so they live as long as this page.
 */
public class NewExploreFragment extends Fragment {

    private static final String TAG = "NewExploreFragment";
    Context context;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        return inflater.inflate(R.layout.fragment_new_explore, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.new_explore_tab_layout);
        viewPager = view.findViewById(R.id.new_explore_view_pager);

        // Tab labels come from the titles given here, in this order.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), context);
        adapter.addFragment(new FreeTagsFragment(), "Free");
        adapter.addFragment(new PaidTagsFragment(), "Paid");
        adapter.addFragment(new CalendarFragment(), "Calendar");
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

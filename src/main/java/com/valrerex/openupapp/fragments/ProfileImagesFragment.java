package com.valrerex.openupapp.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.adapters.ProfileImagesAdapter;

/**
 * The profile pictures the user has uploaded, opened from the user profile (ServicesActivity2):
 * the same grid and upload as FeedProfileImagesFragment, where a tap on a picture makes it the
 * current profile picture through ProfileImagesAdapter.
 */
public class ProfileImagesFragment extends FeedProfileImagesFragment {

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        return new ProfileImagesAdapter(context, imageLinkArrayList, this);
    }
}

/*
 * Plays one audio or video file described by a LogoItemData passed as the serializable argument
 * "DATA". onCreate reads the argument. onViewCreated picks artwork by file type, then calls
 * releasePlayer, initialisePlayer and setUpExoplayer in that order to build a new player. onPause
 * and onStop release it, and onResume rebuilds it when the field is null. Playback starts paused
 * until the user presses play on the controller.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.model.LogoItemData;

public class ExoplayerFragment extends Fragment {


    private static final String TAG = "ExoplayerFragment";
    LogoItemData logoItemData;
    PlayerView playerView;
    SimpleExoPlayer player;

    Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments logoItemData stays null, and onViewCreated calls getFileType on it, so
        // callers must supply "DATA".
        if (getArguments() != null) {
            logoItemData = (LogoItemData) getArguments().getSerializable("DATA");
            Log.e(TAG, "onCreate: data received data= "+logoItemData.toString() );
        } else {
            Log.e(TAG, "onCreate: null arguments received");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        return inflater.inflate(R.layout.fragment_exoplayer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");
        playerView = view.findViewById(R.id.player_view);
        // The match is exact and case-sensitive: only "video" gets the app logo, and every other
        // type gets the audio image.
        if (logoItemData.getFileType().equals("video")) {
            playerView.setDefaultArtwork(this.getResources().getDrawable(R.drawable.openuplogo));
        } else {
            playerView.setDefaultArtwork(this.getResources().getDrawable(R.drawable.audio_image));
        }
        // Releasing first frees any player still held from an earlier view before a new one is
        // made.
        releasePlayer();
        initialisePlayer();
        setUpExoplayer();


    }

    /**
     * Must run after initialisePlayer. It attaches the player to the view and loads the design URL
     * as a single progressive file. prepare with reset flags set starts from the beginning with
     * fresh state, and setPlayWhenReady(false) keeps it paused.
     */
    private void setUpExoplayer() {

        Log.d(TAG, "setUpExoplayer: called url= "+logoItemData.getDesignUrl() );

        playerView.setPlayer(player);
        playerView.setUseController(true);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "OpenUpApp"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(logoItemData.getDesignUrl()));
        player.prepare(mediaSource, true, true);
        player.setPlayWhenReady(false);
    }

    private void initialisePlayer() {
        // The context comes from onAttach, which runs before onViewCreated and onResume call this.
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context),
                new DefaultTrackSelector(), new DefaultLoadControl());


    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both release the player; the second call finds the field null and
        // does nothing.
        releasePlayer();
    }

    /**
     * On first start the player made in onViewCreated is still set, so nothing is rebuilt; after a
     * pause the field is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause or onStop released the player; a new one takes the same media again.
        if (player == null) {
            initialisePlayer();
            setUpExoplayer();
        }
    }

    /**
     * Stops, releases and nulls the player; the null field is what tells onResume to build a new
     * one.
     */
    private void releasePlayer() {
        Log.e(TAG, "releasePlayer: outer " );
        if (player != null) {
            Log.e(TAG, "releasePlayer: inner " );
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Log.d(TAG, "onAttach: called");

    }


}

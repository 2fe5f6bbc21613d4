/*
 * Plays one video in full screen with ExoPlayer. The video is described by an ImageData object
 * passed in the intent. The player is created in onStart and recreated in onResume whenever
 * onPause has released it. It is released on pause, stop and destroy, so each return to the screen
 * starts the video again from the beginning. Player state callbacks switch the thumbnail, spinner,
 * controls and refresh button and log each state to analytics. The volume buttons toggle mute
 * against the volume read when the player was built.
 */
package com.valrerex.openupapp.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.FirebaseConstants;

public class VideoActivity extends AppCompatActivity implements Player.EventListener {

    Uri uri;
    SimpleExoPlayer player;
    PlayerView playerView;

    private static final String TAG = "VideoActivity";
    Context context;
    ImageData data;
    String vidUrl;
    RelativeLayout relativeLayoutPlayPause;
    ImageView imageViewThumbnail;
    private ImageButton imageButtonRefresh;
    private ImageButton imageButtonVolumeUp;
    private ImageButton imageButtonVolumeOff;
    /**
     * Player volume captured right after each player is built; unmuting restores this value.
     */
    float currentVolume;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);

        context = this;
        // The launching intent must carry a bundle extra "video_data" holding a Serializable
        // ImageData under "data".
        data = (ImageData) getIntent().getBundleExtra("video_data").getSerializable("data");



        imageViewThumbnail = findViewById(R.id.imageViewThumbnailVideo);
        Picasso.get().load(data.getThumbNailSourceLink()).into(imageViewThumbnail);

        playerView = findViewById(R.id.video_view);
        imageButtonVolumeUp = findViewById(R.id.volume_up);
        imageButtonVolumeOff = findViewById(R.id.volume_off);
        imageButtonRefresh = findViewById(R.id.btn_refresh);
        relativeLayoutPlayPause = findViewById(R.id.relative_layout_play_pause);
        progressBar = findViewById(R.id.progressBarVideo);
        progressBar.setVisibility(View.VISIBLE);

        // releasePlayer only acts when a player exists; on a fresh instance none does yet.
        releasePlayer();

        vidUrl = data.getSourceLink();
        uri = Uri.parse(vidUrl);

        imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            // Refresh builds a new player for the same URI, so playback restarts from the start;
            // this button is shown only after STATE_ENDED.
            @Override
            public void onClick(View v) {
                releasePlayer();
                initializePlayer(uri);
            }
        });

        // The volume-up button shows that sound is on; tapping it mutes and swaps in the
        // volume-off button, and the reverse for volume-off.
        imageButtonVolumeUp.setVisibility(View.VISIBLE);
        imageButtonVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageButtonVolumeUp.setVisibility(View.GONE);
                imageButtonVolumeOff.setVisibility(View.VISIBLE);
                setMute(true);
            }
        });

        imageButtonVolumeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageButtonVolumeOff.setVisibility(View.GONE);
                imageButtonVolumeUp.setVisibility(View.VISIBLE);
                setMute(false);
            }
        });


    }

    /**
     * After onStop released the player, onStart builds a new one; the following onResume sees a
     * player and skips building another.
     */
    @Override
    protected void onStart() {
        super.onStart();
            initializePlayer(uri);

    }

    /**
     * Only STATE_READY and STATE_ENDED hide the thumbnail. Only STATE_ENDED hides the play-pause
     * layout and shows refresh. Every known state hides the spinner and is logged under its name.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.e(TAG, "onPlayerStateChanged: STATE_IDLE 1");
                progressBar.setVisibility(View.GONE);
                imageButtonRefresh.setVisibility(View.GONE);
                relativeLayoutPlayPause.setVisibility(View.VISIBLE);
                logFirebaseEvent("STATE_IDLE");
                break;
            case Player.STATE_BUFFERING:
                Log.e(TAG, "onPlayerStateChanged: STATE_BUFFERING 2");
                progressBar.setVisibility(View.GONE);
                imageButtonRefresh.setVisibility(View.GONE);
                relativeLayoutPlayPause.setVisibility(View.VISIBLE);
                logFirebaseEvent("STATE_BUFFERING");
                break;
            case Player.STATE_READY:
                Log.e(TAG, "onPlayerStateChanged: STATE_READY 3");
                progressBar.setVisibility(View.GONE);
                imageViewThumbnail.setVisibility(View.GONE);
                imageButtonRefresh.setVisibility(View.GONE);
                relativeLayoutPlayPause.setVisibility(View.VISIBLE);
                logFirebaseEvent("STATE_READY");
                break;
            case Player.STATE_ENDED:
                Log.e(TAG, "onPlayerStateChanged: STATE_ENDED 4");
                progressBar.setVisibility(View.GONE);
                imageViewThumbnail.setVisibility(View.GONE);
                relativeLayoutPlayPause.setVisibility(View.GONE);
                imageButtonRefresh.setVisibility(View.VISIBLE);
                logFirebaseEvent("STATE_ENDED");
                break;
            default:
                Log.e(TAG, "onPlayerStateChanged: default");
        }
    }

    private void initializePlayer(Uri uri) {
        // Each call builds a new player and registers this activity as its listener; callers
        // release any earlier player first, through releasePlayer.
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        playerView.setPlayer(player);
        player.addListener(this);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "OpenUpApp"));
        ProgressiveMediaSource progressiveMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        // With resetPosition and resetState both true, every prepared player starts at position
        // zero with no earlier state.
        player.prepare(progressiveMediaSource, true, true);
        player.setPlayWhenReady(true);
        currentVolume = player.getVolume();
    }

    public void setMute(boolean mute) {
        // Needs a player; between onPause and the next onResume or onStart the field is null.
        if (mute)
            player.setVolume(0f);
        else
            player.setVolume(currentVolume);
    }


    private void releasePlayer() {

        Log.e(TAG, "releasePlayer: outer ");
        // Clearing the field lets onResume tell that a new player is needed; repeated calls after
        // the first do nothing.
        if (player != null) {
            Log.e(TAG, "releasePlayer: inner ");
            player.stop();
            player.release();
            player = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the player; a pause without a stop gets it back here
        if (player == null)
            initializePlayer(uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here as well as in onStop means the player is freed as soon as the screen
        // loses focus, and the onStop and onDestroy calls then find nothing to release.
        releasePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Sends one video event with the state name as VIDEO_ACTION through the Firebase and Facebook
     * loggers held in HomeActivity's static fields, plus the Constants phone and user values.
     */
    private void logFirebaseEvent(String propertyName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        bundle.putString("VIDEO_ACTION", propertyName);
        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_VIDEO, bundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_VIDEO, bundle);
    }
}

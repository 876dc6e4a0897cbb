/*
 * Shows the now-playing screen for a streaming station: it connects to MusicService through a
 * MediaBrowserHelper, sends transport commands from the buttons, and redraws the play button,
 * spinner, artwork, titles and favourite icon as playback-state and metadata callbacks arrive. The
 * latest metadata is kept in a field so the favourite button can add or remove the current station
 * in SQLiteHelper. A circle-bar visualizer is bound to the audio session id stored in PrefStore,
 * and a sleep-timer dialog sends alarm intents to MusicService. An adaptive banner ad is loaded
 * once the ad container has been laid out. The browser connection follows onStart/onStop, and the
 * ad view follows pause, resume and destroy.
 */
package com.mellelio.marathi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mellelio.marathi.Croller.Croller;
import com.mellelio.marathi.Croller.OnCrollerChangeListener;
import com.mellelio.marathi.R;
import com.mellelio.marathi.client.MediaBrowserHelper;
import com.mellelio.marathi.database.SQLiteHelper;
import com.mellelio.marathi.service.MusicService;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.PrefStore;
import com.mellelio.marathi.visualizer.CircleBarVisualizer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityFullscreen extends AppCompatActivity  {

    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Mirrors the last PLAYING, PAUSED, ERROR or NONE state from the session. The play/pause
     * button reads it to choose pause() or play(). It starts false, so a tap before any state
     * arrives sends play().
     */
    private boolean mIsPlaying;


    private ProgressBar progressBar;
    private ImageView img_fm_icon, img_skipToPrevious, img_playPause, img_skipToNext, img_favourite, img_sleep,img_back;
    private TextView tv_fmName ,tv_language;

    private PrefStore prefStore;
    private SQLiteHelper sqLiteHelper;

    private CircleBarVisualizer circleBarVisualizer;


    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    /**
     * Last non-null metadata from the session. It stays null until the first onMetadataChanged,
     * and the favourite handler returns early while it is null.
     */
    private MediaMetadataCompat metadata;

    private FrameLayout adContainerView;
    private AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        prefStore =  PrefStore.with(this);
        sqLiteHelper =  new SQLiteHelper(ActivityFullscreen.this);

        // The callback is registered here, before onStart opens the connection, so it is in place
        // for the first state and metadata updates.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        init();

        adContainerView = findViewById(R.id.ad_view_container);
        // Posted so loadBanner runs after the container's first layout pass, when getAdSize can
        // read its real width instead of 0.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

        circleBarVisualizer = findViewById(R.id.visualizer);
        circleBarVisualizer.setColor(ContextCompat.getColor(this, R.color.colorAccent));

        //to get the mediaplayer's sessionId
        int valueId = prefStore.getIntegerData("sessionId", 0);
        if (circleBarVisualizer != null) {
            circleBarVisualizer.setPlayer(valueId); //pass the MediaPlayer's session id to the visualizer
        }
    }

    /***
     * Initialization
     */
    private void init() {
        progressBar = findViewById(R.id.progressBar);
        img_fm_icon = findViewById(R.id.img_fm_icon);
        img_skipToPrevious = findViewById(R.id.img_skipToPrevious);
        img_playPause = findViewById(R.id.img_playPause);
        img_skipToNext = findViewById(R.id.img_skipToNext);
        img_favourite = findViewById(R.id.img_favourite);
        img_sleep = findViewById(R.id.img_sleep);
        img_back = findViewById(R.id.img_back);
        tv_fmName = findViewById(R.id.tv_fmName);
        tv_language= findViewById(R.id.tv_language);

        img_back.setOnClickListener(view -> {
            finish();
        });
        img_skipToNext.setOnClickListener(view -> {
            mMediaBrowserHelper.getTransportControls().skipToNext();
        });

        img_skipToPrevious.setOnClickListener(view -> {
            mMediaBrowserHelper.getTransportControls().skipToPrevious();
        });

        img_playPause.setOnClickListener(view -> {
            // The icon and this flag change only when the session reports the new state, not on
            // the tap itself.
            if (mIsPlaying) {
                mMediaBrowserHelper.getTransportControls().pause();
            } else {
                mMediaBrowserHelper.getTransportControls().play();
            }
        });

        img_sleep.setOnClickListener(view -> {
            showSeekDialog();
        });

        img_favourite.setOnClickListener(view -> {
            // Nothing is known of the station until the session sends its metadata.
            if (getMetadata() == null) {
                return;
            }
            // The title is the key for lookup and delete. The media id is mapped through
            // MusicLibrary so the stored row keeps a playable stream address.
            String mediaID = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            String title = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String artist = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String albumArtUri = getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String playUrl = MusicLibrary.getMusicFilename(mediaID);
            String favoriteStatus = sqLiteHelper.checkWhetherFavoriteAdded(title);
            // A non-null, non-zero status means the title is already stored, so the tap removes
            // it. Null or "0" adds it with status 1. For example, status "1" deletes the row and
            // shows the unselected icon.
            if (favoriteStatus != null && Integer.parseInt(favoriteStatus) != 0){
                sqLiteHelper.deleteFavorite(title);
                img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            } else {
                sqLiteHelper.addFavoriteFm(title, albumArtUri, playUrl, 1);
                Animation myAnim = AnimationUtils.loadAnimation(ActivityFullscreen.this, R.anim.bounce);
                // With amplitude 0.2 and frequency 20 the icon overshoots and settles; see
                // getInterpolation for traced values.
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                img_favourite.startAnimation(myAnim);
                img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMediaBrowserHelper != null)
            mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaBrowserHelper != null)
            mMediaBrowserHelper.onStop();
    }

    /***
     * Notify activity about changes in media session or playstate
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // Null states are ignored, so the views keep what they last showed.
            if (playbackState == null){
                return;
            }
            switch (playbackState.getState()) {
                // The visualizer is released and re-bound to the freshly read session id, so it
                // attaches to the session now playing rather than the one read in onCreate.
                case PlaybackStateCompat.STATE_PLAYING:{
                    progressBar.setVisibility(View.GONE);
                    img_playPause.setVisibility(View.VISIBLE);
                    circleBarVisualizer.release();
                    int valueId = prefStore.getIntegerData("sessionId", 0);
                    if (circleBarVisualizer != null) {
                        circleBarVisualizer.setPlayer(valueId); //pass the MediaPlayer's session id to the visualizer
                    }
                    img_playPause.setImageResource(R.drawable.ic_pause);
                    mIsPlaying = true;
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED: {
                    progressBar.setVisibility(View.GONE);
                    img_playPause.setVisibility(View.VISIBLE);
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                }
                // The spinner takes the button's place while buffering. mIsPlaying is left
                // unchanged, so it still reflects the state before buffering.
                case PlaybackStateCompat.STATE_BUFFERING:{
                    progressBar.setVisibility(View.VISIBLE);
                    img_playPause.setVisibility(View.INVISIBLE);
                    break;
                }
                case PlaybackStateCompat.STATE_ERROR: {
                    progressBar.setVisibility(View.GONE);
                    img_playPause.setVisibility(View.VISIBLE);
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    // The error state resets the button to play, so the next tap retries with
                    // play().
                    Toast.makeText(ActivityFullscreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                    break;
                }
                case PlaybackStateCompat.STATE_NONE: {
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED:{
                    // On API 21 and above the task is also removed from recents; older versions
                    // only finish the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();
                    break;
                }
                // Transitional states change neither the views nor mIsPlaying.
                case PlaybackStateCompat.STATE_CONNECTING:
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                case PlaybackStateCompat.STATE_REWINDING:
                case PlaybackStateCompat.STATE_FAST_FORWARDING:
                default: {

                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is skipped, so the stored metadata and the screen keep the previous
            // station.
            if(metadata == null){
                return;
            }
            setMetadata(metadata);
            String fullTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String language = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String albumArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // Only status 1 selects the icon. Another non-zero value leaves the icon as it was,
            // and null or "0" shows it unselected.
            String favoriteStatus = sqLiteHelper.checkWhetherFavoriteAdded(fullTitle);
            if (favoriteStatus != null && Integer.parseInt(favoriteStatus) != 0){
                if (Integer.parseInt(favoriteStatus) == 1){
                    img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                }
            } else {
                img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            }
            // The launcher icon shows while the art loads. The art fades in over 1000 ms only on a
            // successful load; on error the placeholder stays.
            Picasso.get()
                    .load(albumArtUri)
                    .placeholder(R.drawable.ic_launcher)
                    .into(img_fm_icon, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
                            fadein.setDuration(1000);
                            img_fm_icon.startAnimation(fadein);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            // A title containing "-" is split into name and language. For example, "Radio-Marathi"
            // shows "Radio" and "Marathi" and hides the favourite button. A title without "-"
            // shows in full, uses the artist field as the language, and shows the button.
            String[] split = fullTitle.split("-");
            if (split.length > 1){
                String title = split[0];
                String localLanguage = split[1];
                tv_fmName.setText(title);
                tv_language.setText(localLanguage);
                img_favourite.setVisibility(View.INVISIBLE);
            } else {
                tv_fmName.setText(split[0]);
                tv_language.setText(language);
                img_favourite.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onSessionReady() {
            super.onSessionReady();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    /**
     * Static helper bound to MusicService. It only adds a log line on connect and otherwise defers
     * to MediaBrowserHelper.
     */
    private static class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ","onConnected()");
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
        }
    }

    private static class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            // Computes 1 − e^(−t/amplitude)·cos(frequency·t). At t=0 this is 0. At t=0.1 with
            // amplitude 0.2 and frequency 20 it is 1 − 0.607·cos(2) ≈ 1.25, an overshoot. At t=1
            // it is about 0.997, near rest.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }


    /**
     * Builds the sleep-timer dialog around a Croller dial whose progress counts minutes, while
     * PrefStore keeps the timer in milliseconds under "sleepTime".
     */
    public void showSeekDialog() {
        int value = prefStore.getIntegerData("sleepTime", 0);

        final AlertDialog popDialog = new AlertDialog.Builder(this).create();
        View popDialogView = getLayoutInflater().inflate(R.layout.dialogue_sleep_timer, null);

        Croller croller = popDialogView.findViewById(R.id.croller);
        final TextView sleepValue_TextView = popDialogView.findViewById(R.id.tv_sleepValue);
        Button setSleepTime_Button = popDialogView.findViewById(R.id.but_setSleepTime);
        Button cancelSleepTime_Button = popDialogView.findViewById(R.id.but_cancelSleepTime);
        Button reset_Button = popDialogView.findViewById(R.id.but_reset);

        // The stored milliseconds are turned back into dial minutes. For example, 900000 gives 15.
        // A value of 0 means no timer, so the dial keeps its layout default.
        if (value > 0) {
            int progress = value / 60000;
            croller.setProgress(progress);
            sleepValue_TextView.setText(String.format("%d", progress));
        }

        popDialog.setView(popDialogView);
        popDialog.show();

        setSleepTime_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minutes are turned into an absolute wall-clock deadline. For example, 15
                // minutes gives now + 900000 ms, which is sent as "TIME" with the SET_ALARM
                // action.
                long interval = croller.getProgress() * 60000;
                long timeForTheCurrentSleepTimer = System.currentTimeMillis() + interval;
                Intent intent = new Intent(ActivityFullscreen.this, MusicService.class);
                intent.putExtra("TIME", timeForTheCurrentSleepTimer);
                intent.setAction("SET_ALARM");
                startService(intent);
                // The duration, not the deadline, is stored, so the dialog can reopen at the same
                // dial position.
                prefStore.setIntegerData("sleepTime", croller.getProgress() * 60000);
                Toast.makeText(ActivityFullscreen.this, "Sleep Timer has been set", Toast.LENGTH_SHORT).show();
                popDialog.dismiss();
            }
        });


        cancelSleepTime_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog.dismiss();
            }
        });

        reset_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityFullscreen.this, "Sleep Timer Cancelled", Toast.LENGTH_SHORT).show();
                try {
                    // The stored value is cleared first so the next dialog opens without a preset;
                    // MusicService then gets RESET_ALARM.
                    prefStore.setIntegerData("sleepTime", 0);
                    Intent intent = new Intent(ActivityFullscreen.this, MusicService.class);
                    intent.setAction("RESET_ALARM");
                    startService(intent);
                    popDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {
                Log.e("PROGRESS ", progress + "");
                // Only the dial label follows the drag; the TextView set at open time is not
                // updated here.
                croller.setLabel(progress + " minutes");
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {

            }

            @Override
            public void onStopTrackingTouch(Croller croller) {

            }
        });
    }


    @Override
    public void onPause() {
        // The ad is paused before the activity itself pauses and resumed after it resumes.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad view is destroyed before super.onDestroy, and the visualizer is released as
            // well.
            adView.destroy();
        }
        circleBarVisualizer.release();
        super.onDestroy();
    }

    /**
     * A new AdView is created on each call, and the container is emptied first so it holds only
     * this banner.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive banner size for the container's width in density-independent
     * pixels.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // A width of 0 means the container has not been laid out yet, so the full screen width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example, 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}

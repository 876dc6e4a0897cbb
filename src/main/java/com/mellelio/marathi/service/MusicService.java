/*
 * Runs the media session that the app's screens control and plays one stream at a time with a
 * single ExoPlayer. Session commands build a queue, resolve a media id to a stream through
 * MusicLibrary and start the player. Player events flow back through PlayerListener into
 * setPlaybackState, which publishes the session state. Start intents set or cancel a main-thread
 * sleep timer that runs stopPlayback, which stops the player and the service. The player is built
 * on first play, with the saved audio effects bound to its session, and is released in onDestroy.
 */
package com.mellelio.marathi.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.mellelio.marathi.ApplicationClass;
import com.mellelio.marathi.equalizerCore.BassBoosts;
import com.mellelio.marathi.equalizerCore.Equalizers;
import com.mellelio.marathi.equalizerCore.Loud;
import com.mellelio.marathi.equalizerCore.Reverb;
import com.mellelio.marathi.equalizerCore.Virtualizers;
import com.mellelio.marathi.service.contentcatalogs.MusicLibrary;
import com.mellelio.marathi.utils.Constants;
import com.mellelio.marathi.utils.PrefStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses the catalogue through MusicLibrary and plays the session queue with ExoPlayer. Streams
 * are resolved from MusicLibrary's playing queue by media id. Started with "SET_ALARM" and a
 * wall-clock "TIME" it stops playback at that time; "RESET_ALARM" cancels it.
 */
public class MusicService extends MediaBrowserServiceCompat {
    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * Every published state offers these actions, whatever the current state, and controllers and
     * media buttons use them to decide what they may send.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

    private MediaSessionCompat mSession;
    private SimpleExoPlayer mPlayer;
    /**
     * The session queue. Each item's queue id is its index at insertion, and mQueueIndex points
     * into it, or is -1 while it is empty.
     */
    private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
    private int mQueueIndex = -1;
    /**
     * The id last prepared, kept so onPlay can prepare it again after a stop or a failure.
     */
    private String mCurrentMediaId;
    /**
     * The last state published. -1 matches no state, so the first call always publishes.
     */
    private int mState = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable, so removeCallbacks can find and cancel a timer posted earlier.
     */
    private final Runnable mSleepTimer = this::stopPlayback;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new MediaSessionCallback());
        // Handling queue commands lets controllers call addQueueItem, which reaches
        // onAddQueueItem.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        setSessionToken(mSession.getSessionToken());
        // Publishes NONE at once, so a client that connects before any play still gets a state.
        setPlaybackState(PlaybackStateCompat.STATE_NONE, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action and goes to the base class.
        String action = intent != null ? intent.getAction() : null;
        if ("SET_ALARM".equals(action)) {
            // "TIME" is a wall-clock time; a time already past stops at once.
            mHandler.removeCallbacks(mSleepTimer);
            // e.g. TIME set to now plus 30 minutes posts a delay of 1,800,000 ms. A second
            // SET_ALARM replaces the first, because the old one is removed just before.
            mHandler.postDelayed(mSleepTimer, intent.getLongExtra("TIME", 0) - System.currentTimeMillis());
        } else if ("RESET_ALARM".equals(action)) {
            mHandler.removeCallbacks(mSleepTimer);
        } else {
            super.onStartCommand(intent, flags, startId);
        }
        // If the system kills the service, it is not recreated until something starts or binds it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending timer, so it cannot run stopPlayback against a released session.
        mHandler.removeCallbacks(mSleepTimer);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The audio effects are not released here; the next initPlayer releases and replaces them.
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every caller gets the root, whatever its package.
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    /**
     * The result is sent once MusicLibrary reports the catalogue; a failed load sends null.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach lets the result be sent later from the callback; returning without sending or
        // detaching makes the base class throw.
        result.detach();
        // parentId is not consulted, so every parent receives the same list.
        MusicLibrary.getMediaItems(this, status -> result.sendResult(status ? MusicLibrary.getMediaItems() : null));
    }

    /***
     * Builds the player on first use and applies the saved audio effects to its session.
     */
    private void initPlayer() {
        // Returns at once after the first build, so the effects are bound only once per player.
        if (mPlayer != null) {
            return;
        }
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(new PlayerListener());
        int sessionId = mPlayer.getAudioSessionId();
        // Each init releases the effect bound to an earlier player's session, because the effect
        // classes keep static instances.
        Equalizers.init(sessionId);
        BassBoosts.init(sessionId);
        Virtualizers.init(sessionId);
        Loud.init(sessionId);
        Reverb.init(sessionId);
    }

    /***
     * Prepares and plays the stream that MusicLibrary's playing queue holds for this id.
     */
    private void playMedia(String mediaId) {
        String streamingUrl = MusicLibrary.getStreamingUrlFromQueue(mediaId);
        // A missing stream publishes an error and leaves the player and the current id as they
        // were.
        if (streamingUrl == null) {
            setPlaybackState(PlaybackStateCompat.STATE_ERROR, "No stream for " + mediaId);
            return;
        }
        initPlayer();
        // Set before preparing, so onPlay can prepare this id again after a stop or an error.
        mCurrentMediaId = mediaId;
        mSession.setActive(true);
        mSession.setMetadata(MusicLibrary.getMetadataWhenPlaying(mediaId));
        // Read by the full-screen visualizer once the state turns to playing.
        PrefStore.with(this).setIntegerData("sessionId", mPlayer.getAudioSessionId());
        // Each play replaces the source, and its data source factory gets a new bandwidth meter.
        mPlayer.setMediaSource(new ProgressiveMediaSource.Factory(
                ((ApplicationClass) getApplication()).buildDataSourceFactory(new DefaultBandwidthMeter.Builder(this).build()))
                .createMediaSource(MediaItem.fromUri(streamingUrl)));
        mPlayer.prepare();
        // PLAYING is not published here: PlayerListener reports it once the player turns from
        // buffering to ready.
        mPlayer.setPlayWhenReady(true);
    }

    private void playQueueItem(int index) {
        if (mPlaylist.isEmpty()) {
            return;
        }
        // Wraps both ways: with three items, -1 becomes 2 and 3 becomes 0.
        mQueueIndex = (index + mPlaylist.size()) % mPlaylist.size();
        playMedia(mPlaylist.get(mQueueIndex).getDescription().getMediaId());
    }

    /***
     * Stops playback and reports STOPPED, which closes the player screens.
     */
    private void stopPlayback() {
        // Also cancels the sleep timer, so a stop by the user leaves no later stop pending.
        mHandler.removeCallbacks(mSleepTimer);
        if (mPlayer != null) {
            // The player is stopped, not released, and onPlay then prepares the current id again.
            mPlayer.stop();
        }
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED, null);
        mSession.setActive(false);
        // A bound service keeps running until its last client unbinds, even after stopSelf.
        stopSelf();
    }

    /**
     * A repeated state is not sent again, except errors.
     */
    private void setPlaybackState(int state, String errorMessage) {
        // e.g. PAUSED after PAUSED is dropped, but two errors in a row are both sent, so each
        // message reaches the screens.
        if (state == mState && state != PlaybackStateCompat.STATE_ERROR) {
            return;
        }
        mState = state;
        // No position is tracked, and the speed is 1 only while playing, 0 otherwise.
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f);
        if (state == PlaybackStateCompat.STATE_ERROR) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR,
                    errorMessage != null ? errorMessage : "Unable to play the stream");
        }
        mSession.setPlaybackState(builder.build());
    }

    /***
     * Maps the player to the session: buffering while it loads to play, playing when ready,
     * paused whenever it is not to play. Idle is reported by stop and errors themselves.
     */
    private class PlayerListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            updateState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateState();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "onPlayerError", error);
            // A null exception message falls back to setPlaybackState's default text.
            setPlaybackState(PlaybackStateCompat.STATE_ERROR, error.getMessage());
        }

        /**
         * Called on both changes because the session state depends on both the player state and
         * playWhenReady; e.g. pausing a ready player changes only playWhenReady.
         */
        private void updateState() {
            boolean playWhenReady = mPlayer.getPlayWhenReady();
            // IDLE falls to the default and publishes nothing.
            switch (mPlayer.getPlaybackState()) {
                case Player.STATE_BUFFERING:
                    setPlaybackState(playWhenReady ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED, null);
                    break;
                case Player.STATE_READY:
                    setPlaybackState(playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, null);
                    break;
                case Player.STATE_ENDED:
                    // A stream that ends reports NONE rather than STOPPED.
                    setPlaybackState(PlaybackStateCompat.STATE_NONE, null);
                    break;
                default:
                    break;
            }
        }
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Clears the queue and its index but not the player or the current id, so the station
            // that is playing goes on.
            if ("CLEAR_ALL".equals(action)) {
                mPlaylist.clear();
                mQueueIndex = -1;
                mSession.setQueue(mPlaylist);
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The new item's queue id is the list size before the add, which is its index. When
            // the queue was empty, the first item becomes current.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, mPlaylist.size()));
            if (mQueueIndex == -1) {
                mQueueIndex = 0;
            }
            mSession.setQueue(mPlaylist);
        }

        /**
         * "position" is the item's place in the queue; the id itself is what plays, so a queue
         * lost with an earlier service instance still plays the tapped station.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // A missing "position" reads as 0. An index outside the queue, e.g. 5 in a queue of 3,
            // leaves mQueueIndex as it was.
            int position = extras != null ? extras.getInt("position") : 0;
            if (position >= 0 && position < mPlaylist.size()) {
                mQueueIndex = position;
            }
            playMedia(mediaId);
        }

        /**
         * Resumes a prepared player; otherwise (stopped, failed, ended) prepares the current item
         * again.
         */
        @Override
        public void onPlay() {
            // READY also covers a paused player, which needs only playWhenReady set again.
            if (mPlayer != null && (mPlayer.getPlaybackState() == Player.STATE_READY
                    || mPlayer.getPlaybackState() == Player.STATE_BUFFERING)) {
                mPlayer.setPlayWhenReady(true);
            } else if (mCurrentMediaId != null) {
                playMedia(mCurrentMediaId);
            } else {
                // With no current id, the queue's current item plays; an empty queue plays
                // nothing.
                playQueueItem(mQueueIndex);
            }
        }

        @Override
        public void onPause() {
            // Only clears playWhenReady; PlayerListener then publishes PAUSED.
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
            }
        }

        @Override
        public void onStop() {
            stopPlayback();
        }

        @Override
        public void onSkipToNext() {
            // e.g. from the last of four items, next plays the first.
            playQueueItem(mQueueIndex + 1);
        }

        @Override
        public void onSkipToPrevious() {
            playQueueItem(mQueueIndex - 1);
        }

        /**
         * Plays the first station whose title contains the query, ignoring case; an empty query
         * plays the first one. The current screen is searched first, then the stations. NONE
         * lists the stations but resolves no ids, so it is searched as the stations.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Constants.CurrentScreen screen = Constants.currentScreen;
            // The screen is swapped only for this search and restored further on.
            if (screen == Constants.CurrentScreen.NONE) {
                Constants.currentScreen = Constants.CurrentScreen.STATIONS;
            }
            String mediaId = findStation(query);
            // A miss on another screen is tried again on the station list.
            if (mediaId == null && Constants.currentScreen != Constants.CurrentScreen.STATIONS) {
                Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                mediaId = findStation(query);
            }
            if (mediaId != null) {
                // Added to MusicLibrary's playing queue while the searched screen is still set,
                // because playMedia resolves the stream from that queue.
                MusicLibrary.addPlayingQueueMediaItems(mediaId, MusicLibrary.getMetadata(mediaId), MusicLibrary.getMusicFilename(mediaId));
            }
            // The original screen is restored whether or not a station was found.
            Constants.currentScreen = screen;
            if (mediaId != null) {
                playMedia(mediaId);
            } else {
                Log.e(TAG, "onPlayFromSearch: no station matches " + query);
            }
        }

        private String findStation(String query) {
            List<MediaBrowserCompat.MediaItem> items = MusicLibrary.getMediaItems();
            if (items != null) {
                for (MediaBrowserCompat.MediaItem item : items) {
                    CharSequence title = item.getDescription().getTitle();
                    // An empty or null query matches the first item. Matching compares lower-case
                    // forms in the default locale, e.g. "fm" finds "Radio FM".
                    if (TextUtils.isEmpty(query) || (title != null
                            && title.toString().toLowerCase().contains(query.toLowerCase()))) {
                        return item.getDescription().getMediaId();
                    }
                }
            }
            // Null when nothing matches or the list is not loaded yet.
            return null;
        }
    }
}

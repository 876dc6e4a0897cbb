package com.mellelio.marathi.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a MediaBrowserCompat to the given service between onStart and onStop, builds the
 * MediaControllerCompat on connection and subscribes to the browser root. Registered controller
 * callbacks are kept across connections and receive the current metadata and playback state as
 * soon as they are attached to a controller.
 */
public class MediaBrowserHelper {
    private static final String TAG = MediaBrowserHelper.class.getSimpleName();

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
    private final MediaBrowserSubscriptionCallback mMediaBrowserSubscriptionCallback = new MediaBrowserSubscriptionCallback();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    /***
     * Connects to the service; a helper that is already connected or connecting is left as it is.
     */
    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    mMediaBrowserConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    /***
     * Detaches the registered callbacks from the controller and disconnects. The callbacks stay
     * registered with the helper for the next onStart.
     */
    public void onStop() {
        detachCallbacks();
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    /**
     * Called once the controller exists and the registered callbacks are attached to it.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called with the browser root's children each time the service sends them.
     */
    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            mCallbackList.add(callback);
            if (mMediaController != null) {
                attachCallback(callback);
            }
        }
    }

    /**
     * Throws IllegalStateException when not connected.
     */
    public MediaControllerCompat getMediaController() {
        if (mMediaController == null) {
            throw new IllegalStateException("MediaController is null, the browser is not connected");
        }
        return mMediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }

    /**
     * Registers the callback and hands it the session's current metadata and state, so a screen
     * opened during playback shows it at once.
     */
    private void attachCallback(MediaControllerCompat.Callback callback) {
        mMediaController.registerCallback(callback);
        MediaMetadataCompat metadata = mMediaController.getMetadata();
        if (metadata != null) {
            callback.onMetadataChanged(metadata);
        }
        PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
        if (playbackState != null) {
            callback.onPlaybackStateChanged(playbackState);
        }
    }

    private void detachCallbacks() {
        if (mMediaController != null) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.unregisterCallback(callback);
            }
            mMediaController = null;
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            if (mContext instanceof Activity) {
                MediaControllerCompat.setMediaController((Activity) mContext, mMediaController);
            }
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                attachCallback(callback);
            }
            MediaBrowserHelper.this.onConnected(mMediaController);
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mMediaBrowserSubscriptionCallback);
        }

        @Override
        public void onConnectionSuspended() {
            Log.e(TAG, "onConnectionSuspended");
            detachCallbacks();
        }

        @Override
        public void onConnectionFailed() {
            Log.e(TAG, "onConnectionFailed");
        }
    }

    private class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }

        @Override
        public void onError(@NonNull String parentId) {
            Log.e(TAG, "onError: children of " + parentId + " could not be loaded");
        }
    }
}

/*
 * Robolectric shadow of MediaController.TransportControls whose play, pause, stop, skip, play-from
 * and custom-action methods each forward through HostMediaSession.call to the session callback
 * method of the matching name. Any arguments are passed on after the caller identity that call
 * adds. skipToNext goes to onNext and skipToPrevious to onPrevious, the stub's names.
 */
package com.mellelio.marathi.host;

import android.media.session.MediaController;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side: transport controls reach the app's session callback, as the system passes them on.
 */
@Implements(MediaController.TransportControls.class)
public class HostTransportControls {

    @Implementation
    protected void play() {
        HostMediaSession.call("onPlay");
    }

    @Implementation
    protected void pause() {
        HostMediaSession.call("onPause");
    }

    @Implementation
    protected void stop() {
        HostMediaSession.call("onStop");
    }

    @Implementation
    protected void skipToNext() {
        HostMediaSession.call("onNext");
    }

    @Implementation
    protected void skipToPrevious() {
        HostMediaSession.call("onPrevious");
    }

    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        // mediaId and extras follow the three identity arguments, so the stub method found must
        // take five parameters.
        HostMediaSession.call("onPlayFromMediaId", mediaId, extras);
    }

    @Implementation
    protected void playFromSearch(String query, Bundle extras) {
        HostMediaSession.call("onPlayFromSearch", query, extras);
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        HostMediaSession.call("onCustomAction", action, args);
    }
}

/*
 * Robolectric shadow of the framework MediaController. Each controller built with a context and
 * token is recorded in controllers, starts with HostMediaSession's static metadata and reports
 * HostMediaSession's flags. Its sendCommand goes to HostMediaSession as an onCommand call. The
 * list is copy-on-write, so it can be iterated while controllers are added.
 */
package com.mellelio.marathi.host;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host side: a controller starts with the session's current metadata and its commands reach the
 * session's callback, as on a phone.
 */
@Implements(MediaController.class)
public class HostMediaController extends ShadowMediaController {
    static final List<MediaController> controllers = new CopyOnWriteArrayList<>();

    @RealObject
    private MediaController realController;

    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        controllers.add(realController);
        // Set after the parent constructor, so a controller made after the session has published
        // metadata holds it from the start.
        setMetadata(HostMediaSession.metadata);
    }

    @Implementation
    protected long getFlags() {
        return HostMediaSession.flags;
    }

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        HostMediaSession.call("onCommand", command, args, cb);
    }
}

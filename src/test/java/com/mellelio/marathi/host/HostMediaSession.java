/*
 * Robolectric shadow of MediaSession that keeps the most recently built session, its flags and its
 * metadata in static fields so other classes in the package can reach them. Each constructor run
 * makes the new session current and clears the stored metadata. setMetadata runs the real method,
 * stores the value, then passes it to every controller in HostMediaController.controllers. call
 * prefixes the package name, this process's pid and uid to the given arguments and invokes the
 * method of the current session's callback stub whose name and parameter count match.
 */
package com.mellelio.marathi.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.shadow.api.Shadow.extract;
import static org.robolectric.shadow.api.Shadow.invokeConstructor;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host side (what the phone's media session service does): keeps the app's session so that
 * controllers' commands reach its callback, and hands its metadata on to every controller.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {
    /**
     * Replaced on every construction and never cleared otherwise; callbackStub and call read it
     * directly, so a session must have been built before either is used.
     */
    static MediaSession current;
    static MediaMetadata metadata;
    static long flags;

    @RealObject
    private MediaSession realSession;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        // Runs the real MediaSession constructor on the shadowed instance, so the real object is
        // fully built before it is published as current.
        invokeConstructor(MediaSession.class, realSession, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
        current = realSession;
        metadata = null;
    }

    @Implementation
    protected void setFlags(int value) {
        // @Direct reaches the framework method behind this shadow; calling realSession.setFlags
        // here would route back into this shadow and recurse.
        reflector(SessionReflector.class, realSession).setFlags(value);
        flags = value;
    }

    @Implementation
    protected void setMetadata(MediaMetadata value) {
        // The real session takes the value first, so controllers are told only after the session
        // already holds it.
        reflector(SessionReflector.class, realSession).setMetadata(value);
        metadata = value;
        // Each controller's shadow is notified synchronously, in list order; with no controllers
        // the value is only stored.
        for (MediaController controller : HostMediaController.controllers) {
            ((HostMediaController) extract(controller)).executeOnMetadataChanged(value);
        }
    }

    /** The session's binder callback, called as the system would with this app as the caller. */
    static Object callbackStub() {
        return ReflectionHelpers.getField(current, "mCbStub");
    }

    static void call(String method, Object... args) {
        // Three leading slots for the caller identity, e.g. call("onPlayFromMediaId", id, extras)
        // builds five arguments.
        Object[] full = new Object[args.length + 3];
        full[0] = "com.mellelio.marathi";
        full[1] = Process.myPid();
        full[2] = Process.myUid();
        System.arraycopy(args, 0, full, 3, args.length);
        Object stub = callbackStub();
        // Takes the first public method with this name and the full argument count, e.g. onPlay
        // with three; overloads with another count are passed over.
        for (java.lang.reflect.Method m : stub.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == full.length) {
                try {
                    m.invoke(stub, full);
                    return;
                } catch (ReflectiveOperationException e) {
                    // Reflection failures, including exceptions thrown inside the stub, surface as
                    // an unchecked exception so the caller's test fails.
                    throw new IllegalStateException(e);
                }
            }
        }
        // No method on the stub has that name and argument count.
        throw new IllegalArgumentException(method);
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setFlags(int flags);
    }
}

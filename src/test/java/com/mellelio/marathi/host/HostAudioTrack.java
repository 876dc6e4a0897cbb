package com.mellelio.marathi.host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host side: the audio track plays what it is given at its sample rate on the clock, as a phone's
 * does, rather than all at once; a player fed fast enough then stays ready.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedMillis;
    private long last = -1;

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && last >= 0) {
            playedMillis += now - last;
        }
        last = now;
        long written = super.getPlaybackHeadPosition();
        if (playedMillis * track.getSampleRate() / 1000 > written) {
            playedMillis = written * 1000 / track.getSampleRate();
        }
        return (int) (playedMillis * track.getSampleRate() / 1000);
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedMillis = 0;
    }
}

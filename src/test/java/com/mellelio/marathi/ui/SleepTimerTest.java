/*
 * Tests the sleep timer set from the full-screen player's dialog. Turning the dial and pressing
 * set stores the time in PrefStore under "sleepTime". Reset stores 0 and cancels the timer, and a
 * timer that expires stops playback and finishes both screens. Host.deliverStartedService()
 * follows each button press so the stored value is checked only after that step.
 */
package com.mellelio.marathi.ui;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;

import com.mellelio.marathi.Croller.Croller;
import com.mellelio.marathi.R;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.utils.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    /**
     * Clicks the sleep icon, lets the host idle briefly so the dialog appears, and returns the
     * dialog that was shown last.
     */
    private static Dialog open(ActivityFullscreen full) {
        full.findViewById(R.id.img_sleep).performClick();
        Host.idle(10);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void setStopsPlaybackAndClosesThePlayersAtTheTimeResetCancels() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        Host.play(landing, 0);
        landing.findViewById(R.id.sub_player).performClick();
        ActivityFullscreen full = Host.follow(ActivityFullscreen.class).get();
        PrefStore prefs = PrefStore.with(full);

        // A touch at the dial's left edge, a sixth of its arc, turns it to 21 minutes.
        Dialog dialog = open(full);
        Croller croller = dialog.findViewById(R.id.croller);
        // A touch at x = 0 and half the height lands on the dial's left edge.
        croller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, croller.getHeight() / 2f, 0));
        String[] label = new String[1];
        // A Canvas that only records the last text drawn, which is the dial's label.
        croller.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                label[0] = text;
            }
        });
        assertEquals("21 minutes", label[0]);
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        Host.deliverStartedService();
        assertEquals(21 * 60000, prefs.getIntegerData("sleepTime", 0));
        // After 20 minutes the 21-minute timer has not yet fired.
        Host.idle(20 * 60000);
        assertFalse(full.isFinishing());

        dialog = open(full);
        // The reopened dialog starts from the stored 21 minutes.
        assertEquals(21, ((Croller) dialog.findViewById(R.id.croller)).getProgress());
        dialog.findViewById(R.id.but_reset).performClick();
        Host.deliverStartedService();
        assertEquals(0, prefs.getIntegerData("sleepTime", 0));
        // The reset holds: at 20 + 2 = 22 minutes the old 21-minute timer would have passed, yet
        // neither screen finishes.
        Host.idle(2 * 60000);
        assertFalse(full.isFinishing() || landing.isFinishing());

        open(full).findViewById(R.id.but_setSleepTime).performClick();
        Host.deliverStartedService();
        // One minute after set is pressed again, playback has stopped and both activities are
        // finishing.
        Host.idle(60000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, landing.getMediaControllerCompat().getPlaybackState().getState());
        assertTrue(full.isFinishing() && landing.isFinishing());
    }
}

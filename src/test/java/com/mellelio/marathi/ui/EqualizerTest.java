/*
 * Robolectric test of the equalizer screen, opened from the landing screen's menu while a station
 * plays. It checks the preset list and band labels, then moves a band and each dial by touch.
 * After each change it checks the AudioEffect objects the app holds in static fields and the
 * values kept in ApplicationClass's preferences. It toggles the power switch over all five
 * effects, then starts the app again to check that new effect objects carry the kept values. It
 * also checks that reopening the screen applies those values.
 */
package com.mellelio.marathi.ui;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mellelio.marathi.ApplicationClass;
import com.mellelio.marathi.R;
import com.mellelio.marathi.equalizerCore.BassBoosts;
import com.mellelio.marathi.equalizerCore.Equalizers;
import com.mellelio.marathi.equalizerCore.Loud;
import com.mellelio.marathi.equalizerCore.Reverb;
import com.mellelio.marathi.equalizerCore.Virtualizers;
import com.mellelio.marathi.host.Host;
import com.mellelio.marathi.host.HostEqualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * Each class holds one effect in a static field; the power switch is checked across all five.
     */
    private static final Class<?>[] EFFECTS = {Equalizers.class, BassBoosts.class, Virtualizers.class, Loud.class, Reverb.class};

    /**
     * Boots, launches and plays station 0; the second call near the end of the test repeats this
     * to see what a new start keeps.
     */
    private static ActivityLandingScreen playing() {
        Host.boot();
        ActivityLandingScreen landing = Host.launch().get();
        Host.play(landing, 0);
        return landing;
    }

    /** The effect the app keeps in this class (Robolectric's list of effects stays empty on SDK 35). */
    private static AudioEffect effect(Class<?> owner) {
        // Returns the first declared field whose type is AudioEffect or a subtype, so a class
        // holding two effects yields only one; getStaticField needs the field to be static.
        for (Field field : owner.getDeclaredFields()) {
            if (AudioEffect.class.isAssignableFrom(field.getType())) {
                return ReflectionHelpers.getStaticField(field);
            }
        }
        // Fails the test with the owner's name when no such field exists.
        throw new AssertionError(owner.getSimpleName());
    }

    private static void touch(View view, float x, float y) {
        // Down and up at the same point and time make a tap at (x, y) in view coordinates; no move
        // events are sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void presetsBandsDialsAndSwitchAreAppliedAndKept() {
        ActivityLandingScreen landing = playing();
        shadowOf(landing).clickMenuItem(R.id.menu_equalizer);
        Host.idle(100);

        Spinner presets = landing.findViewById(R.id.presets_spinner);
        // The host's preset names plus one entry for Custom, which sits at position 3.
        assertEquals(HostEqualizer.PRESETS.length + 1, presets.getCount());
        assertEquals("Classical", presets.getItemAtPosition(1));
        assertEquals(landing.getString(R.string.custom), presets.getItemAtPosition(3));
        int[] labels = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5};
        SeekBar[] sliders = new SeekBar[5];
        for (int i = 0; i < 5; i++) {
            TextView label = landing.findViewById(labels[i]);
            // Each band's slider is taken as the first child of its label's parent, so the layout
            // must keep the slider first in that group.
            sliders[i] = (SeekBar) ((ViewGroup) label.getParent()).getChildAt(0);
            assertEquals(new String[] {"60Hz", "230Hz", "910Hz", "3kHz", "14kHz"}[i], label.getText().toString());
        }

        presets.setSelection(1);
        Host.idle(100);
        // Slider progress is the band level shifted by 1500, so preset 1 sets band 2's slider to
        // LEVELS[1][2] + 1500.
        assertEquals(HostEqualizer.LEVELS[1][2] + 1500, sliders[2].getProgress());

        // A touch a quarter of the way down the slider is level 750.
        touch(sliders[2], sliders[2].getWidth() / 2f, sliders[2].getHeight() / 4f);
        Host.idle(100);
        SharedPreferences kept = ApplicationClass.getEqPref();
        // Band 2 is the third slider, the one touched.
        assertEquals(750, ((Equalizer) effect(Equalizers.class)).getBandLevel((short) 2));
        assertEquals(750, kept.getInt("level2", 0));
        // Moving a slider by hand switches the spinner to Custom at position 3.
        assertEquals(3, presets.getSelectedItemPosition());

        // A touch at the dial's right edge is 17 of its 20 steps, strength 850.
        View bass = landing.findViewById(R.id.bassboost);
        touch(bass, bass.getWidth(), bass.getHeight() / 2f);
        assertEquals(850, ((BassBoost) effect(BassBoosts.class)).getRoundedStrength());
        assertEquals(850, kept.getInt("BassBoost", 0));
        // The same step on the other dials: virtualizer 850, gain 85, reverb preset 5.
        for (int dial : new int[]{R.id.virtualizerboost, R.id.loudboost, R.id.reverb}) {
            View view = landing.findViewById(dial);
            touch(view, view.getWidth(), view.getHeight() / 2f);
        }
        // Only the reverb value is read from preferences here; virtualizer and gain are checked on
        // the effects after the new start.
        assertEquals(5, kept.getInt("PresetReverb", 0));

        SwitchCompat power = landing.findViewById(R.id.switch_button);
        // The switch is expected to start off: the first click enables all five effects, the
        // second disables them, and the third leaves them enabled for the new-start checks.
        power.performClick();
        for (Class<?> owner : EFFECTS) {
            assertTrue(effect(owner).getEnabled());
        }
        power.performClick();
        for (Class<?> owner : EFFECTS) {
            assertFalse(effect(owner).getEnabled());
        }
        power.performClick();

        AudioEffect before = effect(Equalizers.class);
        ActivityLandingScreen again = playing();
        // A different Equalizer object after the new start shows that the values below come from
        // storage, not from the old instance.
        assertNotSame(before, effect(Equalizers.class));
        assertEquals(750, ((Equalizer) effect(Equalizers.class)).getBandLevel((short) 2));
        assertEquals(850, ((BassBoost) effect(BassBoosts.class)).getRoundedStrength());
        assertTrue(((Equalizer) effect(Equalizers.class)).getEnabled() && ((BassBoost) effect(BassBoosts.class)).getEnabled());

        // Opened again, the screen applies the kept values, not its dials' steps.
        shadowOf(again).clickMenuItem(R.id.menu_equalizer);
        Host.idle(100);
        assertEquals(850, ((BassBoost) effect(BassBoosts.class)).getRoundedStrength());
        assertEquals(850, ((Virtualizer) effect(Virtualizers.class)).getRoundedStrength());
        // getTargetGain returns a float, cast to compare with the int 85.
        assertEquals(85, (int) ((LoudnessEnhancer) effect(Loud.class)).getTargetGain());
        assertEquals(5, ((PresetReverb) effect(Reverb.class)).getPreset());
    }
}

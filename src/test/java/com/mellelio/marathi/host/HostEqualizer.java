/*
 * Robolectric shadow of Equalizer that answers default parameter queries with fixed values: a
 * ±1500 millibel level range, five band centre frequencies and three named presets. Setting the
 * current preset first writes that preset's five band levels through the parent shadow. It then
 * stores the preset parameter as given, so band levels read afterwards match the preset.
 */
package com.mellelio.marathi.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

/**
 * Host side: a phone's equalizer, with the level range, centre frequencies and presets that
 * Robolectric's leaves at zero; choosing a preset sets its band levels, as on a phone.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {
    public static final String[] PRESETS = {"Normal", "Classical", "Rock"};
    /** Each preset's level of the five bands, in millibels. */
    public static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {500, 300, -100, 300, 500}};
    /**
     * Centre frequencies in milliHertz, as Equalizer reports them: 60000 is 60 Hz.
     */
    private static final int[] FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        // The parameter buffer holds the parameter id as an int at byte 0 and a band or preset
        // index at byte 4, in native order. The duplicate reads it without changing the caller's
        // buffer.
        ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
        switch (p.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            case Equalizer.PARAM_CENTER_FREQ:
                return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(FREQUENCIES[p.getInt(4)])));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESETS.length)));
            case Equalizer.PARAM_GET_PRESET_NAME:
                // Zero-padded or cut to 32 bytes, so the name ends at the first zero byte.
                return Optional.of(ByteBuffer.wrap(Arrays.copyOf(PRESETS[p.getInt(4)].getBytes(), 32)));
            default:
                return super.getDefaultParameter(param);
        }
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            // The value's short is the preset index: 1 picks Classical, with levels {500, 300,
            // -200, 400, 400}.
            short[] levels = LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                super.native_setParameter(8, AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                        AudioEffect.intToByteArray(band)), 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}

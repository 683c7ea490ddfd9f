/*
 * Gives Robolectric's equalizer shadow the presets it lacks. It answers two parameter queries
 * itself and passes every other query on to ShadowEqualizer. The first native-order int of a query
 * selects the parameter. For a preset name, the int that follows it is the preset's index into
 * PRESETS.
 */
package com.quavidex.cgenie;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The host's audio effects: Robolectric's equalizer has bands but no presets; a phone's has these.
 * Registered for all tests in robolectric.properties.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Pop", "Rock"};
    private static final int PARAM_NUM_OF_PRESETS = 7;
    private static final int PARAM_GET_PRESET_NAME = 8;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // duplicate() gives a separate view of the buffer, so setting its byte order leaves the
        // caller's buffer unchanged.
        ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
        if (p.getInt(0) == PARAM_NUM_OF_PRESETS) {
            // The count is returned as a two-byte short, 5 for this array.
            ByteBuffer count = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) PRESETS.length);
            return Optional.of(count);
        }
        if (p.getInt(0) == PARAM_GET_PRESET_NAME) {
            return Optional.of(ByteBuffer.wrap(PRESETS[p.getInt(4)].getBytes(StandardCharsets.ISO_8859_1)));
        }
        return super.getDefaultParameter(parameter);
    }
}

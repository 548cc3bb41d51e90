/*
 * Checks Resampler's 16-bit little-endian PCM conversion on hand-worked byte arrays, and checks
 * LinearInterpolation's output length and its shortcut for equal rates.
 */
package at.lineapp.droid.audio.resampling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ResamplerTest {

    private final Resampler resampler = new Resampler();

    @Test
    public void monoDoublesTheRateByInterpolatingLittleEndianSamples() {
        // samples 0x0100 (256) and 0x0300 (768), low byte first
        byte[] out = resampler.reSample(new byte[]{0x00, 0x01, 0x00, 0x03}, 1, 8000, 16000);
        // 256, 512, 768, 768 (the last position repeats the final sample)
        assertArrayEquals(new byte[]{0x00, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x03}, out);
    }

    @Test
    public void stereoKeepsTheChannelsApart() {
        // frames (left, right): (100, -100), (300, -300)
        byte[] in = {100, 0, (byte) 0x9c, (byte) 0xff, 0x2c, 0x01, (byte) 0xd4, (byte) 0xfe};
        byte[] out = resampler.reSample(in, 2, 8000, 16000);
        // Two input frames at double the rate give four frames of two channels at two bytes each:
        // 4 × 2 × 2 = 16 bytes.
        assertEquals(16, out.length);
        // second frame is the midpoint of each channel: (200, -200)
        assertArrayEquals(new byte[]{(byte) 200, 0, 0x38, (byte) 0xff},
                java.util.Arrays.copyOfRange(out, 4, 8));
    }

    @Test
    public void unsupportedChannelCountGivesNull() {
        // A channel count of 3 makes reSample return null rather than throw.
        assertNull(resampler.reSample(new byte[4], 3, 8000, 16000));
    }

    @Test
    public void interpolationScalesTheLengthAndKeepsTheSameRateUntouched() {
        // 480 samples taken from 44100 to 48000 Hz give 480 × 48000 / 44100 ≈ 522.45, so the
        // result has 522 samples.
        assertEquals(522, LinearInterpolation.interpolate(44100, 48000, new short[480]).length);
        short[] same = {1, 2, 3};
        // assertSame: equal rates return the input array itself, not a copy.
        assertSame(same, LinearInterpolation.interpolate(48000, 48000, same));
    }
}

/*
 * Static resampler that stretches or shrinks an array of 16-bit samples by linear interpolation
 * between neighbouring samples.
 */
package at.lineapp.droid.audio.resampling;

public class LinearInterpolation {

    /**
     * hidden constructor
     * can't be initialized
     */
    private LinearInterpolation() {
    }

    public static short[] interpolate(int oldSampleRate, int newSampleRate, short[] samples) {
        if (oldSampleRate != newSampleRate) {

            // For 480 samples from 44100 to 48000: 480 / 44100 * 48000 ≈ 522.45, rounded to 522;
            // the multiplier is then 522 / 480 = 1.0875.
            int newSize = Math.round(((float) samples.length / oldSampleRate) * newSampleRate);
            float multiplier = (float) newSize / samples.length;

            short[] result = new short[newSize];

            for (int x = 0; x < newSize; x++) {
                // Maps each output index back to a fractional source position; output 10 maps to
                // about 9.195.
                float currentFloatPosition = (float) x / multiplier;
                int nearestLeftSource = (int) currentFloatPosition;
                int nearestRightSource = nearestLeftSource + 1;

                // At the last source sample the right neighbour is clamped to it, so the slope is
                // 0 and the value repeats.
                if (nearestRightSource >= samples.length) {
                    nearestRightSource = samples.length - 1;
                }

                float slope = samples[nearestRightSource] - samples[nearestLeftSource];
                float positionFromLeft = currentFloatPosition - nearestLeftSource;

                result[x] = (short) (slope * positionFromLeft + samples[nearestLeftSource]);
            }

            return result;
        } else {
            // Equal rates return the same array, not a new one.
            return samples;
        }
    }
}

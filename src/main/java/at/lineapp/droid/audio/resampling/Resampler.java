package at.lineapp.droid.audio.resampling;

/**
 * Converts little-endian 16-bit PCM between rates for mono or interleaved stereo.
 */
public class Resampler {

    /**
     * resamples a byte-array of 16bit audio-data using linear interpolation
     *
     * @param data       original audio-data
     * @param channels   number of channels in the audio-data
     * @param sourceRate original sample-rate
     * @param targetRate desired sample-rate
     * @return re-sampled data, null for unsupported channel counts
     */
    public byte[] reSample(byte[] data, int channels, int sourceRate, int targetRate) {
        // Only 1 or 2 channels are handled; anything else returns null.
        if (channels < 1 || channels > 2) {
            return null;
        }

        // convert the byte-data to the correct short-datapoints
        short[] values = new short[data.length / 2];
        // An odd trailing byte is dropped by the integer division. The high byte keeps its sign
        // and the low byte is masked to 0..255, e.g. bytes 0x34, 0x12 become 0x1234.
        for (int x = 0; x < values.length; x++) {
            values[x] = (short) ((data[(x * 2) + 1] << 8) | (data[x * 2] & 0xff));
        }

        // perform mono convert
        if (channels == 1) {
            values = LinearInterpolation.interpolate(sourceRate, targetRate, values);

            byte[] result = new byte[values.length * 2];
            for (int x = 0; x < values.length; x++) {
                result[(x * 2)] = (byte) (values[x] & 0xff);
                result[(x * 2) + 1] = (byte) ((values[x] >> 8) & 0xff);
            }

            return result;
        }

        // perform stereo convert
        short[] left = new short[values.length / 2];
        short[] right = new short[values.length / 2];

        for (int x = 0; x < left.length; x++) {
            left[x] = values[x * 2];
            right[x] = values[x * 2 + 1];
        }

        short[] leftResampled = LinearInterpolation.interpolate(sourceRate, targetRate, left);
        short[] rightResampled = LinearInterpolation.interpolate(sourceRate, targetRate, right);

        // Four bytes per output frame, two per channel.
        byte[] result = new byte[leftResampled.length * 4];
        for (int x = 0; x < leftResampled.length; x++) {
            result[(x * 4)] = (byte) (leftResampled[x] & 0xff);
            result[(x * 4) + 1] = (byte) ((leftResampled[x] >> 8) & 0xff);
            result[(x * 4) + 2] = (byte) (rightResampled[x] & 0xff);
            result[(x * 4) + 3] = (byte) ((rightResampled[x] >> 8) & 0xff);
        }

        return result;
    }
}

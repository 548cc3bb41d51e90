package at.lineapp.droid.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import at.lineapp.droid.audio.resampling.Resampler;
import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;

/**
 * Records 16-bit mono PCM and passes only completely filled buffers to the base class through put.
 */
public class AndroidAudioRecorder extends AudioRecorder {

    private AudioRecord record;
    private boolean resample = false;
    private Resampler resampler;

    /**
     * constructor
     *
     * @param config desired {@link AudioConfig}
     */
    public AndroidAudioRecorder(AudioConfig config) {
        super(config);
    }

    /**
     * checks whether the given audio sample-rate is available on this phone
     *
     * @param sampleRate desired audio-sample-rate
     * @return boolean, true, if available
     */
    private boolean checkAvailableSampleRate(int sampleRate) {
        // getMinBufferSize returns a negative error code for an unsupported rate, hence the > 0
        // test.
        return AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) > 0;
    }

    /**
     * loops through the given sample-rates
     * returns the first available, 44100 if none is
     *
     * @param sampleRates candidate sample-rates
     * @return sample-rate
     */
    private int checkAvailableSampleRate(int[] sampleRates) {
        // Candidates are tried in order. 44100 is returned when none passes, without being checked
        // itself.
        for (int s : sampleRates) {
            if (AudioRecord.getMinBufferSize(s,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return s;
            }
        }
        return 44100;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void initRecord() {
        resampler = new Resampler();

        // Prefers 48000, then 44100, then 24000.
        int desiredRate = checkAvailableSampleRate(new int[]{48000, 44100, 24000});
        // The record of an earlier initRecord is released, so it no longer holds the microphone.
        if (this.record != null)
            this.record.release();
        this.record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                desiredRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, config().bufferSize(desiredRate));
        this.record.startRecording();
    }

    @Override
    public int readCallback(byte[] samples, float[] rawSamples) {
        int bytesRead = this.record.read(samples, 0, samples.length);

        // prevents any byte-buffer underruns
        if (bytesRead == samples.length) {
            byte[] buff = samples;

            // When enabled, the buffer is converted from 44100 to 48000 Hz; if that throws, the
            // original buffer is sent.
            if (this.resample) {
                try {
                    buff = resampler.reSample(samples, config().channels().size(), 44100, 48000);
                } catch (Exception ignored) {
                }
            }

            put(buff.length, buff);
        }

        // Returns 0 whatever the number of bytes read.
        return 0;
    }

    @Override
    public void flush() {
    }
}

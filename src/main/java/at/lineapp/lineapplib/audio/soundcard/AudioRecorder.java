/*
 * Base class for platform microphones. The capture thread calls initRecord once, onReset each time
 * sending resumes, readCallback for each buffer, and flush when sending stops or capture ends; put
 * hands each buffer to the sink that MediaPlayer installs.
 */
package at.lineapp.lineapplib.audio.soundcard;

import at.lineapp.lineapplib.audio.AudioConfig;

import java.util.Arrays;

/**
 * The platform's microphone. The library calls initRecord once, then readCallback over and over
 * on its capture thread while any line sends; the subclass hands every filled buffer to put.
 */
public abstract class AudioRecorder {

	/**
	 * Takes the captured audio.
	 */
	public interface Sink {
		void onAudio(byte[] pcm);
	}

	private final AudioConfig config;
	/**
	 * Volatile because it is set on one thread and read on the capture thread.
	 */
	private volatile Sink sink;

	public AudioRecorder(AudioConfig config) {
		this.config = config;
	}

	protected AudioConfig config() {
		return config;
	}

	public void setSink(Sink sink) {
		this.sink = sink;
	}

	/**
	 * Takes a filled buffer of 16-bit PCM. The data is copied, so the caller may reuse the array.
	 */
	protected void put(int length, byte[] data) {
		Sink s = sink;
		// Only the first length bytes are copied, so a short read reaches the sink at its real
		// size; with no sink set, the buffer is dropped.
		if (s != null)
			s.onAudio(Arrays.copyOf(data, length));
	}

	/**
	 * Capture (re)starts.
	 */
	public abstract void onReset();

	/**
	 * Opens and starts the microphone; may throw when the device can't.
	 */
	public abstract void initRecord();

	/**
	 * Reads one buffer (blocking) and passes it to put.
	 */
	public abstract int readCallback(byte[] samples, float[] rawSamples);

	/**
	 * Capture pauses.
	 */
	public abstract void flush();
}

/*
 * An abstract speaker for one peer, driven by AudioLine: it is made by reflection, gets its gain
 * when created and on each volume change, and is then fed queued buffers from the line's playback
 * thread.
 */
package at.lineapp.lineapplib.audio.soundcard;

import at.lineapp.lineapplib.audio.AudioConfig;

/**
 * The platform's speaker for one peer. Subclasses need a public (AudioConfig) constructor: the
 * library makes one player per peer through it.
 */
public abstract class AudioPlayer {

	/**
	 * Subclasses set up their output from the config.
	 */
	public AudioPlayer(AudioConfig config) {
	}

	/**
	 * The gain to play at, 1 being unchanged.
	 */
	public abstract void onVolumeChanged(float level);

	/**
	 * Plays 16-bit PCM; may block until the device takes it.
	 */
	public abstract void play(byte[] audio);

	public abstract void flush();
}

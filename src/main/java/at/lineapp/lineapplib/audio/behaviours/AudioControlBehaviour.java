/*
 * Lets the app veto outgoing audio; returning false drops only that buffer.
 */
package at.lineapp.lineapplib.audio.behaviours;

/**
 * The app's say in outgoing audio, asked for every captured buffer.
 */
public abstract class AudioControlBehaviour {

	public abstract boolean enableSendingAudio();
}

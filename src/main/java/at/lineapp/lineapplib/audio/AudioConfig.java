/*
 * Fixes the audio format that the recorder and the players share, and derives buffer sizes from
 * it: the sample rate, times 2 bytes per 16-bit sample, times the channel count, over a fixed
 * duration.
 */
package at.lineapp.lineapplib.audio;

/**
 * The audio both sides record and play: 16-bit PCM at the quality's rate.
 */
public class AudioConfig {

	public enum Mode {
		VOIP
	}

	public enum Quality {
		HIGH(48000);

		private final int sampleRate;

		Quality(int sampleRate) {
			this.sampleRate = sampleRate;
		}

		public int sampleRate() {
			return sampleRate;
		}
	}

	public enum Channel {
		MONO(1);

		private final int size;

		Channel(int size) {
			this.size = size;
		}

		public int size() {
			return size;
		}
	}

	/**
	 * The default audio library: plain PCM, the only one this library has.
	 */
	protected static String libName = "pcm";

	private final Quality quality;
	private final Channel channel;

	/**
	 * Mode and lib describe the setup; this library knows only VOIP over plain PCM, so it keeps
	 * neither.
	 */
	public AudioConfig(Mode mode, Quality quality, Channel channel, String lib) {
		this.quality = quality;
		this.channel = channel;
	}

	public Quality quality() {
		return quality;
	}

	public Channel channels() {
		return channel;
	}

	/**
	 * Bytes of a player's buffer.
	 */
	public int bufferSize() {
		return bufferSize(quality.sampleRate());
	}

	/**
	 * Bytes of a sound-card buffer at this rate: 200 ms, several times the minimum phones ask for.
	 */
	public int bufferSize(int sampleRate) {
		// The steps are integer: at HIGH and MONO, 48000 / 5 = 9600 samples, times 2 bytes, times
		// 1 channel = 19200 bytes.
		return sampleRate / 5 * 2 * channel.size();
	}

	/**
	 * Bytes of one captured buffer, the unit that goes out to peers: 40 ms.
	 */
	int frameSize() {
		// At HIGH and MONO, 48000 / 25 = 1920 samples, or 3840 bytes; MediaPlayer sizes its
		// capture buffer with this.
		return quality.sampleRate() / 25 * 2 * channel.size();
	}
}

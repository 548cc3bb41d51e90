/*
 * Plays 16-bit mono PCM through an Android AudioTrack in streaming mode, scaling each buffer in
 * place by the level last set through onVolumeChanged before writing it.
 */
package at.lineapp.droid.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;

public class AndroidAudioPlayer extends AudioPlayer {
	private AudioTrack track;
	private float level;

	/**
	 * Constructor
	 *
	 * @param config decoded {@link AudioConfig}
	 */
	public AndroidAudioPlayer(AudioConfig config) {
		super(config);
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC,
				config.quality().sampleRate(), AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, config.bufferSize(), AudioTrack.MODE_STREAM);
		// Playback starts here, so each buffer written by play is heard as it is streamed.
		this.track.play();
	}

	private static boolean amplifyVolume(byte[] pcm, float level) {
		boolean clipping = false;
		// Steps two bytes per sample; an odd-length buffer would read past its end at pcm[x + 1].
		for (int x = 0; x < pcm.length; x += 2) {
			// Little-endian decode: low byte at x, high at x + 1; bytes 0x34, 0x12 give 0x1234.
			short res = (short) ((pcm[x + 1] & 0xff) << 8 | (pcm[x] & 0xff));
			float tmp = res * level;
			// Clamps instead of wrapping; level 2.0 on 20000 gives 40000, which becomes 32767.
			if (tmp > Short.MAX_VALUE) {
				tmp = Short.MAX_VALUE;
				clipping = true;
			}
			else if (tmp < Short.MIN_VALUE) {
				tmp = Short.MIN_VALUE;
				clipping = true;
			}
			res = (short) tmp;

			pcm[x] = (byte)res;
			pcm[x + 1] = (byte)(res >> 8);
		}
		return clipping;
	}

	@Override
	public void onVolumeChanged(float level) {
		this.level = level;
	}

	@Override
	public void play(byte[] audio) {
		amplifyVolume(audio, level);
		this.track.write(audio, 0, audio.length);
	}

	@Override
	public void flush() {
	}
}

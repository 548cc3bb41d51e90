/*
 * play, close and the volume setters may be called from different threads, so creating the player
 * and its thread, closing and changing the level all share this object's lock, while the queue
 * hands buffers to the playback thread.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The audio of one peer: its volume and its player. The player is made when the first audio comes
 * and plays at volume × group volume on a thread of its own.
 */
public class AudioLine {

	private final MediaPlayer media;
	/**
	 * Holds 50 buffers, about two seconds at 40 ms frames; once it is full, offer drops new audio
	 * instead of blocking the caller.
	 */
	private final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(50);
	private volatile float volume = 1f;
	private volatile float groupVolume = 1f;
	private AudioPlayer player;
	private Thread playback;
	private boolean closed;

	public AudioLine(MediaPlayer media) {
		this.media = media;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * @param volume 1 plays the peer as it comes, 2 twice as loud
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		level();
	}

	/**
	 * The volume of the group the peer is in; multiplies the volume.
	 */
	public void setGroupVolume(float groupVolume) {
		this.groupVolume = groupVolume;
		level();
	}

	private synchronized void level() {
		if (player != null)
			player.onVolumeChanged(volume * groupVolume);
	}

	/**
	 * Queues the peer's PCM for playing; drops it when the player lags far behind.
	 */
	public void play(byte[] pcm) {
		if (started())
			queue.offer(pcm);
	}

	/**
	 * Ends playing for good.
	 */
	public synchronized void close() {
		closed = true;
		if (playback != null)
			playback.interrupt();
	}

	private synchronized boolean started() {
		if (playback == null && !closed) {
			player = media.createPlayer();
			// A device that can't make a player closes the line for good, so later calls to play
			// drop their audio without retrying.
			closed = player == null;
			if (player != null) {
				// Applies any volume set before the player existed; level takes the same lock
				// again, which Java allows.
				level();
				final AudioPlayer p = player;
				playback = new Thread(new Runnable() {
					public void run() {
						try {
							while (true)
								p.play(queue.take());
						} catch (InterruptedException e) {
							// closed
						}
					}
				}, "lineapp-playback");
				playback.setDaemon(true);
				playback.start();
			}
		}
		return !closed;
	}
}

/*
 * Runs one capture thread that loops while an Output is set. While nothing sends, the thread waits
 * on the wake object; otherwise it reads frames from the recorder, whose sink forwards each frame
 * to the output. stop clears the output and wakes the thread, so the loop ends, and createPlayer
 * builds the per-peer players by reflection.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.events.DeviceNotSupportedEvent;

/**
 * The phone's audio: records on its own thread while any line sends and passes the captured PCM
 * on, unless the microphone is off or the behaviour holds it back; makes a player for each peer.
 * It is also the audio manager the ConnectionManager hands out.
 */
public class MediaPlayer {

	/**
	 * Where captured audio goes.
	 */
	public interface Output {
		/**
		 * Whether any line wants this phone's audio now.
		 */
		boolean isSending();

		void send(byte[] pcm);
	}

	private final AudioConfig config;
	private final AudioRecorder recorder;
	private final AudioControlBehaviour behaviour;
	private final Class<? extends AudioPlayer> playerClass;
	private final Object wake = new Object();
	private volatile boolean microphoneOn = true;
	private volatile Output output;
	private Thread capture;

	/**
	 * @param playerClass made through its public (AudioConfig) constructor, once per peer
	 */
	public MediaPlayer(AudioConfig config, AudioRecorder recorder, AudioControlBehaviour behaviour,
			Class<? extends AudioPlayer> playerClass) {
		this.config = config;
		this.recorder = recorder;
		this.behaviour = behaviour;
		this.playerClass = playerClass;
		recorder.setSink(new AudioRecorder.Sink() {
			public void onAudio(byte[] pcm) {
				Output out = output;
				// These checks run for every buffer, so muting or the behaviour takes effect from
				// the next frame; buffers that arrive after stop find no output and are dropped.
				if (out != null && microphoneOn && MediaPlayer.this.behaviour.enableSendingAudio())
					out.send(pcm);
			}
		});
	}

	public void toggleMicrophone(boolean on) {
		microphoneOn = on;
	}

	public boolean isMicrophoneOn() {
		return microphoneOn;
	}

	/**
	 * Starts the capture thread, which records whenever the output is sending.
	 */
	public synchronized void start(Output out) {
		output = out;
		capture = new Thread(new Runnable() {
			public void run() {
				capture();
			}
		}, "lineapp-capture");
		capture.setDaemon(true);
		capture.start();
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			t = capture;
			capture = null;
			output = null;
		}
		if (t != null) {
			wake();
			try {
				// Waits at most two seconds, since a recorder read blocks until its buffer is
				// filled.
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * A line's talk state changed: the capture thread looks again whether to record.
	 */
	public void wake() {
		synchronized (wake) {
			wake.notifyAll();
		}
	}

	/**
	 * A new player at level 0, or null (after a DeviceNotSupportedEvent) when the device can't play.
	 */
	public AudioPlayer createPlayer() {
		try {
			// Any failure, such as a missing constructor or one that throws, ends in null plus the
			// event.
			return playerClass.getConstructor(AudioConfig.class).newInstance(config);
		} catch (Exception e) {
			ServiceBus.instance().post(new DeviceNotSupportedEvent());
			return null;
		}
	}

	private void capture() {
		byte[] samples = new byte[config.frameSize()];
		// One float per 16-bit sample: at HIGH and MONO, 3840 bytes give 1920 floats.
		float[] raw = new float[samples.length / 2];
		boolean ready = false;
		boolean recording = false;
		try {
			Output out;
			while ((out = output) != null) {
				synchronized (wake) {
					// The check runs while holding the wake monitor, which wake also takes, so a
					// notify can't slip in between the check and the wait; the 500 ms timeout
					// still checks again on its own.
					if (!out.isSending()) {
						// Flushes only on the change from recording to idle, not on every idle
						// round.
						if (recording)
							recorder.flush();
						recording = false;
						wake.wait(500);
						continue;
					}
				}
				if (!ready) {
					// The microphone is opened once per capture thread; onReset follows each time
					// sending resumes.
					recorder.initRecord();
					ready = true;
				}
				if (!recording) {
					recorder.onReset();
					recording = true;
				}
				recorder.readCallback(samples, raw);
			}
			if (recording)
				recorder.flush();
		} catch (InterruptedException e) {
			// stopped
		} catch (RuntimeException e) {
			// A recorder that fails at init or while reading ends the capture thread, and nothing
			// is recorded again until start is called again.
			ServiceBus.instance().post(new DeviceNotSupportedEvent());
		}
	}
}

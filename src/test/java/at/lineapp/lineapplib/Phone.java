/*
 * Builds a real ConnectionManager per phone. This class serves as the manager's client storage and
 * Wi-Fi manager, and a fake microphone and speaker class are handed to a MediaPlayer. Every phone
 * made goes into PHONES, so stopAll can stop them and reset the speakers' shared state between
 * tests. Tests get clients through peer, drive them with talk and pair, and observe results
 * through heard and rows. await is the polling loop all of these use, since the managers work on
 * their own threads. All phones share one multicast group and one port, picked when the class
 * loads.
 */
package at.lineapp.lineapplib;

import static org.junit.Assert.fail;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.storage.IClientDAO;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.discovery.IWifiManager;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.health.DefaultNetworkHealthBehaviour;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper, not a test: one phone is a ConnectionManager on loopback (lineapp.multicast.interface)
 * with in-memory storage, Wi-Fi lock, microphone and speakers. Its microphone records a "tone": every
 * buffer is filled with one byte value, so a speaker tells which phone and which moment it came from.
 */
class Phone implements IClientDAO, IWifiManager, IWifiManager.IMulticastLock {

	static final int INTERVAL = 200;
	/**
	 * Found once by binding a UDP socket to port 0 and closing it. The port is free at class load
	 * but not held afterwards.
	 */
	static final int PORT = freePort();
	static final AudioConfig AUDIO = new AudioConfig(AudioConfig.Mode.VOIP, AudioConfig.Quality.HIGH,
			AudioConfig.Channel.MONO, "pcm");
	private static final List<Phone> PHONES = new CopyOnWriteArrayList<Phone>();

	final UUID id;
	/**
	 * Storage by peer UUID. A later Phone built on the same map sees what this one saved, which
	 * simulates a restart.
	 */
	final Map<UUID, RessurectionClient> rows;
	final Mic mic = new Mic();
	/**
	 * enableSendingAudio always returns true.
	 */
	final MediaPlayer media = new MediaPlayer(AUDIO, mic, new AudioControlBehaviour() {
		public boolean enableSendingAudio() {
			return true;
		}
	}, Speaker.class);
	final ConnectionManager manager;
	/**
	 * These three flags are volatile because the manager's threads read or set them while tests
	 * read or set them from the test thread.
	 */
	volatile boolean autoAccept;
	volatile boolean autoPermanent;
	volatile boolean lockHeld;

	Phone(String name) {
		// A fresh random id and empty storage.
		this(name, UUID.randomUUID(), new ConcurrentHashMap<UUID, RessurectionClient>());
	}

	/**
	 * A phone with this id and storage, e.g. those of a phone that stopped.
	 */
	Phone(String name, UUID id, Map<UUID, RessurectionClient> rows) {
		this.id = id;
		this.rows = rows;
		manager = new ConnectionManager.Builder()
				.personalInfo(new PersonalInfo(name, name + "'s role", id, name.getBytes(), 0, "", "test", "test"))
				.discoveryConfig(new DiscoveryConfig(this, "239.192.1.1", PORT, id, DiscoveryMode.P2P, INTERVAL))
				.audioConfig(AUDIO).mediaPlayer(media).connectionBehaviour(new ConnectionBehaviour() {
					public boolean autoAcceptConnections() {
						return autoAccept;
					}

					public boolean autoAcceptPermanent() {
						return autoPermanent;
					}
				}).networkHealthBehaviour(new DefaultNetworkHealthBehaviour()).clientDao(this).version("1.0.0").build();
		// Added before start, so stopAll also reaches a phone whose start throws.
		PHONES.add(this);
		manager.start();
	}

	/**
	 * This phone's client of the other phone, once it knows it.
	 */
	Client peer(Phone other) {
		// Waits until discovery has produced the client and returns it, or fails after 10 s.
		return await(() -> manager.getClientManager().getClient(other.id));
	}

	/**
	 * Sets a talk state and the tone recorded from then on, in one step for the microphone.
	 */
	void talk(Client c, ClientState state, int tone) {
		// Holding the mic's lock means readCallback fills no buffer between the state change and
		// the tone change.
		synchronized (mic) {
			if (state != null)
				c.setLocaleState(state);
			mic.tone = tone;
		}
	}

	/**
	 * Pairs two phones: a asks, b accepts.
	 */
	static void pair(Phone a, Phone b) {
		// Both peer calls come first, so each side knows the other before the request is sent.
		Client bob = a.peer(b);
		Client ann = b.peer(a);
		bob.accept();
		await(() -> ann.getState() == ConnectionState.REMOTE_REQUESTING);
		ann.accept();
		await(() -> bob.getState() == ConnectionState.PAIRED);
	}

	static void stopAll() {
		for (Phone p : PHONES)
			p.manager.stop();
		// Clearing the speakers and the broken flag lets the next test start from zero counts and
		// working speakers.
		PHONES.clear();
		Speaker.MADE.clear();
		Speaker.broken = false;
	}

	/**
	 * Polls until the value is neither null nor false; fails after 10 s.
	 */
	static <T> T await(Callable<T> value) {
		// The callable is tried at once and then every 10 ms. If it throws, the wait ends at once
		// with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				T v = value.call();
				// Any non-null value other than Boolean.FALSE counts, so boolean conditions and
				// lookups share this loop.
				if (v != null && !Boolean.FALSE.equals(v))
					return v;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
		return null;
	}

	/**
	 * How many buffers of this tone the speakers played.
	 */
	static int heard(int tone) {
		int n = 0;
		for (Speaker s : Speaker.MADE)
			n += s.counts.containsKey(tone) ? s.counts.get(tone).get() : 0;
		return n;
	}

	private static int freePort() {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// storage, as the app's ClientDAO keeps it: state by name, metadata, volume

	public void open() {
	}

	public void close() {
	}

	/**
	 * Copies the network state by its enum name, together with its metadata, the volume and the
	 * timestamp. A repeated save replaces the row for that UUID.
	 */
	public RessurectionClient saveClient(Client c, Calendar lastUpdate) {
		RessurectionClient r = new RessurectionClient();
		r.setUuid(c.getUUID());
		NetworkState ns = new NetworkState(NetworkState.State.valueOf(c.getNetworkState().getState().toString()));
		ns.setMetadata(c.getNetworkState().getMessage().getMetaData());
		r.setNetworkState(ns);
		r.setTimeStamp(lastUpdate);
		r.setVolume(c.getAudioLine().getVolume());
		rows.put(c.getUUID(), r);
		return r;
	}

	public void deleteClient(UUID uuid) {
		rows.remove(uuid);
	}

	public List<RessurectionClient> getAllClients() {
		// Returns a copy, so callers can iterate while rows changes.
		return new ArrayList<RessurectionClient>(rows.values());
	}

	public RessurectionClient getClient(UUID uuid) {
		return rows.get(uuid);
	}

	// Wi-Fi

	public IMulticastLock createMulticastLock(String lockName) {
		// The phone is its own lock, so acquire and release set the lockHeld flag that tests read.
		return this;
	}

	public InetAddress getDefaultInterface() {
		return null;
	}

	public void acquire() {
		lockHeld = true;
	}

	public void release() {
		lockHeld = false;
	}

	static class Mic extends AudioRecorder {
		volatile int tone;
		final AtomicInteger buffers = new AtomicInteger();

		Mic() {
			super(AUDIO);
		}

		public void onReset() {
		}

		public void initRecord() {
		}

		/**
		 * Fills the whole buffer with the tone, passes it to put and counts it, all under the lock
		 * that talk holds. Sleeping 20 ms paces the loop.
		 */
		public int readCallback(byte[] samples, float[] rawSamples) {
			synchronized (this) {
				// (byte) keeps only the low 8 bits, and play reads the byte back with sign
				// extension. Tones from 0 to 127 therefore come back unchanged; the tests use 1 to
				// 9.
				Arrays.fill(samples, (byte) tone);
				put(samples.length, samples);
				buffers.incrementAndGet();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that sleep cleared, so whatever stops the recording
				// thread can still see it.
				Thread.currentThread().interrupt();
			}
			return 0;
		}

		public void flush() {
		}
	}

	public static class Speaker extends AudioPlayer {
		static final List<Speaker> MADE = new CopyOnWriteArrayList<Speaker>();
		static volatile boolean broken;
		final Map<Integer, AtomicInteger> counts = new ConcurrentHashMap<Integer, AtomicInteger>();
		volatile float level = -1;

		public Speaker(AudioConfig config) {
			super(config);
			// Throws before joining MADE, so a speaker that fails is never counted.
			if (broken)
				throw new IllegalStateException("no speaker");
			MADE.add(this);
		}

		public void onVolumeChanged(float level) {
			this.level = level;
		}

		public void play(byte[] audio) {
			// The first byte gives the tone, because Mic fills every buffer with one value.
			AtomicInteger n = counts.get((int) audio[0]);
			if (n == null)
				counts.put((int) audio[0], n = new AtomicInteger());
			n.incrementAndGet();
		}

		public void flush() {
		}
	}
}

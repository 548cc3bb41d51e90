/*
 * Keeps a map of where each peer was last heard and a set of peers whose card has arrived, fed by
 * discovery announcements and by every control message received. Two daemon threads read the TCP
 * server socket and the UDP audio socket, while one scheduled worker both runs the health check
 * and sends every outgoing control message, so callers never block on a connect and messages leave
 * in the order they were queued. Client objects call back through Client.Link to send their
 * pairing and talk state and to persist themselves, and the media player polls isSending() and
 * hands its recorded buffers to send(byte[]). openStorage() must run before open(), and close()
 * undoes both.
 */
package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.audio.AudioLine;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.storage.IClientDAO;
import at.lineapp.lineapplib.discovery.Discovery;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A running ConnectionManager's side of the network: it learns of peers from discovery, talks to
 * them, keeps their health and storage, and carries the audio.
 *
 * Control messages go over TCP, one connection each, sent in order from one worker thread:
 * sender UUID (two longs), sender TCP port, sender UDP port, type, then by type
 * "info" (reply wanted, name, role, capabilities, avatar length and bytes),
 * "pairing" (the sender's ConnectionState) or "talk" (the sender's ClientState, listen-only).
 * A phone that hears a peer it has no card of sends its own "info" with a reply wanted.
 * Audio goes over UDP: sender UUID, then 16-bit PCM.
 */
class Network implements Client.Link, Discovery.Listener, MediaPlayer.Output {

	/**
	 * These type names go on the wire through writeUTF and are compared with equals on the other
	 * side, so changing one breaks talking to other phones.
	 */
	private static final String INFO = "info";
	private static final String PAIRING = "pairing";
	private static final String TALK = "talk";
	/**
	 * The bytes of the sender UUID, written as two longs, at the start of every audio datagram.
	 */
	private static final int HEADER = 16;

	/**
	 * An immutable record of one hearing; heard is stamped with the monotonic nanoTime at
	 * construction, so every new hearing replaces the record instead of updating it, and
	 * wall-clock changes do not affect silence.
	 */
	private static final class Endpoint {
		final InetAddress host;
		final int tcpPort;
		final int udpPort;
		final long heard = System.nanoTime();

		Endpoint(InetAddress host, int tcpPort, int udpPort) {
			this.host = host;
			this.tcpPort = tcpPort;
			this.udpPort = udpPort;
		}
	}

	private final PersonalInfo me;
	private final ClientManager clients;
	private final ConnectionBehaviour behaviour;
	private final NetworkHealthBehaviour health;
	private final IClientDAO dao;
	private final MediaPlayer media;
	private final int interval;
	/**
	 * A concurrent map, because peers are heard and looked up from several threads: the control
	 * thread, the discovery callback, the worker and the audio sender.
	 */
	private final Map<UUID, Endpoint> endpoints = new ConcurrentHashMap<UUID, Endpoint>();
	/**
	 * UUIDs whose info message has arrived. Until a peer is in here, each of its announcements
	 * makes this phone send its own info again.
	 */
	private final Set<UUID> introduced = Collections.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());
	/**
	 * Only open() and close() touch this list, and both run under ConnectionManager's lock.
	 */
	private final List<Thread> threads = new ArrayList<Thread>();
	/**
	 * Guarded by the dao lock and true only between openStorage() and close(), so store() never
	 * touches a closed DAO.
	 */
	private boolean stored;
	/**
	 * The sockets and the worker are set in open() and read by other threads, hence volatile.
	 */
	private volatile ServerSocket server;
	private volatile DatagramSocket audio;
	private volatile ScheduledExecutorService worker;

	Network(PersonalInfo me, ClientManager clients, ConnectionBehaviour behaviour, NetworkHealthBehaviour health,
			IClientDAO dao, MediaPlayer media, int interval) {
		this.me = me;
		this.clients = clients;
		this.behaviour = behaviour;
		this.health = health;
		this.dao = dao;
		this.media = media;
		this.interval = interval;
	}

	/**
	 * Opens storage and brings back the paired peers, disabled until heard.
	 */
	void openStorage() {
		List<Client> restored = new ArrayList<Client>();
		synchronized (dao) {
			dao.open();
			stored = true;
			for (RessurectionClient r : dao.getAllClients()) {
				// Only paired peers are brought back; stored peers in any other state are skipped.
				if (r.getNetworkState().getState() != NetworkState.State.PAIRED)
					continue;
				Client c = new Client(r.getUuid(), this, new AudioLine(media));
				c.restore(r.getNetworkState());
				c.getAudioLine().setVolume(r.getVolume());
				restored.add(c);
			}
		}
		// The add runs after the dao lock is released, so LinesAddedEvent subscribers never run
		// while holding it, and they get one event for all restored peers.
		clients.add(restored);
	}

	/**
	 * Opens the control and audio sockets on free ports and starts their threads and the health
	 * check.
	 */
	void open() throws IOException {
		// Port 0 lets the system pick free ports; tcpPort() and udpPort() report them for
		// discovery to announce.
		server = new ServerSocket(0);
		audio = new DatagramSocket(0);
		worker = Executors.newSingleThreadScheduledExecutor();
		// With a fixed delay the next check starts one interval after the previous one ends, and
		// since the check shares the worker thread with sends, a check and a send never run at
		// once.
		worker.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				checkHealth();
			}
		}, interval, interval, TimeUnit.MILLISECONDS);
		// The receiving threads are started only after both sockets exist, because their loops
		// read those fields immediately.
		spawn("lineapp-control", new Runnable() {
			public void run() {
				receiveControl();
			}
		});
		spawn("lineapp-audio", new Runnable() {
			public void run() {
				receiveAudio();
			}
		});
	}

	int tcpPort() {
		return server.getLocalPort();
	}

	int udpPort() {
		return audio.getLocalPort();
	}

	/**
	 * Ends all threads, sending what is queued first, and closes storage.
	 */
	void close() {
		// The worker shuts down first: messages already queued still go out, for up to 3 seconds,
		// and send() then finds every new task rejected.
		if (worker != null) {
			worker.shutdown();
			try {
				worker.awaitTermination(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Closing the sockets makes the blocked accept and receive calls throw, which is how both
		// receiving loops end.
		closeQuietly(server);
		if (audio != null)
			audio.close();
		// Each thread gets up to a second to finish; one that is still running is left behind, as
		// it is a daemon.
		for (Thread t : threads) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (Client c : clients.clients())
			c.getAudioLine().close();
		// Clearing stored under the lock makes any later store() from a Client a no-op.
		synchronized (dao) {
			if (stored)
				dao.close();
			stored = false;
		}
	}

	@Override
	public void onAnnounce(UUID uuid, InetAddress host, int tcpPort, int udpPort) {
		heard(uuid, host, tcpPort, udpPort);
		// Our info, asking for a reply, goes out with every announcement until the peer's own info
		// arrives, so a lost first exchange is retried at the next announcement.
		if (!introduced.contains(uuid))
			sendInfo(uuid, true);
	}

	@Override
	public void sendPairing(Client to, ConnectionState mine) {
		// States travel by their enum name and are read back with valueOf, so renaming a constant
		// breaks the wire format between phones.
		send(to.getUUID(), PAIRING, mine.name());
	}

	@Override
	public void sendTalk(Client to, ClientState mine, boolean listenOnly) {
		send(to.getUUID(), TALK, mine.name(), listenOnly);
	}

	@Override
	public void store(Client client) {
		synchronized (dao) {
			if (!stored)
				return;
			// A paired peer is saved with the current time; any other state deletes the record, so
			// only paired peers come back in openStorage().
			if (client.getState() == ConnectionState.PAIRED)
				dao.saveClient(client, Calendar.getInstance());
			else
				dao.deleteClient(client.getUUID());
		}
	}

	@Override
	public ConnectionBehaviour behaviour() {
		return behaviour;
	}

	@Override
	public void talkChanged(Client client) {
		// Wakes the media player so that it polls isSending() again after a talk state change.
		media.wake();
	}

	/**
	 * This phone sends to a paired, active peer while its own side is in PTT, or on a permanent
	 * line both sides established unless this side only listens.
	 */
	private static boolean sendsTo(Client c) {
		ClientState local = c.getLocaleState();
		// Because && binds tighter than ||, PTT on this side is enough on its own, while the
		// permanent case needs both sides PERMANENT_ESTABLISHED and this side not listen-only; for
		// example, local PERMANENT_ESTABLISHED with remote PTT sends nothing.
		return c.isPairedAndActive() && (local == ClientState.PTT || local == ClientState.PERMANENT_ESTABLISHED
				&& c.getRemoteState() == ClientState.PERMANENT_ESTABLISHED && !c.isLocalListenOnly());
	}

	@Override
	public boolean isSending() {
		// True as soon as any peer qualifies, so one PTT peer among several keeps the microphone
		// path running.
		for (Client c : clients.clients())
			if (sendsTo(c))
				return true;
		return false;
	}

	@Override
	public void send(byte[] pcm) {
		// The socket is read once into a local, so every peer in this pass goes through the same
		// socket.
		DatagramSocket socket = audio;
		// The datagram is built once for all peers: the 16-byte UUID header, then the PCM; for
		// example, 640 bytes of PCM give a 656-byte packet.
		byte[] packet = ByteBuffer.allocate(HEADER + pcm.length).putLong(me.getUUID().getMostSignificantBits())
				.putLong(me.getUUID().getLeastSignificantBits()).put(pcm).array();
		for (Client c : clients.clients()) {
			Endpoint e = endpoints.get(c.getUUID());
			// Peers with no known address are skipped, and so are peers that sendsTo() rejects.
			if (e == null || !sendsTo(c))
				continue;
			try {
				socket.send(new DatagramPacket(packet, packet.length, e.host, e.udpPort));
			} catch (IOException lost) {
				// audio is live: a lost buffer stays lost
			}
		}
	}

	private void heard(UUID uuid, InetAddress host, int tcpPort, int udpPort) {
		// A new Endpoint resets the peer's silence to zero and takes over any changed host or
		// ports.
		endpoints.put(uuid, new Endpoint(host, tcpPort, udpPort));
		Client c = clients.getClient(uuid);
		// Only peers introduced in this run are re-enabled here; a restored peer is re-enabled
		// once its info arrives, in onInfo().
		if (c != null && introduced.contains(uuid))
			c.setDisabled(false);
	}

	/**
	 * Disables the paired peers not heard for too long and forgets the others.
	 */
	private void checkHealth() {
		long now = System.nanoTime();
		// The loop runs over a copy because it can remove peers from the manager while iterating.
		for (Client c : clients.getAllClients()) {
			Endpoint e = endpoints.get(c.getUUID());
			// A peer never heard counts as silent for Long.MAX_VALUE; otherwise nanoseconds become
			// milliseconds, for example 7,000,000,000 ns gives 7000 ms, which the default rule
			// counts as lost when the interval is 1000 ms.
			long silent = e == null ? Long.MAX_VALUE : (now - e.heard) / 1000000;
			if (!health.isLost(silent, interval))
				continue;
			try {
				// A paired peer is only disabled, so it can come back. Any other peer is forgotten
				// entirely, including its endpoint and its introduction, so a return starts over
				// with a fresh exchange of info.
				if (c.getState() == ConnectionState.PAIRED) {
					c.setDisabled(true);
				} else {
					endpoints.remove(c.getUUID());
					introduced.remove(c.getUUID());
					clients.remove(c);
					c.getAudioLine().close();
				}
			} catch (RuntimeException subscriberFault) {
				// the check goes on for the others
			}
		}
	}

	private void sendInfo(UUID to, boolean reply) {
		// A missing avatar is sent with length 0, and the receiver turns a length of 0 back into
		// null.
		byte[] avatar = me.getAvatar() == null ? new byte[0] : me.getAvatar();
		send(to, INFO, reply, me.getName(), me.getRole(), me.getCapabilities(), avatar);
	}

	private void onInfo(UUID uuid, DataInputStream in) throws IOException {
		// The fields are read in exactly the order sendInfo() writes them; a mismatch shifts every
		// later read.
		boolean reply = in.readBoolean();
		String name = in.readUTF();
		String role = in.readUTF();
		int capabilities = in.readInt();
		// The avatar comes as an int length followed by that many bytes; readFully throws if the
		// stream ends early, which aborts this message.
		byte[] avatar = new byte[in.readInt()];
		in.readFully(avatar);

		Client c = clients.getClient(uuid);
		boolean known = c != null;
		// A new peer gets its Client here, but it is added to the manager only at the end, after
		// its info is set.
		if (!known)
			c = new Client(uuid, this, new AudioLine(media));
		c.setInfo(name, role, avatar.length == 0 ? null : avatar, capabilities);
		introduced.add(uuid);
		// the reply goes out first: a subscriber may answer the new line with a request at once
		if (reply)
			sendInfo(uuid, false);
		// A known peer, for example one restored from storage, is re-enabled; a new one is added,
		// which posts LinesAddedEvent.
		if (known)
			c.setDisabled(false);
		else
			clients.add(Collections.singletonList(c));
	}

	private void onMessage(InetAddress host, DataInputStream in) throws IOException {
		// The whole header is read before the sender check, so the stream is positioned at the
		// body for every type.
		UUID uuid = new UUID(in.readLong(), in.readLong());
		int tcpPort = in.readInt();
		int udpPort = in.readInt();
		String type = in.readUTF();
		// Messages carrying this phone's own UUID are dropped.
		if (uuid.equals(me.getUUID()))
			return;
		// Every message counts as hearing the peer, and refreshes its address and ports even
		// before any announcement arrives.
		heard(uuid, host, tcpPort, udpPort);
		if (INFO.equals(type)) {
			onInfo(uuid, in);
			return;
		}
		Client c = clients.getClient(uuid);
		// Pairing and talk messages from peers that have not sent their info yet are ignored.
		if (c == null)
			return;
		if (PAIRING.equals(type))
			c.onPeerPairing(ConnectionState.valueOf(in.readUTF()));
		else if (TALK.equals(type))
			c.onPeerTalk(ClientState.valueOf(in.readUTF()), in.readBoolean());
	}

	/**
	 * Queues a control message to a peer; fields are Strings, Booleans, Integers or byte arrays.
	 */
	private void send(UUID to, String type, Object... fields) {
		final Endpoint e = endpoints.get(to);
		// Without a known endpoint, or before open(), the message is dropped silently.
		if (e == null || worker == null)
			return;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeLong(me.getUUID().getMostSignificantBits());
			out.writeLong(me.getUUID().getLeastSignificantBits());
			// Our own ports travel in every message, so the receiver can answer even before it
			// hears an announcement from us.
			out.writeInt(tcpPort());
			out.writeInt(udpPort());
			out.writeUTF(type);
			// Fields are encoded by runtime type, and everything that is not a Boolean, Integer or
			// byte array is written as a String.
			for (Object f : fields) {
				if (f instanceof Boolean) {
					out.writeBoolean((Boolean) f);
				} else if (f instanceof Integer) {
					out.writeInt((Integer) f);
				} else if (f instanceof byte[]) {
					// Byte arrays are prefixed with their length, matching how onInfo() reads the
					// avatar.
					out.writeInt(((byte[]) f).length);
					out.write((byte[]) f);
				} else {
					out.writeUTF((String) f);
				}
			}
		} catch (IOException inMemory) {
			// The target is an in-memory stream, so an IOException here is not expected and
			// becomes an unchecked exception.
			throw new IllegalStateException(inMemory);
		}
		final byte[] message = bytes.toByteArray();
		try {
			// The single worker thread sends the messages one at a time in queue order, each over
			// a connection of its own.
			worker.execute(new Runnable() {
				public void run() {
					try (Socket s = new Socket()) {
						// The 3-second connect timeout limits how long an unreachable peer can
						// hold up the worker and every message queued behind it.
						s.connect(new InetSocketAddress(e.host, e.tcpPort), 3000);
						s.getOutputStream().write(message);
					} catch (IOException lost) {
						// the health check notices a peer that is gone
					}
				}
			});
		} catch (RejectedExecutionException stopped) {
			// stopping: nothing goes out any more
		}
	}

	private void receiveControl() {
		while (true) {
			Socket s;
			try {
				// accept() blocks until a peer connects or close() closes the socket, which ends
				// the loop.
				s = server.accept();
			} catch (IOException closed) {
				return;
			}
			try {
				// The 5-second read timeout stops a stalled sender from holding the only control
				// thread for good.
				s.setSoTimeout(5000);
				onMessage(s.getInetAddress(), new DataInputStream(new BufferedInputStream(s.getInputStream())));
			} catch (IOException | RuntimeException e) {
				// a broken message, or a subscriber's fault: the next one is read all the same
			} finally {
				// Each connection carries exactly one message and is closed after it, whatever the
				// outcome.
				closeQuietly(s);
			}
		}
	}

	private void receiveAudio() {
		// 65536 bytes is enough for any UDP datagram, so a packet is never truncated.
		byte[] buffer = new byte[65536];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (true) {
			try {
				// The length is reset on every pass, since receive() shrinks it to the size of the
				// last packet.
				packet.setLength(buffer.length);
				audio.receive(packet);
			} catch (IOException closed) {
				return;
			}
			// A packet of 16 bytes or fewer holds no PCM and is skipped.
			if (packet.getLength() <= HEADER)
				continue;
			// Wrapping starts at offset 0, so the two longs read are the sender UUID header.
			ByteBuffer b = ByteBuffer.wrap(buffer);
			Client c = clients.getClient(new UUID(b.getLong(), b.getLong()));
			try {
				// Only paired peers are played. The PCM is copied out because the next receive
				// overwrites the buffer.
				if (c != null && c.getState() == ConnectionState.PAIRED)
					c.getAudioLine().play(Arrays.copyOfRange(buffer, HEADER, packet.getLength()));
			} catch (RuntimeException subscriberFault) {
				// keep receiving
			}
		}
	}

	private void spawn(String name, Runnable r) {
		Thread t = new Thread(r, name);
		// The threads are daemons, so they do not keep the JVM alive if close() is never called.
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException ignored) {
			// closing anyway
		}
	}
}

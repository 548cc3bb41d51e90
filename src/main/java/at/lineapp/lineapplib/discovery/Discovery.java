/*
 * Holds the multicast socket, the lock and two threads between start and stop. The receiver thread
 * decodes announcements and calls the listener for every UUID except this phone's, and a scheduled
 * thread sends this phone's announcement. stop tears them down in order and leaves the object
 * ready to start again.
 */
package at.lineapp.lineapplib.discovery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Announces this phone on the multicast group every interval and hears the announcements of the
 * others. An announcement holds a tag, the phone's UUID and its control (TCP) and audio (UDP) ports;
 * the sender's address is where the packet came from.
 */
public class Discovery {

	/**
	 * The Java system property naming the interface to use where the Wi-Fi manager names none.
	 */
	public static final String INTERFACE_PROPERTY = "lineapp.multicast.interface";

	private static final String TAG = "lineapp";

	public interface Listener {
		void onAnnounce(UUID uuid, InetAddress host, int tcpPort, int udpPort);
	}

	private final DiscoveryConfig config;
	private final Listener listener;
	/**
	 * These fields live from start to stop, and stop sets them back to null.
	 */
	private IWifiManager.IMulticastLock lock;
	private MulticastSocket socket;
	private InetAddress group;
	private byte[] announcement;
	private ScheduledExecutorService timer;
	private Thread receiver;

	public Discovery(DiscoveryConfig config, Listener listener) {
		this.config = config;
		this.listener = listener;
	}

	/**
	 * Joins the group on the calling thread, so a network that blocks multicast shows at once as an
	 * IOException; then announces (the first time at once) and listens on threads of its own:
	 * Android allows no network traffic on the main thread, which calls this.
	 */
	public synchronized void start(int tcpPort, int udpPort) throws IOException {
		lock = config.wifi.createMulticastLock(TAG);
		lock.acquire();
		try {
			group = InetAddress.getByName(config.group);
			socket = new MulticastSocket(config.port);
			NetworkInterface nif = networkInterface();
			if (nif != null)
				socket.setNetworkInterface(nif);
			// With nif null, this defers to the socket's own interface, which is the system
			// default here since none was set.
			socket.joinGroup(new InetSocketAddress(group, config.port), nif);
			announcement = announcement(tcpPort, udpPort);
		} catch (IOException e) {
			// Releases the lock and closes any socket already opened before the error goes to the
			// caller.
			stop();
			throw e;
		}
		// The threads keep this socket, so closing it in stop ends the receiver's blocking
		// receive.
		final MulticastSocket joined = socket;
		receiver = new Thread(new Runnable() {
			public void run() {
				listen(joined);
			}
		}, "lineapp-discovery");
		receiver.setDaemon(true);
		receiver.start();
		timer = Executors.newSingleThreadScheduledExecutor();
		// The delay is fixed: each announcement goes out interval milliseconds after the previous
		// one finished.
		timer.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					joined.send(new DatagramPacket(announcement, announcement.length, group, config.port));
				} catch (IOException e) {
					// a lost packet; the next one follows in an interval
				}
			}
		}, 0, config.interval, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		// The timer stops first, so nothing new is scheduled on the socket being closed; a send
		// that still races gets an IOException and is dropped.
		if (timer != null)
			timer.shutdownNow();
		if (socket != null)
			socket.close();
		if (receiver != null) {
			try {
				// Closing the socket has made receive throw, so the receiver returns; the wait
				// lasts at most a second.
				receiver.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (lock != null)
			lock.release();
		timer = null;
		socket = null;
		receiver = null;
		lock = null;
	}

	/**
	 * The Wi-Fi manager's interface if it names one, else the one the system property names, else
	 * none (the system's default).
	 */
	private NetworkInterface networkInterface() throws IOException {
		InetAddress address = config.wifi.getDefaultInterface();
		// getByInetAddress gives null for an address on no interface, and null here also means the
		// default.
		if (address != null)
			return NetworkInterface.getByInetAddress(address);
		String name = System.getProperty(INTERFACE_PROPERTY);
		if (name == null || name.isEmpty())
			return null;
		NetworkInterface nif = NetworkInterface.getByName(name);
		// SocketException is an IOException, so start cleans up and reports the unknown name.
		if (nif == null)
			throw new SocketException("no network interface " + name);
		return nif;
	}

	private byte[] announcement(int tcpPort, int udpPort) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The layout is writeUTF as 2 length bytes plus the 7-byte tag, then two 8-byte UUID
		// halves and two 4-byte ports: 33 bytes in all, well under the receiver's 512.
		out.writeUTF(TAG);
		out.writeLong(config.uuid.getMostSignificantBits());
		out.writeLong(config.uuid.getLeastSignificantBits());
		out.writeInt(tcpPort);
		out.writeInt(udpPort);
		return bytes.toByteArray();
	}

	private void listen(MulticastSocket socket) {
		byte[] buffer = new byte[512];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (true) {
			try {
				// receive shrinks the length to the packet it got, so the length is reset before
				// each call; otherwise one short packet would cap all later ones.
				packet.setLength(buffer.length);
				socket.receive(packet);
			} catch (IOException closed) {
				return;
			}
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
				if (!TAG.equals(in.readUTF()))
					continue;
				UUID uuid = new UUID(in.readLong(), in.readLong());
				// Skips this phone's own announcements, which can come back through the group; the
				// ports are read only for other peers, in the order they were written.
				if (!uuid.equals(config.uuid))
					listener.onAnnounce(uuid, packet.getAddress(), in.readInt(), in.readInt());
			} catch (IOException | RuntimeException e) {
				// not an announcement of ours, or a listener's fault: keep listening
			}
		}
	}
}

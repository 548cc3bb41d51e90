/*
 * Assembles the running parts from the Builder's settings and owns their lifecycle. start()
 * creates a Network, restores the stored peers, opens the sockets, starts the media player on that
 * Network and finally starts discovery with the Network's ports; stop() takes them down in reverse
 * order. Both methods are synchronized and do nothing when called twice, and running is volatile
 * so isRunning() can read it without the lock. The ClientManager is one instance for the manager's
 * whole life, while every start builds a fresh Network and Discovery.
 */
package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.storage.IClientDAO;
import at.lineapp.lineapplib.discovery.Discovery;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.MulticastBlockedException;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.health.NetworkHealthBehaviour;

import java.io.IOException;

/**
 * Runs this phone on the network: discovery, the peers, their storage and the audio. start()
 * returns at once, the work goes on on the manager's own threads until stop().
 */
public class ConnectionManager {

	public static class Builder {
		private PersonalInfo personalInfo;
		private DiscoveryConfig discoveryConfig;
		private MediaPlayer mediaPlayer;
		private ConnectionBehaviour connectionBehaviour;
		private NetworkHealthBehaviour networkHealthBehaviour;
		private IClientDAO clientDao;

		public Builder personalInfo(PersonalInfo personalInfo) {
			this.personalInfo = personalInfo;
			return this;
		}

		public Builder discoveryConfig(DiscoveryConfig discoveryConfig) {
			this.discoveryConfig = discoveryConfig;
			return this;
		}

		/**
		 * The media player already holds the config it records and plays with.
		 */
		public Builder audioConfig(AudioConfig audioConfig) {
			return this;
		}

		public Builder mediaPlayer(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
			return this;
		}

		public Builder connectionBehaviour(ConnectionBehaviour connectionBehaviour) {
			this.connectionBehaviour = connectionBehaviour;
			return this;
		}

		public Builder networkHealthBehaviour(NetworkHealthBehaviour networkHealthBehaviour) {
			this.networkHealthBehaviour = networkHealthBehaviour;
			return this;
		}

		public Builder clientDao(IClientDAO clientDao) {
			this.clientDao = clientDao;
			return this;
		}

		/**
		 * The app's version; phones of any version talk to each other alike.
		 */
		public Builder version(String version) {
			return this;
		}

		public ConnectionManager build() {
			return new ConnectionManager(this);
		}
	}

	/**
	 * The Builder is kept as the settings record, and start() reads from it each time it runs.
	 */
	private final Builder config;
	private final ClientManager clientManager = new ClientManager();
	private Network network;
	private Discovery discovery;
	private volatile boolean running;

	private ConnectionManager(Builder config) {
		this.config = config;
	}

	/**
	 * Brings back the stored peers and starts everything. Where multicast can't be used, posts a
	 * MulticastBlockedException on the ServiceBus, on the calling thread.
	 */
	public synchronized void start() {
		// A second start while running returns here and builds nothing.
		if (running)
			return;
		running = true;
		// The discovery interval doubles as the Network's health-check period and as the unit its
		// silence limit is measured in.
		network = new Network(config.personalInfo, clientManager, config.connectionBehaviour,
				config.networkHealthBehaviour, config.clientDao, config.mediaPlayer,
				config.discoveryConfig.getInterval());
		// Storage comes first, so restored peers are already in the ClientManager when the first
		// announcements and messages arrive and are matched to them.
		network.openStorage();
		try {
			network.open();
			config.mediaPlayer.start(network);
			discovery = new Discovery(config.discoveryConfig, network);
			// Discovery starts last because it must announce the ports that open() only chose just
			// now.
			discovery.start(network.tcpPort(), network.udpPort());
		} catch (IOException e) {
			// With discovery left null, stop() skips it and still closes the media player and the
			// network.
			discovery = null;
			ServiceBus.instance().post(new MulticastBlockedException());
		}
	}

	public synchronized void stop() {
		if (!running)
			return;
		running = false;
		// Discovery stops first, so no new peers are learned while the rest shuts down.
		if (discovery != null)
			discovery.stop();
		config.mediaPlayer.stop();
		// The network closes last; its close() still sends the queued control messages before
		// ending its threads.
		network.close();
	}

	public boolean isRunning() {
		return running;
	}

	public ClientManager getClientManager() {
		return clientManager;
	}

	/**
	 * The media player, which switches the microphone.
	 */
	public MediaPlayer getAudioManager() {
		return config.mediaPlayer;
	}
}

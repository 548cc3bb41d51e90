/*
 * Keeps one peer's two state machines, pairing and talk, in step between both phones. User calls
 * and peer messages both go through change, which applies them under this object's lock, compares
 * the state before and after, and posts events outside the lock. pair moves the pairing state and
 * clears the talk states whenever the line isn't PAIRED; talk sends this side's state to a paired
 * peer, and settle then makes at most one automatic follow-up move.
 */
package at.lineapp.lineapplib.client;

import static at.lineapp.lineapplib.client.statemachine.ClientState.DENYING_PERMANENTREQUEST;
import static at.lineapp.lineapplib.client.statemachine.ClientState.IDLE;
import static at.lineapp.lineapplib.client.statemachine.ClientState.PERMANENT_ESTABLISHED;
import static at.lineapp.lineapplib.client.statemachine.ClientState.REQUESTING_PERMANET;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.DENIED;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.LOCAL_REQUESTING;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.NONE;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.PAIRED;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.REMOTE_REQUESTING;

import at.lineapp.lineapplib.audio.AudioLine;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;

import com.squareup.otto.Bus;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A peer: its card, its pairing state, the talk state of both sides and its audio line. The user's
 * actions (accept, deny, setLocaleState...) are sent to the peer; what the peer sends comes in
 * through the on... methods. Every change posts its event once, after the change is complete.
 */
public class Client {

	/**
	 * What a client needs from the connection that runs it.
	 */
	public interface Link {
		/**
		 * Tells the peer this side's new pairing state.
		 */
		void sendPairing(Client to, ConnectionState mine);

		/**
		 * Tells the peer this side's new talk state.
		 */
		void sendTalk(Client to, ClientState mine, boolean listenOnly);

		/**
		 * Saves a paired client, deletes any other.
		 */
		void store(Client client);

		ConnectionBehaviour behaviour();

		void talkChanged(Client client);
	}

	private final UUID uuid;
	private final Link link;
	private final AudioLine audioLine;
	/**
	 * Copy-on-write sets let change iterate over them while other threads register or unregister
	 * buses; a bus registered twice keeps one entry.
	 */
	private final Set<Bus> clientStateBuses = new CopyOnWriteArraySet<Bus>();
	private final Set<Bus> connectionStateBuses = new CopyOnWriteArraySet<Bus>();

	private volatile String name = "";
	private volatile String role = "";
	private volatile byte[] avatar;
	private volatile int capabilities;

	/**
	 * These are written inside change's lock (restore aside) and are volatile, so the getters can
	 * read them without the lock.
	 */
	private volatile ConnectionState state = NONE;
	private volatile boolean disabled;
	private volatile ClientState local = IDLE;
	private volatile ClientState remote = IDLE;
	private volatile boolean localListenOnly;
	private volatile boolean remoteListenOnly;

	public Client(UUID uuid, Link link, AudioLine audioLine) {
		this.uuid = uuid;
		this.link = link;
		this.audioLine = audioLine;
	}

	public UUID getUUID() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	/**
	 * The peer's encoded picture, or null.
	 */
	public byte[] getAvatarBytes() {
		return avatar;
	}

	public ConnectionState getState() {
		return state;
	}

	public ClientState getLocaleState() {
		return local;
	}

	public ClientState getRemoteState() {
		return remote;
	}

	public boolean isLocalListenOnly() {
		return localListenOnly;
	}

	public boolean isRemoteListenOnly() {
		return remoteListenOnly;
	}

	/**
	 * A known peer that hasn't been heard from for a while.
	 */
	public boolean isDisabled() {
		return disabled;
	}

	public boolean isPairedAndActive() {
		return state == PAIRED && !disabled;
	}

	public boolean hasPermanentCapabilities() {
		// Tests the PersonalInfo.PERMANENT bit: capabilities 3 gives true, 2 gives false.
		return (capabilities & PersonalInfo.PERMANENT) != 0;
	}

	public AudioLine getAudioLine() {
		return audioLine;
	}

	public NetworkState getNetworkState() {
		NetworkState ns = new NetworkState(state == PAIRED ? NetworkState.State.PAIRED : NetworkState.State.UNPAIRED);
		ns.setMetadata(capabilities);
		return ns;
	}

	/**
	 * Saves a paired client now, its volume with it.
	 */
	public void persist() {
		// Unpaired clients are never written here; pair does the storing on entering and leaving
		// PAIRED.
		if (state == PAIRED)
			link.store(this);
	}

	/**
	 * From NONE or DENIED: asks the peer to pair. When the peer asked: pairs.
	 */
	public void accept() {
		change(new Runnable() {
			public void run() {
				if (state == NONE || state == DENIED)
					pair(LOCAL_REQUESTING, true);
				else if (state == REMOTE_REQUESTING)
					pair(PAIRED, true);
			}
		});
	}

	/**
	 * Refuses the peer's request, withdraws this side's or unpairs.
	 */
	public void deny() {
		change(new Runnable() {
			public void run() {
				// LOCAL_REQUESTING withdraws, REMOTE_REQUESTING refuses and PAIRED unpairs; all
				// three become NONE, the peer is told, and the talk states reset.
				if (state != NONE && state != DENIED)
					pair(NONE, true);
			}
		});
	}

	public void setLocaleState(final ClientState s) {
		change(new Runnable() {
			public void run() {
				// Example: the remote state is already REQUESTING_PERMANET and the user picks
				// REQUESTING_PERMANET; talk sends it, then settle moves straight to
				// PERMANENT_ESTABLISHED and sends that too.
				talk(s);
				settle();
			}
		});
	}

	/**
	 * Goes with this side's next talk state to the peer.
	 */
	public void setLocaleListenOnly(final boolean listenOnly) {
		change(new Runnable() {
			public void run() {
				localListenOnly = listenOnly;
			}
		});
	}

	public void setRemoteListenOnly(final boolean listenOnly) {
		change(new Runnable() {
			public void run() {
				// The peer's next talk message, through onPeerTalk, overwrites this.
				remoteListenOnly = listenOnly;
			}
		});
	}

	public void registerClientStateChanged(Bus bus) {
		clientStateBuses.add(bus);
	}

	public void unregisterClientStateChanged(Bus bus) {
		clientStateBuses.remove(bus);
	}

	public void registerConnectionStateChanged(Bus bus) {
		connectionStateBuses.add(bus);
	}

	public void unregisterConnectionStateChangedBus(Bus bus) {
		connectionStateBuses.remove(bus);
	}

	/**
	 * Library side: the peer's card.
	 */
	public void setInfo(String name, String role, byte[] avatar, int capabilities) {
		// Not routed through change, so no event is posted for a new card.
		this.name = name;
		this.role = role;
		this.avatar = avatar;
		this.capabilities = capabilities;
	}

	/**
	 * Library side: a paired peer back from storage, disabled until heard.
	 */
	public void restore(NetworkState stored) {
		// Runs without the lock, events or storage; the peer stays disabled until
		// setDisabled(false).
		state = PAIRED;
		disabled = true;
		capabilities = stored.getMessage().getMetaData();
	}

	/**
	 * Library side: the peer is heard again (false) or lost (true). A lost peer's talk states fall
	 * back to IDLE; one heard again learns this side's talk state.
	 */
	public void setDisabled(final boolean lost) {
		change(new Runnable() {
			public void run() {
				if (lost == disabled)
					return;
				disabled = lost;
				// A lost peer is sent nothing, and neither is a returning peer that isn't PAIRED.
				if (lost)
					resetTalk();
				else if (state == PAIRED)
					link.sendTalk(Client.this, local, localListenOnly);
			}
		});
	}

	/**
	 * Library side: the peer's pairing state toward this phone. LOCAL_REQUESTING is a request,
	 * PAIRED an acceptance, NONE a refusal, a withdrawal or an unpairing.
	 */
	public void onPeerPairing(final ConnectionState peer) {
		change(new Runnable() {
			public void run() {
				if (peer == LOCAL_REQUESTING) {
					// Crossed requests (this side asked too), a peer that asks while already
					// paired, or auto-accept all pair at once and send PAIRED, which the peer
					// takes as acceptance; otherwise the request waits, without a reply, for the
					// user's accept.
					if (state == LOCAL_REQUESTING || state == PAIRED || link.behaviour().autoAcceptConnections())
						pair(PAIRED, true);
					else
						pair(REMOTE_REQUESTING, false);
				} else if (peer == PAIRED) {
					// An acceptance counts only after this side's own request; in any other state
					// it is ignored.
					if (state == LOCAL_REQUESTING)
						pair(PAIRED, false);
				} else if (state == LOCAL_REQUESTING) {
					pair(DENIED, false);
				} else if (state == REMOTE_REQUESTING || state == PAIRED) {
					pair(NONE, false);
				}
			}
		});
	}

	/**
	 * Library side: the peer's own talk state and listen-only flag.
	 */
	public void onPeerTalk(final ClientState peer, final boolean listenOnly) {
		change(new Runnable() {
			public void run() {
				// Talk messages from a peer that isn't PAIRED are ignored.
				if (state != PAIRED)
					return;
				remote = peer;
				remoteListenOnly = listenOnly;
				settle();
			}
		});
	}

	private void pair(ConnectionState s, boolean tell) {
		// Taken before the state changes, because leaving PAIRED must still call store, which
		// deletes the record of a client that is no longer paired.
		boolean unpaired = state == PAIRED && s != PAIRED;
		state = s;
		if (tell)
			link.sendPairing(this, s);
		if (s == PAIRED || unpaired)
			link.store(this);
		// Talk states hold only on a paired line, so every other pairing state clears them.
		if (s != PAIRED)
			resetTalk();
	}

	private void talk(ClientState s) {
		if (local == s)
			return;
		local = s;
		if (state == PAIRED)
			link.sendTalk(this, s, localListenOnly);
	}

	/**
	 * The moves this side makes by itself once the peer's state is known: a request is established
	 * when the peer establishes (or requests too), a denial on either side ends in IDLE, and the
	 * behaviour may accept a permanent request at once.
	 */
	private void settle() {
		boolean remotePermanent = remote == REQUESTING_PERMANET || remote == PERMANENT_ESTABLISHED;
		// The checks run in order, and at most one fires per change. Example: with local IDLE,
		// remote REQUESTING_PERMANET and autoAcceptPermanent true, the last branch sends
		// PERMANENT_ESTABLISHED; with it false, local stays IDLE until the user answers.
		if (local == REQUESTING_PERMANET && remotePermanent)
			talk(PERMANENT_ESTABLISHED);
		else if (remote == DENYING_PERMANENTREQUEST && local != IDLE)
			talk(IDLE);
		else if (local == DENYING_PERMANENTREQUEST && !remotePermanent)
			talk(IDLE);
		else if (local == IDLE && remote == REQUESTING_PERMANET && link.behaviour().autoAcceptPermanent())
			talk(PERMANENT_ESTABLISHED);
	}

	private void resetTalk() {
		local = IDLE;
		remote = IDLE;
		localListenOnly = false;
		remoteListenOnly = false;
	}

	/**
	 * Runs a change under this client's lock, then posts what it changed.
	 */
	private void change(Runnable change) {
		boolean connection;
		boolean talk;
		// The snapshot, the change and the comparison share one lock, so concurrent changes can't
		// interleave and each one sees exactly what it changed.
		synchronized (this) {
			ConnectionState s = state;
			boolean d = disabled;
			ClientState l = local;
			ClientState r = remote;
			boolean llo = localListenOnly;
			boolean rlo = remoteListenOnly;
			change.run();
			connection = s != state || d != disabled;
			talk = l != local || r != remote || llo != localListenOnly || rlo != remoteListenOnly;
		}
		// Posting happens after the lock is released, so subscribers run without holding this
		// client's lock.
		if (talk) {
			link.talkChanged(this);
			for (Bus bus : clientStateBuses)
				bus.post(new ClientStateChangedEvent(this));
		}
		if (connection) {
			// Always reaches ClientBus, then each registered bus with its own event object.
			ClientBus.instance().post(new ConnectionStateChangedEvent(this));
			for (Bus bus : connectionStateBuses)
				bus.post(new ConnectionStateChangedEvent(this));
		}
	}
}

/*
 * Starts Phone instances on loopback and checks discovery, pairing, the exchange of talk states,
 * and recovery of stored peers through each ConnectionManager. Before each test this class
 * subscribes to ClientBus and ServiceBus and collects library events in a list that posted
 * searches. The Phones' rows maps and lockHeld flag show storage and the Wi-Fi lock. Every wait
 * goes through Phone.await, because events and state changes arrive from the managers' own
 * threads. stop unregisters first and then stops every phone.
 */
package at.lineapp.lineapplib;

import static at.lineapp.lineapplib.Phone.await;
import static at.lineapp.lineapplib.client.statemachine.ClientState.DENYING_PERMANENTREQUEST;
import static at.lineapp.lineapplib.client.statemachine.ClientState.IDLE;
import static at.lineapp.lineapplib.client.statemachine.ClientState.PERMANENT_ESTABLISHED;
import static at.lineapp.lineapplib.client.statemachine.ClientState.PTT;
import static at.lineapp.lineapplib.client.statemachine.ClientState.REQUESTING_PERMANET;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.DENIED;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.LOCAL_REQUESTING;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.NONE;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.PAIRED;
import static at.lineapp.lineapplib.client.statemachine.ConnectionState.REMOTE_REQUESTING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.lineapp.lineapplib.bus.BusFactory;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.discovery.Discovery;
import at.lineapp.lineapplib.discovery.MulticastBlockedException;
import at.lineapp.lineapplib.events.BaseEvent;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.LinesAddedEvent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionManagerTest {

	/**
	 * Copy-on-write, because bus threads add to it while posted iterates on the test thread.
	 */
	private final List<BaseEvent<?>> events = new CopyOnWriteArrayList<BaseEvent<?>>();
	/**
	 * Set from whichever thread posts the exception; the blocked-multicast test also checks that
	 * thread.
	 */
	private Exception serviceException;
	private Thread serviceExceptionThread;

	@Subscribe
	public void onLinesAdded(LinesAddedEvent e) {
		events.add(e);
	}

	@Subscribe
	public void onConnectionStateChanged(ConnectionStateChangedEvent e) {
		events.add(e);
	}

	@Subscribe
	public void onClientStateChanged(ClientStateChangedEvent e) {
		events.add(e);
	}

	@Subscribe
	public void onServiceException(Exception e) {
		serviceException = e;
		serviceExceptionThread = Thread.currentThread();
	}

	@Before
	public void register() {
		ClientBus.instance().register(this);
		ServiceBus.instance().register(this);
	}

	@After
	public void stop() {
		ClientBus.instance().unregister(this);
		ServiceBus.instance().unregister(this);
		Phone.stopAll();
	}

	/**
	 * Matches an event of exactly this class whose payload is the client itself or a list
	 * containing it, so events that carry a list of clients also match.
	 */
	private boolean posted(Class<?> type, Client client) {
		for (BaseEvent<?> e : events)
			if (e.getClass() == type && (e.get() == client || e.get() instanceof List && ((List<?>) e.get()).contains(client)))
				return true;
		return false;
	}

	@Test
	public void phonesFindEachOther() {
		Phone a = new Phone("Ann");
		Phone b = new Phone("Bob");
		Client bob = a.peer(b);
		Client ann = b.peer(a);
		assertEquals("Bob", bob.getName());
		// The role and avatar come from the name, which Phone passes into its PersonalInfo.
		assertEquals("Ann's role", ann.getRole());
		assertArrayEquals("Bob".getBytes(), bob.getAvatarBytes());
		assertTrue(bob.hasPermanentCapabilities());
		assertEquals(NONE, bob.getState());
		// Discovery posts a LinesAddedEvent for the new peer.
		await(() -> posted(LinesAddedEvent.class, bob));
		assertSame(bob, a.manager.getClientManager().getClient(b.id.toString()));
		// A string that is not a UUID gives null rather than throwing.
		assertNull(a.manager.getClientManager().getClient("not a uuid"));

		// Phone is its own multicast lock: start acquired it and stop releases it.
		assertTrue(a.lockHeld);
		a.manager.stop();
		assertFalse(a.lockHeld);
	}

	@Test
	public void blockedMulticastIsPostedOnTheCallingThread() {
		// Saves and restores the property so that later phones use the normal interface again.
		String lo = System.getProperty(Discovery.INTERFACE_PROPERTY);
		System.setProperty(Discovery.INTERFACE_PROPERTY, "no-such-interface");
		try {
			// The constructor starts the manager, and the exception must be posted before the
			// constructor returns.
			new Phone("Ann");
		} finally {
			if (lo == null)
				System.clearProperty(Discovery.INTERFACE_PROPERTY);
			else
				System.setProperty(Discovery.INTERFACE_PROPERTY, lo);
		}
		// No await here: the exception must already have reached the subscriber, on the test
		// thread itself.
		assertSame(MulticastBlockedException.class, serviceException.getClass());
		assertSame(Thread.currentThread(), serviceExceptionThread);
	}

	@Test
	public void aRequestAcceptedPairsBothARefusedOnePairsNeither() {
		Phone a = new Phone("Ann");
		Phone b = new Phone("Bob");
		Client bob = a.peer(b);
		Client ann = b.peer(a);

		// accept on a peer in NONE sends a request. The local side shows LOCAL_REQUESTING at once;
		// the remote side changes only after the message arrives.
		bob.accept();
		assertEquals(LOCAL_REQUESTING, bob.getState());
		await(() -> ann.getState() == REMOTE_REQUESTING);
		ann.accept();
		await(() -> bob.getState() == PAIRED);
		assertEquals(PAIRED, ann.getState());
		// Pairing stores each peer in the other phone's rows through saveClient.
		await(() -> a.rows.containsKey(b.id) && b.rows.containsKey(a.id));
		await(() -> posted(ConnectionStateChangedEvent.class, bob));

		// deny on a paired peer unpairs both sides and deletes both rows.
		ann.deny();
		await(() -> bob.getState() == NONE && a.rows.isEmpty() && b.rows.isEmpty());

		bob.accept();
		await(() -> ann.getState() == REMOTE_REQUESTING);
		// deny on an incoming request leaves the requester in DENIED and the refusing side in
		// NONE.
		ann.deny();
		await(() -> bob.getState() == DENIED);
		assertEquals(NONE, ann.getState());
		assertTrue(a.rows.isEmpty() && b.rows.isEmpty());

		// With b auto-accepting, one accept pairs both sides without b calling accept.
		b.autoAccept = true;
		bob.accept();
		await(() -> bob.getState() == PAIRED && ann.getState() == PAIRED);
	}

	@Test
	public void oneSidesTalkStateReachesTheOther() {
		Phone a = new Phone("Ann");
		Phone b = new Phone("Bob");
		Phone.pair(a, b);
		Client bob = a.peer(b);
		Client ann = b.peer(a);
		// A separate bus: the client posts its state changes to the bus passed in, and this test
		// is registered on it.
		Bus lineBus = BusFactory.create();
		lineBus.register(this);
		ann.registerClientStateChanged(lineBus);

		bob.setLocaleState(PTT);
		// a's local state arrives as the remote state of b's client of a, and the event goes out
		// on lineBus.
		await(() -> ann.getRemoteState() == PTT && posted(ClientStateChangedEvent.class, ann));
		bob.setLocaleState(IDLE);
		await(() -> ann.getRemoteState() == IDLE);

		// a listen-only request, accepted, then hung up by the side that accepted
		bob.setLocaleListenOnly(true);
		bob.setLocaleState(REQUESTING_PERMANET);
		await(() -> ann.getRemoteState() == REQUESTING_PERMANET && ann.isRemoteListenOnly());
		ann.setLocaleState(PERMANENT_ESTABLISHED);
		await(() -> bob.getLocaleState() == PERMANENT_ESTABLISHED && ann.getRemoteState() == PERMANENT_ESTABLISHED);
		ann.setLocaleState(DENYING_PERMANENTREQUEST);
		// When the accepting side sets DENYING_PERMANENTREQUEST, all four states return to IDLE
		// rather than staying in the denying state.
		await(() -> ann.getLocaleState() == IDLE && ann.getRemoteState() == IDLE && bob.getLocaleState() == IDLE
				&& bob.getRemoteState() == IDLE);

		// refused
		bob.setLocaleState(REQUESTING_PERMANET);
		await(() -> ann.getRemoteState() == REQUESTING_PERMANET);
		ann.setLocaleState(DENYING_PERMANENTREQUEST);
		await(() -> ann.getLocaleState() == IDLE && bob.getLocaleState() == IDLE && bob.getRemoteState() == IDLE);

		// autoPermanent makes b answer a permanent request by itself.
		b.autoPermanent = true;
		bob.setLocaleState(REQUESTING_PERMANET);
		await(() -> bob.getLocaleState() == PERMANENT_ESTABLISHED && ann.getLocaleState() == PERMANENT_ESTABLISHED);
	}

	@Test
	public void aStoppedPhoneTurnsDisabledAndPairedPeersComeBackFromStorage() {
		Phone a = new Phone("Ann");
		Phone b = new Phone("Bob");
		Phone.pair(a, b);
		Client bob = a.peer(b);
		bob.getAudioLine().setVolume(1.7f);
		// persist stores the peer with its volume, so the restarted phone can restore 1.7.
		bob.persist();

		b.manager.stop();
		// Stopping b marks a's client of b disabled, not removed.
		await(bob::isDisabled);
		a.manager.stop();

		// Clears events so the check below sees only what the restarted phone posts.
		events.clear();
		// Same id and rows as the stopped phone, so the new manager rebuilds its peer from
		// storage.
		Phone a2 = new Phone("Ann", a.id, a.rows);
		Client bob2 = a2.manager.getClientManager().getClient(b.id);
		// Checked without await, so the restored peer's event must be posted by the time the
		// constructor returns.
		assertTrue(posted(LinesAddedEvent.class, bob2));
		assertEquals(PAIRED, bob2.getState());
		assertTrue(bob2.isDisabled());
		assertEquals(1.7f, bob2.getAudioLine().getVolume(), 0);

		Phone b2 = new Phone("Bob", b.id, b.rows);
		// Once b restarts with its old id and rows, discovery re-enables the stored peer.
		await(() -> !bob2.isDisabled());
		assertEquals("Bob", bob2.getName());
		assertEquals(PAIRED, b2.peer(a2).getState());
	}
}

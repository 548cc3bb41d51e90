/*
 * Runs two real Phone instances on loopback and checks which tones reach the other phone's
 * speakers as talk states change. Phone.talk sets a state and the microphone tone together.
 * Phone.heard counts played buffers per tone across every Speaker made. Phone.await polls each
 * condition for up to 10 s. Tones that must never be heard are checked only at the end, after the
 * later awaits have given the audio path time to carry them. stop shuts every phone down and
 * clears the shared speaker list, so counts do not carry over between tests.
 */
package at.lineapp.lineapplib;

import static at.lineapp.lineapplib.Phone.await;
import static at.lineapp.lineapplib.Phone.heard;
import static at.lineapp.lineapplib.client.statemachine.ClientState.DENYING_PERMANENTREQUEST;
import static at.lineapp.lineapplib.client.statemachine.ClientState.IDLE;
import static at.lineapp.lineapplib.client.statemachine.ClientState.PERMANENT_ESTABLISHED;
import static at.lineapp.lineapplib.client.statemachine.ClientState.PTT;
import static at.lineapp.lineapplib.client.statemachine.ClientState.REQUESTING_PERMANET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.events.DeviceNotSupportedEvent;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;

/**
 * Every phone's microphone records a tone; a tone set together with a talk state must be heard on
 * the other phone only if that state sends.
 */
public class AudioTest {

	/**
	 * Written on the bus's posting thread and read by await on the test thread, so it is volatile.
	 */
	private volatile boolean notSupported;

	@Subscribe
	public void onDeviceNotSupported(DeviceNotSupportedEvent e) {
		notSupported = true;
	}

	@After
	public void stop() {
		Phone.stopAll();
	}

	@Test
	public void whatThePeerHearsFollowsTheTalkState() {
		Phone a = new Phone("Ann");
		Phone b = new Phone("Bob");
		Phone.pair(a, b);
		Client bob = a.peer(b);
		Client ann = b.peer(a);

		// Tone 9 stays on phone b's microphone throughout; a null state leaves b's talk state as
		// it is.
		b.talk(ann, null, 9); // Bob idle all along
		a.talk(bob, PTT, 1);
		await(() -> heard(1) >= 5);
		// Tone 2 is recorded while idle and must stay unheard, which is asserted at the end.
		a.talk(bob, IDLE, 2);

		a.talk(bob, REQUESTING_PERMANET, 3);
		await(() -> ann.getRemoteState() == REQUESTING_PERMANET);
		b.talk(ann, PERMANENT_ESTABLISHED, 4);
		await(() -> heard(3) > 0 && heard(4) > 0);
		a.talk(bob, DENYING_PERMANENTREQUEST, 5);
		// After the denial both sides are idle again, so tone 5 must also stay unheard.
		await(() -> ann.getLocaleState() == IDLE && bob.getLocaleState() == IDLE);

		// listen-only on Ann's side: only Bob sends
		bob.setLocaleListenOnly(true);
		a.talk(bob, REQUESTING_PERMANET, 7);
		await(() -> ann.getRemoteState() == REQUESTING_PERMANET);
		b.talk(ann, PERMANENT_ESTABLISHED, 8);
		// Waiting for at least 10 buffers of tone 8 gives tone 7, recorded on the listen-only
		// side, time to arrive if it had been sent.
		await(() -> heard(8) >= 10);
		assertEquals(PERMANENT_ESTABLISHED, bob.getLocaleState());

		assertEquals(0, heard(9));
		assertEquals(0, heard(2));
		assertEquals(0, heard(5));
		assertEquals(0, heard(7));
	}

	@Test
	public void aMutedMicrophoneSendsNothingAndTheVolumeSetsThePlayersLevel() {
		Phone a = new Phone("Ann");
		Phone b = new Phone("Bob");
		Phone.pair(a, b);
		Client bob = a.peer(b);
		Client ann = b.peer(a);
		// The volume is set on b's line to a before any speaker exists. The later assertion
		// expects the speaker to start at 0.5.
		ann.getAudioLine().setVolume(0.5f);

		a.manager.getAudioManager().toggleMicrophone(false);
		assertFalse(a.manager.getAudioManager().isMicrophoneOn());
		a.talk(bob, PTT, 1);
		// Waits for 10 microphone buffers while muted, so tone 1 has had the chance to be sent.
		await(() -> a.mic.buffers.get() >= 10);
		// Holding the mic's lock makes unmuting and switching the tone one step for readCallback,
		// so no buffer of tone 1 is recorded after unmuting.
		synchronized (a.mic) {
			a.manager.getAudioManager().toggleMicrophone(true);
			a.mic.tone = 2;
		}
		await(() -> heard(2) > 0);
		assertEquals(0, heard(1));

		// The test takes the first speaker made to be b's player for a.
		Phone.Speaker annOnBob = Phone.Speaker.MADE.get(0);
		assertEquals(0.5f, annOnBob.level, 0);
		ann.getAudioLine().setVolume(1.5f);
		assertEquals(1.5f, annOnBob.level, 0);
		ann.getAudioLine().setGroupVolume(0.5f);
		// The group volume multiplies the line volume: 1.5 × 0.5 = 0.75.
		assertEquals(0.75f, annOnBob.level, 0);
	}

	@Test
	public void aPlayerThatCantBeMadeTellsTheDeviceIsNotSupported() {
		// Registered only in this test, so only this test sets notSupported.
		ServiceBus.instance().register(this);
		try {
			Phone a = new Phone("Ann");
			Phone b = new Phone("Bob");
			Phone.pair(a, b);
			// Set after pairing, so only speakers made from now on throw in their constructor.
			Phone.Speaker.broken = true;
			a.talk(a.peer(b), PTT, 1);
			await(() -> notSupported);
		} finally {
			ServiceBus.instance().unregister(this);
		}
	}
}

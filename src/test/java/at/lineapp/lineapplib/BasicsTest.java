/*
 * Two small checks of the library's utilities: the ISO8601 round trip through now and toCalendar,
 * and delivery of a ServiceBus post made on another thread. The subscriber records its thread in a
 * blocking queue so that the test thread can wait for it.
 */
package at.lineapp.lineapplib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.events.NetworkChangedEvent;
import at.lineapp.lineapplib.utils.date.ISO8601;
import at.lineapp.lineapplib.utils.threading.ThreadUtils;

import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BasicsTest {

	private final BlockingQueue<Thread> receivers = new LinkedBlockingQueue<Thread>();

	@Subscribe
	public void onNetworkChanged(NetworkChangedEvent event) {
		receivers.add(Thread.currentThread());
	}

	@Test
	public void iso8601ReadsBackWhatItWrites() throws Exception {
		long before = System.currentTimeMillis();
		Calendar read = ISO8601.toCalendar(ISO8601.now());
		// The parsed time must fall between the clock readings taken before and after, both bounds
		// inclusive.
		assertTrue(before <= read.getTimeInMillis() && read.getTimeInMillis() <= System.currentTimeMillis());
	}

	@Test
	public void aPostFromAnotherThreadReachesTheSubscriber() throws Exception {
		ServiceBus.instance().register(this);
		try {
			ThreadUtils.runWithDelay(new Runnable() {
				public void run() {
					ServiceBus.instance().post(new NetworkChangedEvent(true));
				}
			}, 0);
			// Waits up to 10 s; a null result means nothing was delivered.
			Thread receiver = receivers.poll(10, TimeUnit.SECONDS);
			assertNotNull(receiver);
			// The receiving thread is not the test thread, so the post did not run inline here.
			assertNotSame(Thread.currentThread(), receiver);
		} finally {
			ServiceBus.instance().unregister(this);
		}
	}
}

/*
 * Keeps one daemon scheduler thread shared by all callers, so delayed tasks run one at a time in
 * order of their due time and never keep the JVM alive.
 */
package at.lineapp.lineapplib.utils.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs work later on a background thread.
 */
public class ThreadUtils {

	private static final ScheduledExecutorService DELAYED = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "lineapp-delayed");
					t.setDaemon(true);
					return t;
				}
			});

	private ThreadUtils() {
	}

	/**
	 * Runs r on another thread after delayMs, never on the caller's stack, even with no delay.
	 */
	public static void runWithDelay(Runnable r, long delayMs) {
		// A task that throws only has its exception recorded in the future, which is discarded
		// here, and the thread goes on with the next task.
		DELAYED.schedule(r, delayMs, TimeUnit.MILLISECONDS);
	}
}

/*
 * Builds the library's Otto buses, all alike with thread checks off; ClientBus and ServiceBus each
 * keep one for the whole process.
 */
package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Makes the library's Otto buses. They take posts from any thread and deliver them on the posting
 * thread, so subscribers that touch views hop to the UI thread themselves.
 */
public class BusFactory {

	private BusFactory() {
	}

	public static Bus create() {
		return new Bus(ThreadEnforcer.ANY);
	}
}

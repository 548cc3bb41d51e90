/*
 * A checked exception with a fixed message, posted on the ServiceBus rather than thrown, to report
 * that discovery cannot run on this network.
 */
package at.lineapp.lineapplib.discovery;

/**
 * Posted on the ServiceBus when this network doesn't let the phone use multicast, so it can't find
 * other phones.
 */
public class MulticastBlockedException extends Exception {

	private static final long serialVersionUID = 1L;

	public MulticastBlockedException() {
		super("multicast is blocked on this network");
	}
}

/*
 * A stored snapshot of a peer: UNPAIRED or PAIRED, plus an int of capability bits.
 */
package at.lineapp.lineapplib.client.statemachine;

/**
 * What storage keeps of a peer: whether it is paired, and its capabilities as metadata. State
 * names are stored, so they must stay as they are.
 */
public class NetworkState {

	public enum State {
		UNPAIRED,
		PAIRED
	}

	/**
	 * The metadata as stored.
	 */
	public static class Message {
		private final int metaData;

		Message(int metaData) {
			this.metaData = metaData;
		}

		public int getMetaData() {
			return metaData;
		}
	}

	private final State state;
	private int metadata;

	public NetworkState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	public void setMetadata(int metadata) {
		this.metadata = metadata;
	}

	public Message getMessage() {
		// Built afresh on each call, so a Message keeps the metadata as it was at that moment; its
		// package-private constructor leaves making them to this class.
		return new Message(metadata);
	}
}

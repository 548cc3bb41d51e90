/*
 * The talk states each side sends; Client settles pairs of them, so that both sides requesting
 * permanent ends in PERMANENT_ESTABLISHED.
 */
package at.lineapp.lineapplib.client.statemachine;

/**
 * Talk state of one side of a line.
 */
public enum ClientState {
	IDLE,
	/** Push to talk: this side sends while it lasts. */
	PTT,
	/** Asks the peer for a permanent line. */
	REQUESTING_PERMANET,
	PERMANENT_ESTABLISHED,
	/** Refuses or ends a permanent line; both sides then go back to IDLE. */
	DENYING_PERMANENTREQUEST
}

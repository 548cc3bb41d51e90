/*
 * The pairing states Client moves through; talk states are exchanged only while PAIRED.
 */
package at.lineapp.lineapplib.client.statemachine;

/**
 * Pairing state of a peer, seen from this phone.
 */
public enum ConnectionState {
	NONE,
	/** This phone asked the peer to pair. */
	LOCAL_REQUESTING,
	/** The peer asked this phone to pair. */
	REMOTE_REQUESTING,
	PAIRED,
	/** The peer refused this phone's request. */
	DENIED
}

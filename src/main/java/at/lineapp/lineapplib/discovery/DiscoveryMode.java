/*
 * The single discovery mode: every phone announces itself and listens for the others.
 */
package at.lineapp.lineapplib.discovery;

/**
 * How phones find each other. P2P: every phone announces itself and hears the others.
 */
public enum DiscoveryMode {
	P2P
}

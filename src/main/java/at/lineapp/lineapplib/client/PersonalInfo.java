/*
 * An immutable holder for this phone's card; it keeps only the name, role, UUID and avatar.
 */
package at.lineapp.lineapplib.client;

import java.util.UUID;

/**
 * This phone's card as peers see it: name, role, avatar and what it can do.
 */
public class PersonalInfo {

	/** Capability bit: the phone can hold permanent lines. */
	public static final int PERMANENT = 1;

	private final String name;
	private final String role;
	private final UUID uuid;
	private final byte[] avatar;

	/**
	 * The last four values are further details of the phone that no peer reads.
	 */
	public PersonalInfo(String name, String role, UUID uuid, byte[] avatar, int type, String info, String device,
			String platform) {
		// A null name or role becomes an empty string, so these getters never return null; uuid
		// and avatar are kept as given, null included.
		this.name = name == null ? "" : name;
		this.role = role == null ? "" : role;
		this.uuid = uuid;
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public UUID getUUID() {
		return uuid;
	}

	/**
	 * The encoded picture, or null.
	 */
	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * This library does permanent lines, so every phone running it can.
	 */
	public int getCapabilities() {
		return PERMANENT;
	}
}

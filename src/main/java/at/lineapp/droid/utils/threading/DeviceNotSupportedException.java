/*
 * Checked exception that adds nothing to Exception but a fixed serial version ID.
 */
package at.lineapp.droid.utils.threading;

public class DeviceNotSupportedException extends Exception {

	private static final long serialVersionUID = 1l;

}

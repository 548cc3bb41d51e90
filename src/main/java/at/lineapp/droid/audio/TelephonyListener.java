/*
 * Class with no fields or methods.
 */
package at.lineapp.droid.audio;

public class TelephonyListener {
}

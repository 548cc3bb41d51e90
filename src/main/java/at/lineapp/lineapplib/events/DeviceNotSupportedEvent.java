package at.lineapp.lineapplib.events;

/**
 * The device can't record or play the audio the library needs.
 */
public class DeviceNotSupportedEvent {
}

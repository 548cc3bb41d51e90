/*
 * Wraps an Integer payload in a BaseEvent to report a change of this seek bar.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class AudioAssisstantSeekBarChangedEvent extends BaseEvent<Integer> {

    public AudioAssisstantSeekBarChangedEvent(Integer data) {
        super(data);
    }
}

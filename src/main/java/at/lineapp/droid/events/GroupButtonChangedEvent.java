/*
 * Signals a group button change; its Boolean payload is always true.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class GroupButtonChangedEvent extends BaseEvent<Boolean> {
    public GroupButtonChangedEvent() {
        super(true);
    }
}

/*
 * Signals a new API config; its Boolean payload is always true.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class NewApiConfigEvent extends BaseEvent<Boolean> {
    public NewApiConfigEvent() {
        super(true);
    }
}

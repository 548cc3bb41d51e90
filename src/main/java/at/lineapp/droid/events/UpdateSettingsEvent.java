/*
 * Signals a settings update; its Boolean payload is always true.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class UpdateSettingsEvent extends BaseEvent<Boolean> {
    public UpdateSettingsEvent() {
        super(true);
    }
}

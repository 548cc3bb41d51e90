/*
 * Carries the key of the toggled setting as a String payload.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class SettingToggleChangedEvent extends BaseEvent<String> {
    public SettingToggleChangedEvent(String key) {
        super(key);
    }
}

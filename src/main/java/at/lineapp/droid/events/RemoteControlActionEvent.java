/*
 * Carries a RemoteControl.Type action as its payload, so this one event class can report any
 * remote control action.
 */
package at.lineapp.droid.events;

import at.lineapp.droid.utils.ui.RemoteControl;
import at.lineapp.lineapplib.events.BaseEvent;

public class RemoteControlActionEvent extends BaseEvent<RemoteControl.Type> {
    public RemoteControlActionEvent(RemoteControl.Type action) {
        super(action);
    }
}

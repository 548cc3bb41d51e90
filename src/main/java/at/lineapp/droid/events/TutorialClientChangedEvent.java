/*
 * Carries a Boolean state, supplied by the caller, for a tutorial client change.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class TutorialClientChangedEvent extends BaseEvent<Boolean> {
    public TutorialClientChangedEvent(Boolean state) {
        super(state);
    }
}

/*
 * Carries the current search filter text as a String payload.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class SearchTextChangedEvent extends BaseEvent<String> {

    public SearchTextChangedEvent(String filter) {
        super(filter);
    }
}

/*
 * A BaseEvent that carries an Integer payload for a badge update.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class BadgeUpdateEvent extends BaseEvent<Integer> {

    public BadgeUpdateEvent(Integer data) {
        super(data);
    }
}

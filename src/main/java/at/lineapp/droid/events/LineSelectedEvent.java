/*
 * Carries the selected LineBase instance as the event payload.
 */
package at.lineapp.droid.events;

import at.lineapp.droid.ui.client.LineBase;
import at.lineapp.lineapplib.events.BaseEvent;

public class LineSelectedEvent extends BaseEvent<LineBase> {
    public LineSelectedEvent(LineBase lineBase) {
        super(lineBase);
    }
}

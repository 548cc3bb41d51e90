/*
 * Signals a QR code unlock; its Boolean payload is always true.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class QRCodeUnlockedEvent extends BaseEvent<Boolean> {

    public QRCodeUnlockedEvent() {
        super(true);
    }
}

/*
 * Drives a Line with an EchoBehaviour from its client's state changes: the constructor creates an
 * event bus, registers itself on it and, if the client is found, has the client publish state
 * changes to that bus.
 */
package at.lineapp.droid.ui.client;

import android.content.Context;

import at.lineapp.droid.client.behaviours.EchoBehaviour;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.lineapplib.bus.BusFactory;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class TutorialLine extends Line {
    private Bus bus;

    public TutorialLine(Context activity, UUID uuid) {
        super(activity, uuid, new EchoBehaviour());
        bus = BusFactory.create();
        bus.register(this);

        Client client = LineappMainService.getClientProvider().getClient(uuid);
        if (client != null) {
            client.registerClientStateChanged(bus);
        }
    }

    /**
     * Each state change event redraws the line with the event's client, posted to the UI thread
     * because the redraw writes to views.
     */
    @Override
    @Subscribe
    public void onClientStateChanged(ClientStateChangedEvent stateEvent) {
        this.updateLineStateOnUiThread(stateEvent.get());
    }
}

/*
 * Maps each client line state to one of five shared key/drawable pairs that pick a cell's state
 * icon. Duplex reuses the permanent pair, all four requesting states reuse idle, and listen-only
 * is the one state that reads the client.
 */
package at.lineapp.droid.ui.client.actions;

import at.lineapp.droid.R;

import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;

public class BackgroundImageUiAction extends BaseUiAction<AbstractMap.SimpleEntry<String, Integer>> {
    /**
     * These entries are shared by every instance and the fields are not final, so reassigning one
     * changes the result of every method that returns it.
     */
    public static SimpleEntry<String, Integer> DISABLED = new SimpleEntry<String, Integer>("state_disabled", R.drawable.grid_icons_ptt_disabled);
    public static SimpleEntry<String, Integer> PTT_OUTGOING = new SimpleEntry<String, Integer>("state_ptt_outgoing", R.drawable.grid_icons_ptt_outgoing);
    public static SimpleEntry<String, Integer> PTT_INCOMING = new SimpleEntry<String, Integer>("state_ptt_incoming", R.drawable.grid_icons_ptt_incoming);
    public static SimpleEntry<String, Integer> PERMA = new SimpleEntry<String, Integer>("state_perma", R.drawable.grid_icons_ptt_duplex);
    public static SimpleEntry<String, Integer> IDLE = new SimpleEntry<String, Integer>("state_idle", R.drawable.grid_icons_circle);


    @Override
    public SimpleEntry<String, Integer> disabled() {
       return DISABLED;
    }

    @Override
    public SimpleEntry<String, Integer> localPushToTalk() {
        return PTT_OUTGOING;
    }

    @Override
    public SimpleEntry<String, Integer> remotePushToTalk() {
       return PTT_INCOMING;
    }

    @Override
    public SimpleEntry<String, Integer> duplexPushToTalk() {
        // Delegates instead of returning PERMA directly, so overriding permanentEstablished also
        // changes duplex.
        return permanentEstablished();
    }

    @Override
    public SimpleEntry<String, Integer> permanentEstablished() {
       return PERMA;
    }

    @Override
    public SimpleEntry<String, Integer> remoteRequestingPerma() {
        return idle();
    }

    @Override
    public SimpleEntry<String, Integer> localRequestingPerma() {
        return idle();
    }

    @Override
    public SimpleEntry<String, Integer> idle() {
        return IDLE;
    }

    @Override
    public SimpleEntry<String, Integer> localRequestingListenOnly() {
        return idle();
    }

    @Override
    public SimpleEntry<String, Integer> remoteRequestingListenOnly() {
        return idle();
    }

    @Override
    public SimpleEntry<String, Integer> listenOnlyEstablished() {
        // setClient must have been called first, because client is null until then. When the local
        // side is listen-only the incoming icon is used, otherwise the outgoing one.
        return client.isLocalListenOnly() ? remotePushToTalk() : localPushToTalk();
    }
}

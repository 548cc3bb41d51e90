/*
 * Speaks text-to-speech announcements about line clients. The constructor registers the object on
 * three event buses, and the bus handlers plus sayEnabledDisabledClient and sayRequestingPermanent
 * sort clients into TTSCache instances. Each cache announces its pending clients on a background
 * thread: one client by name through its ClientRunnable, several through a generic message. run
 * speaks once after 500 ms, and runRepeating speaks at once and then at a fixed interval until
 * nothing is pending. Wi-Fi changes and line selection are spoken directly, without a cache.
 */
package at.lineapp.droid.audio.tts;

import android.content.Context;

import at.lineapp.droid.R;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.LineSelectedEvent;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.ui.TTSUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.NetworkChangedEvent;

import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TTSListener {

    private final TTSUtils tts;
    private Context context;
    /**
     * disconnected and reconnected are announced once through run; requesting, perma and
     * listenOnly repeat through runRepeating.
     */
    private TTSCache disconnected, reconnected, requesting, perma, listenOnly;

    public TTSListener(Context ctx, TTSUtils ttsUtils) {
        ClientBus.instance().register(this);
        ServiceBus.instance().register(this);
        UserInterfaceBus.instance().register(this);

        this.context = ctx;
        this.tts = ttsUtils;

        disconnected = new TTSCache(new ClientRunnable() {
            @Override
            public void run(Client client) {
                // A null client still counts as pending, but it is not spoken.
                if (client != null) {
                    tts.sayStringQueued(String.format(context.getString(R.string.audioLineDisabled), client.getName()));
                }
            }
        },

                new Runnable() {
                    @Override
                    public void run() {
                        tts.sayStringQueued(context.getString(R.string.audioLineDisabledMultiple));
                    }
                });

        reconnected = new TTSCache(new ClientRunnable() {
            @Override
            public void run(Client client) {
                if (client != null) {
                    tts.sayStringQueued(String.format(context.getString(R.string.audioReconnect), client.getName()));
                }
            }
        },

                new Runnable() {
                    @Override
                    public void run() {
                        tts.sayStringQueued(context.getString(R.string.audioReconnectMultiple));
                    }
                });

        requesting = new TTSCache(new ClientRunnable() {
            @Override
            public void run(Client client) {
                if (client != null) {
                    tts.sayStringQueued(String.format(context.getString(R.string.audioRequestAuthorization), client.getName()));
                }
            }
        },

                new Runnable() {
                    @Override
                    public void run() {
                        tts.sayStringQueued(context.getString(R.string.audioRequestAuthorizationMultiple));
                    }
                });

        perma = new TTSCache(new ClientRunnable() {
            @Override
            public void run(Client client) {
                if (client != null) {
                    tts.sayStringQueued(String.format(context.getString(R.string.audioPermanentRequest), client.getName()));
                }
            }
        },

                new Runnable() {
                    @Override
                    public void run() {
                        tts.sayStringQueued(context.getString(R.string.audioPermanentRequestMultiple));
                    }
                });

        // listen-only requests are tracked but not announced
        listenOnly = new TTSCache(new ClientRunnable() {
            @Override
            public void run(Client client) {
            }
        },

                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * Disabled clients are collected. A client re-enabled after being collected moves to
     * reconnected, and leaves it when disabled again; one never collected here gets no
     * announcement. Both caches speak after a 500 ms delay, so changes within that window merge.
     */
    public synchronized void sayEnabledDisabledClient(Client client) {
        // Synchronized so that moving a client between disconnected and reconnected is not
        // interleaved by another caller. Removing it from reconnected first stops a client that
        // has just been disabled again from being announced as reconnected.
        if (client.isDisabled()) {
            reconnected.remove(client);
            disconnected.add(client);
        }
        else if (disconnected.contains(client.getUUID())) {
            disconnected.remove(client);
            reconnected.add(client);
        }

        // Both caches are run on every call; a call made while a cache's thread is still sleeping
        // starts nothing new, and that thread speaks the merged set.
        disconnected.run();
        reconnected.run();
    }

    public void sayRequestingPermanent(Client client) {
        if (client != null) {
            // Only REQUESTING_PERMANET adds the client, to listenOnly or perma by its remote
            // listen-only flag; any other state removes it from both caches.
            if (client.getRemoteState() == ClientState.REQUESTING_PERMANET) {
                if (client.isRemoteListenOnly()) {
                    listenOnly.add(client);
                }
                else {
                    perma.add(client);
                }
            }
            else {
                listenOnly.remove(client);
                perma.remove(client);
            }

            // Repeats every 5000 ms while requests are pending; a cache whose thread is already
            // running is left as it is.
            perma.runRepeating(5000);
            listenOnly.runRepeating(5000);
        }
    }

    @Subscribe
    public void onWifiChanged(NetworkChangedEvent event) {
        // true selects the reconnect string and false the lost string.
        if (event.get()) {
            tts.sayStringQueued(context.getString(R.string.audioWifiReconnect));
        }
        else {
            tts.sayStringQueued(context.getString(R.string.audioWifiLost));
        }
    }

    @Subscribe
    public void onConnectionStateChanged(ConnectionStateChangedEvent event) {
        Client client = event.get();
        // Only REMOTE_REQUESTING keeps a client pending; any other state removes it, and the
        // repeating announcement ends once none remain.
        if (client.getState() == ConnectionState.REMOTE_REQUESTING) {
            requesting.add(client);
        }
        else {
            requesting.remove(client);
        }

        requesting.runRepeating(LineappSettings.repeatRequestingClientsTTSTime);
    }

    @Subscribe
    public void onLineSelected(LineSelectedEvent event) {
        try {
            // With no selected line the name stays empty, so only the base text is spoken; any
            // exception while speaking is discarded.
            String name = "";
            if (event.get() != null) {
                name = event.get().getName();
            }
            tts.sayStringNow(context.getString(R.string.text_tospeech_line_selected) + name, true);
        } catch (Exception err) {
        }
    }

    /**
     * Callback that receives the single pending client when exactly one is pending.
     */
    private abstract class ClientRunnable {
        public abstract void run(Client client);
    }

    /**
     * clients holds every current member, and tempClients holds those not yet announced.
     * Announcing clears only tempClients, so a client is announced again only after remove and a
     * later add.
     */
    private class TTSCache {

        // Bus threads change these while the announcer thread reads and clears them.
        private Map<UUID, Client> clients = new ConcurrentHashMap<>();
        /**
         * A client is added here only together with clients, and it is removed from both maps
         * together.
         */
        private Map<UUID, Client> tempClients = new ConcurrentHashMap<>();
        private ClientRunnable single;
        private Runnable multi;
        /**
         * Non-null while an announcer thread exists; run and runRepeating start a thread only when
         * it is null.
         */
        private volatile Thread thread;

        public TTSCache(ClientRunnable single, Runnable multi) {
            this.single = single;
            this.multi = multi;
        }

        public int size() {
            return clients.size();
        }

        public void add(Client client) {
            // A client already present is ignored, which keeps it from being queued again for
            // announcement.
            if (!contains(client.getUUID())) {
                clients.put(client.getUUID(), client);
                tempClients.put(client.getUUID(), client);
            }
        }

        public void remove(Client client) {
            clients.remove(client.getUUID());
            tempClients.remove(client.getUUID());
        }

        public boolean contains(UUID id) {
            return clients.containsKey(id);
        }

        public void run() {
            if (thread == null) {
                thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The 500 ms wait lets further add calls join the same announcement;
                            // for example, two clients disabled within it produce one
                            // multiple-clients message.
                            Thread.sleep(500);
                            if (tempClients.size() == 1) {
                                single.run(tempClients.values().iterator().next());
                            }
                            if (tempClients.size() > 1) {
                                multi.run();
                            }

                            // Clearing after speaking stops these clients from being announced
                            // again, while they stay in clients.
                            tempClients.clear();
                            thread.interrupt();
                        } catch (Exception ex) {
                        }

                        // Reset after a normal run and after any caught exception, so the next run
                        // call starts a new thread.
                        thread = null;
                    }
                };
                thread.start();
            }
        }

        public void runRepeating(final int every) {
            if (thread == null) {
                thread = new Thread() {
                    @Override
                    public void run() {
                        // The first check happens before any sleep, so pending clients are spoken
                        // at once, then once per interval.
                        while (!isInterrupted()) {
                            try {
                                if (tempClients.size() == 1) {
                                    single.run(tempClients.values().iterator().next());
                                }
                                if (tempClients.size() > 1) {
                                    multi.run();
                                }

                                // The loop ends once nothing is pending; a thread started with an
                                // empty set ends without speaking.
                                if (tempClients.size() == 0) {
                                    interrupt();
                                    break;
                                }
                                Thread.sleep(every);
                            } catch (Exception ex) { }
                        }

                        // Reset so that a later runRepeating call can start a new loop.
                        thread = null;
                    }
                };
                thread.start();
            }
        }
    }
}

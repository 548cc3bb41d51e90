/*
 * Stand-in for the other phone (a device) on the same Wi-Fi: a plain Java program that runs the
 * project's own lineapplib as a second phone on this machine. It has its own name and UUID, finds
 * phones on the interface the lineapp.multicast.interface setting names (lo here), keeps its peers
 * in memory, accepts every pairing and permanent request, with --pair asks to pair with each phone
 * it finds, sends a tone while its talk state calls for sending, and prints a line for each event
 * and for the audio it receives.
 *
 *   SecondPhone [--pair] [--name NAME]
 */
package at.lineapp.stubs;

import at.lineapp.lineapplib.audio.AudioConfig;
import at.lineapp.lineapplib.audio.MediaPlayer;
import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;
import at.lineapp.lineapplib.audio.soundcard.AudioPlayer;
import at.lineapp.lineapplib.audio.soundcard.AudioRecorder;
import at.lineapp.lineapplib.bus.BusFactory;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.PersonalInfo;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.storage.IClientDAO;
import at.lineapp.lineapplib.discovery.DiscoveryConfig;
import at.lineapp.lineapplib.discovery.DiscoveryMode;
import at.lineapp.lineapplib.discovery.IWifiManager;
import at.lineapp.lineapplib.events.ClientStateChangedEvent;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.DeviceNotSupportedEvent;
import at.lineapp.lineapplib.events.LinesAddedEvent;
import at.lineapp.lineapplib.events.LinesRemovedEvent;
import at.lineapp.lineapplib.events.NetworkChangedEvent;
import at.lineapp.lineapplib.service.ConnectionManager;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;
import at.lineapp.lineapplib.service.health.DefaultNetworkHealthBehaviour;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SecondPhone {

    private final boolean pair;
    private final Bus talk = BusFactory.create();
    private final Map<UUID, Client> known = new ConcurrentHashMap<>();
    private final ScheduledExecutorService actions = Executors.newSingleThreadScheduledExecutor();

    SecondPhone(boolean pair) {
        this.pair = pair;
    }

    public static void main(String[] args) throws Exception {
        boolean pair = false;
        String name = "Second Phone";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--pair")) pair = true;
            else if (args[i].equals("--name") && i + 1 < args.length) name = args[++i];
        }
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(Charset.forName("UTF-8")));
        SecondPhone phone = new SecondPhone(pair);
        final ConnectionManager manager = phone.build(name, uuid);
        ClientBus.instance().register(phone);
        ServiceBus.instance().register(phone);
        phone.talk.register(phone);
        manager.start();
        print("ready " + name + " " + uuid + (pair ? " (pairs with every phone it finds)" : ""));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                manager.stop();
            }
        });
        Thread.currentThread().join();
    }

    ConnectionManager build(String name, UUID uuid) {
        AudioConfig audio = new AudioConfig(AudioConfig.Mode.VOIP, AudioConfig.Quality.HIGH, AudioConfig.Channel.MONO, "pcm");
        return new ConnectionManager.Builder()
                .personalInfo(new PersonalInfo(name, "stand-in", uuid, null, 0, "", "java", "java"))
                .discoveryConfig(new DiscoveryConfig(new Loopback(), "239.192.1.1", 5055, uuid, DiscoveryMode.P2P, 1000))
                .audioConfig(audio)
                .mediaPlayer(new MediaPlayer(audio, new Tone(audio), new AudioControlBehaviour() {
                    @Override
                    public boolean enableSendingAudio() {
                        return true;
                    }
                }, Printer.class))
                .connectionBehaviour(new ConnectionBehaviour() {
                    @Override
                    public boolean autoAcceptConnections() {
                        return true;
                    }

                    @Override
                    public boolean autoAcceptPermanent() {
                        return true;
                    }
                })
                .networkHealthBehaviour(new DefaultNetworkHealthBehaviour())
                .clientDao(new MemoryClientDAO())
                .version("1.0.0")
                .build();
    }

    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static String describe(Client c) {
        return c.getName() + " " + c.getUUID();
    }

    @Subscribe
    public void onLinesAdded(LinesAddedEvent e) {
        for (final Client c : e.get()) {
            print("found " + describe(c) + " " + c.getState());
            if (known.put(c.getUUID(), c) == null) c.registerClientStateChanged(talk);
            if (pair && (c.getState() == ConnectionState.NONE || c.getState() == ConnectionState.DENIED)) {
                // A second later, as a person would tap Add: the phones first exchange their cards.
                actions.schedule(new Runnable() {
                    @Override
                    public void run() {
                        print("asking to pair with " + describe(c));
                        c.accept();
                    }
                }, 1, TimeUnit.SECONDS);
            }
        }
    }

    @Subscribe
    public void onLinesRemoved(LinesRemovedEvent e) {
        for (Client c : e.get()) {
            known.remove(c.getUUID());
            c.unregisterClientStateChanged(talk);
            print("gone " + describe(c));
        }
    }

    @Subscribe
    public void onConnectionStateChanged(ConnectionStateChangedEvent e) {
        Client c = e.get();
        print("connection " + describe(c) + " " + c.getState() + (c.isDisabled() ? " (disabled)" : ""));
    }

    @Subscribe
    public void onClientStateChanged(ClientStateChangedEvent e) {
        Client c = e.get();
        print("talk " + describe(c) + " local " + c.getLocaleState() + " remote " + c.getRemoteState()
                + (c.isRemoteListenOnly() ? " (remote listen-only)" : ""));
    }

    @Subscribe
    public void onNetworkChanged(NetworkChangedEvent e) {
        print("network " + (e.get() ? "up" : "down"));
    }

    @Subscribe
    public void onDeviceNotSupported(DeviceNotSupportedEvent e) {
        print("device not supported");
    }

    @Subscribe
    public void onServiceException(Exception e) {
        print("error " + e);
    }

    /** No Wi-Fi to lock; the interface comes from the lineapp.multicast.interface setting. */
    static class Loopback implements IWifiManager {
        @Override
        public IMulticastLock createMulticastLock(String lockName) {
            // Both calls do nothing, whereas on Android a phone must hold a Wi-Fi multicast lock
            // to receive multicast packets; a desktop JVM has no such lock to take.
            return new IMulticastLock() {
                @Override
                public void acquire() {
                }

                @Override
                public void release() {
                }
            };
        }

        @Override
        public InetAddress getDefaultInterface() {
            return null;
        }
    }

    /** The microphone: a 440 Hz tone, one buffer at a time, paced as a sound card would. */
    static class Tone extends AudioRecorder {
        private long sample;
        private long next;

        Tone(AudioConfig config) {
            super(config);
        }

        @Override
        public void onReset() {
            next = System.nanoTime();
        }

        @Override
        public void initRecord() {
        }

        @Override
        public int readCallback(byte[] samples, float[] rawSamples) {
            int rate = config().quality().sampleRate();
            for (int i = 0; i + 1 < samples.length; i += 2, sample++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / rate));
                samples[i] = (byte) s;
                samples[i + 1] = (byte) (s >> 8);
            }
            // A sound card blocks the read until the buffer is full, so this moves the due time on
            // by the length of the samples just made (two bytes each) and sleeps until then;
            // without it, the tone would be produced far faster than real time. For example, a
            // 1024-byte buffer at a rate of 16000 moves the due time by 512 samples, which is 32
            // ms.
            next += samples.length / 2 * 1000000000L / rate;
            long wait = (next - System.nanoTime()) / 1000000;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            put(samples.length, samples);
            return 0;
        }

        @Override
        public void flush() {
        }
    }

    /** The speaker: prints what it would play. */
    public static class Printer extends AudioPlayer {
        private float level;

        public Printer(AudioConfig config) {
            super(config);
        }

        @Override
        public void onVolumeChanged(float level) {
            this.level = level;
        }

        @Override
        public void play(byte[] audio) {
            print("audio " + audio.length + " bytes received (level " + level + ")");
        }

        @Override
        public void flush() {
        }
    }

    /** Peers kept in memory for as long as the program runs. */
    static class MemoryClientDAO implements IClientDAO {
        private final Map<UUID, RessurectionClient> clients = new ConcurrentHashMap<>();

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public RessurectionClient saveClient(Client c, Calendar lastUpdate) {
            RessurectionClient saved = new RessurectionClient();
            saved.setUuid(c.getUUID());
            NetworkState state = new NetworkState(c.getNetworkState().getState());
            state.setMetadata(c.getNetworkState().getMessage().getMetaData());
            saved.setNetworkState(state);
            saved.setTimeStamp(lastUpdate);
            saved.setVolume(c.getAudioLine() == null ? 1f : c.getAudioLine().getVolume());
            clients.put(c.getUUID(), saved);
            return saved;
        }

        @Override
        public void deleteClient(UUID uuid) {
            clients.remove(uuid);
        }

        @Override
        public List<RessurectionClient> getAllClients() {
            return new ArrayList<>(clients.values());
        }

        @Override
        public RessurectionClient getClient(UUID uuid) {
            return clients.get(uuid);
        }
    }
}

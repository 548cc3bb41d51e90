package at.lineapp.droid.config.base;

/**
 * The discovery multicast group and port.
 */
public class ConfigAllo {

    public ConfigAllo() {}

    public ConfigAllo(String gr, int value) {
        group = gr;
        port = value;
    }

    private String group;
    private int port;
}

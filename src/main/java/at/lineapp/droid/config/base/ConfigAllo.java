/*
 * Plain holder for a discovery multicast group and port; the no-argument constructor leaves them
 * null and 0.
 */
package at.lineapp.droid.config.base;

/**
 * The discovery multicast group and port.
 */
public class ConfigAllo {

    public ConfigAllo() {}

    public ConfigAllo(String group, int port) {
        this.group = group;
        this.port = port;
    }

    private String group;
    private int port;
}

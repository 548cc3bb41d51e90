/*
 * Wraps one ConfigAllo section, serialised under "allo"; the two-argument constructor passes group
 * and port straight through to it.
 */
package at.lineapp.droid.config.base;

import com.google.gson.annotations.SerializedName;

public class ConfigNetwork {

    public ConfigNetwork() {
        allo = new ConfigAllo();
    }

    public ConfigNetwork(String group, int port) {
        allo = new ConfigAllo(group, port);
    }

    @SerializedName("allo")
    private ConfigAllo allo;
}

package at.lineapp.droid.config.base;

import com.google.gson.annotations.SerializedName;

public class ConfigNetwork {

    public ConfigNetwork() {
        allo = new ConfigAllo();
    }

    /**
     * Builds allo from the given arguments. The no-arg form uses the ConfigAllo defaults.
     */
    public ConfigNetwork(String gr, int value) {
        allo = new ConfigAllo(gr, value);
    }

    @SerializedName("allo")
    private ConfigAllo allo;
}

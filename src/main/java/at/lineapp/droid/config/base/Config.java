/*
 * Keeps the app's configuration tree (user, feature, network, group, line and theme sections plus
 * a version number) as one lazily created shared instance, and converts it to and from JSON with a
 * single static Gson. instance() builds a default Config on first use. fromJson returns a new
 * object without touching this one or the shared instance, so parsed data only becomes current
 * once it is passed to replace.
 */
package at.lineapp.droid.config.base;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Config {

    public static Config instance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Overwrites the shared instance so later instance() calls return cfg; passing null makes the
     * next call build a fresh default.
     */
    public static void replace(Config cfg) {
        instance = cfg;
    }

    public ConfigUser getUser() {
        return user;
    }

    public ConfigNetwork getNetwork() {
        return network;
    }

    public ConfigLines getLines() {
        return lines;
    }

    public ConfigGroups getGroups() {
        return groups;
    }

    public ArrayList<ConfigColor> getColors() {
        return theme.getColors();
    }

    public ArrayList<ConfigImage> getImages() {
        return theme.getImages();
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public ArrayList<ConfigFeature<?>> getFeatures() {
        return features;
    }

    public String getSignature() {
        return "";
    }

    public String toJson() {
        return gson.toJson(this);
    }

    public Config fromJson(String jsonConfig) {
        return gson.fromJson(jsonConfig, Config.class);
    }

    /**
     * Scans the list in order and returns the first feature with a matching id; when none matches,
     * for example id 3 in an empty list, it returns null.
     */
    public ConfigFeature<?> getFeature(int id) {
        for (ConfigFeature feature : features) {
            if (feature.getId() == id)
                return feature;
        }

        return null;
    }

    private static Config instance;
    private static final Gson gson = new Gson();

    @SerializedName("user")
    protected ConfigUser user = new ConfigUser();

    @SerializedName("features")
    protected ArrayList<ConfigFeature<?>> features = new ArrayList<>();

    @SerializedName("network")
    protected ConfigNetwork network = new ConfigNetwork();

    @SerializedName("groups")
    protected ConfigGroups groups = new ConfigGroups();

    @SerializedName("lines")
    protected ConfigLines lines = new ConfigLines();

    @SerializedName("theme")
    protected ConfigTheme theme = new ConfigTheme();

    /**
     * Has no SerializedName, so Gson writes it under its field name, configVersion.
     */
    protected int configVersion = 1;
}

/*
 * Describes one feature flag with an id, a name, unlock and visibility flags, and a typed default
 * value that Gson stores under the JSON key "default".
 */
package at.lineapp.droid.config.base;

import com.google.gson.annotations.SerializedName;

public class ConfigFeature<T> {

    public ConfigFeature(int id, String name, T defaultValue, boolean unlocked, boolean visible) {
        this.id = id;
        this.name = name;
        this.defaultValue = defaultValue;
        this.unlocked = unlocked;
        this.visible = visible;
    }

    /**
     * Sets only the default value; id is 0, and unlocked and visible stay false.
     */
    public ConfigFeature(T defaultValue) {
        this.id = 0;
        this.name = "";
        this.defaultValue = defaultValue;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public boolean isUnlocked() { return unlocked; }

    public void setisUnlocked(boolean status) { unlocked = status; }

    public boolean isVisible() { return visible; }

    public T getDefaultValue() { return defaultValue; }

    private int id;
    private String name;
    private boolean unlocked;
    private boolean visible = false;

    @SerializedName("default")
    private T defaultValue;
}

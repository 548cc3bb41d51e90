/*
 * Read-only pair of key and colour string; there are no setters, and a default-built instance
 * answers null for both.
 */
package at.lineapp.droid.config.base;

/**
 * A theme colour: key names a colour slot or a view id, colour is a string Color.parseColor
 * understands, e.g. "#FF3366".
 */
public class ConfigColor {

    public ConfigColor() {}

    public String getKey() {
        return key;
    }

    public String getColour() {
        return colour;
    }

    private String key;
    private String colour;
}

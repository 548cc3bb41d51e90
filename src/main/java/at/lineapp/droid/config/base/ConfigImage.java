/*
 * Read-only pair of key and image url with no setters; a default-built instance answers null for
 * both getters.
 */
package at.lineapp.droid.config.base;

/**
 * A theme image: key names an image slot or a view id, url is relative to the booking's image
 * folder (see ImageLoader).
 */
public class ConfigImage {

    public ConfigImage() {}

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    private String key;
    private String url;
}

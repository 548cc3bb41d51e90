/*
 * Read-only holder of one group name; a default-built instance answers null.
 */
package at.lineapp.droid.config.base;

/**
 * A group the configuration creates before the stored ones.
 */
public class ConfigLineGroup {

    public ConfigLineGroup() {}

    public String getName() {
        return name;
    }

    private String name;
}

/*
 * Stores a single line limit, which stays 0 with the no-argument constructor.
 */
package at.lineapp.droid.config.base;

public class ConfigLines {

    public ConfigLines() {}

    public ConfigLines(int lines) {
        limit = lines;
    }

    public int getLimit() {
        return limit;
    }

    private int limit;
}

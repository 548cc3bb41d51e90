/*
 * Holds an integer group limit and a list of line groups. Both constructors start with an empty
 * list, and the no-argument one leaves the limit at 0.
 */
package at.lineapp.droid.config.base;

import java.util.ArrayList;

public class ConfigGroups {

    public ConfigGroups() {
        list = new ArrayList<>();
    }

    public ConfigGroups(int limit) {
        this.limit = limit;
        list = new ArrayList<>();
    }

    public int getLimit() {
        return limit;
    }

    public ArrayList<ConfigLineGroup> getGroups() {
        return list;
    }

    private int limit;
    private ArrayList<ConfigLineGroup> list;
}

/*
 * Pairs a string key with an int resource, both set once in the constructor and exposed only
 * through getters.
 */
package at.lineapp.droid.ui.client.actions;

public class BackgroundImageState {
    private String key;
    private int resource;

    public BackgroundImageState(String key, int resource){

        this.key = key;
        this.resource = resource;
    }

    public String getKey() {
        return key;
    }

    public int getResource() {
        return resource;
    }
}

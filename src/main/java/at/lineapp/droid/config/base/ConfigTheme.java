package at.lineapp.droid.config.base;

import java.util.ArrayList;

public class ConfigTheme {

    public ConfigTheme() {
        colours = new ArrayList<>();
        images = new ArrayList<>();
    }

    /**
     * Copies the given colours, in order, into a new list. The theme has no images.
     */
    public ConfigTheme(ConfigColor... colors) {
        colours = new ArrayList<>();
        images = new ArrayList<>();

        for (ConfigColor color : colors) {
            colours.add(color);
        }
    }

    /**
     * Copies the given images, in order, into a new list. The theme has no colours.
     */
    public ConfigTheme(ConfigImage... images) {
        colours = new ArrayList<>();
        this.images = new ArrayList<>();

        for (ConfigImage image : images) {
            this.images.add(image);
        }
    }

    public ArrayList<ConfigColor> getColors() {
        return colours;
    }

    public ArrayList<ConfigImage> getImages() {
        return images;
    }

    private ArrayList<ConfigColor> colours;
    protected ArrayList<ConfigImage> images;
}

/*
 * Immutable holder of a feature id, its default value and its unlocked state. All three are fixed
 * at construction and can only be read through the getters. The type parameter lets the default be
 * any type, and the getter returns it without a cast.
 */
package at.lineapp.droid.config;

/**
 * Represents a single Feature
 */
public class Feature<T> {
    private int id;
    private T defaultValue;
    private boolean unlocked;

    /**
     * Creates a new instance of the Feature class
     *
     * @param id           The id the feature is represented by
     * @param defaultValue The default value for the Feature, this is used if the Feature is locked or was newly unlocked
     * @param unlocked     Defines if the feature has been unlocked
     */
    public Feature(int id, T defaultValue, boolean unlocked) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.unlocked = unlocked;
    }

    /**
     * Gives the id of the current Feature
     *
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the default value of the Feature
     *
     * @return The default value
     */
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns if the current Feature is unlocked or not
     *
     * @return true if the Feature is unlocked
     */
    public boolean isUnlocked() {
        return unlocked;
    }
}

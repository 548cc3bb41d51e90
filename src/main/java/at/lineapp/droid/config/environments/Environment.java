/*
 * Holds the active BaseEnvironment in a static field; instance() returns null until init has been
 * called.
 */
package at.lineapp.droid.config.environments;

public class Environment {

    public static BaseEnvironment instance() {
        return instance;
    }

    public static void init(BaseEnvironment env) {
        instance = env;
    }

    private static BaseEnvironment instance;
}

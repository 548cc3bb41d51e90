/*
 * Variant of the default config with premium on, a limit of two lines, every feature unlocked
 * except unlimited lines, and its own fixed signature.
 */
package at.lineapp.droid.config;

import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.config.base.ConfigLines;

public class ExtendedAndroidConfig extends AndroidConfig {

    public ExtendedAndroidConfig() {
        super(true);
        // Replaces the Integer.MAX_VALUE limit that the premium super call set with 2.
        lines = new ConfigLines(2);
        unlockfeatures();
    }

    private void unlockfeatures() {
        for (ConfigFeature<?> configFeature : features) {
            if (!configFeature.getName().equals("feature_unlimitedLines")) {
                configFeature.setisUnlocked(true);
            }
        }
    }

    @Override
    public String getSignature() {
        return "hkLqSVWYS+SjZ8/8GM8JqGKl6O0mq7eOx6Wt9/NpppWEjxLLYNI7UELrPS/4uQ3++FKvi9iK9nbroWWlmrnj2uoPr5gG4/T1iEyhr9tZVY/Z0YXE8LjaUwnxej/mg0GzA8m1Y5ABybhRnuRKdsQgFH/VlE4zkZpRy4DAzxzSA5M=";
    }
}

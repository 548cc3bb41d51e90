/*
 * Builds the built-in default configuration that is used when no valid stored or downloaded one
 * exists. The constructor fills the inherited user, lines, groups, network, features and theme
 * fields of Config. getSignature supplies the fixed signature that FeatureManager stores next to
 * it. The premium flag passed in changes only the line limit; the lock and visibility flags of the
 * features are the same either way.
 */
package at.lineapp.droid.config;

import at.lineapp.droid.config.base.Config;
import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.config.base.ConfigGroups;
import at.lineapp.droid.config.base.ConfigLines;
import at.lineapp.droid.config.base.ConfigNetwork;
import at.lineapp.droid.config.base.ConfigTheme;
import at.lineapp.droid.config.base.ConfigUser;

public class AndroidConfig extends Config {

    public AndroidConfig(Boolean isPremium) {
        user = new ConfigUser("", "", "");
        // A premium build gets Integer.MAX_VALUE lines, so any check against getLineLimit passes;
        // otherwise the overridable getDefaultLineLimit decides, which gives 1 here.
        lines = new ConfigLines(isPremium ? Integer.MAX_VALUE : getDefaultLineLimit());
        groups = new ConfigGroups(999);
        network = new ConfigNetwork("", 5055);
        loadDefaultFeatures();
        loadTheme();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initialisers have run.
     */
    protected int getDefaultLineLimit() {
        return 1;
    }

    /**
     * Each call passes a Features id, the preference key that holds the toggle, the default value,
     * and then the unlocked and visible flags in that order; GROUPS and UNLIMTED_LINES use literal
     * keys instead of LineappSettings constants.
     */
    private void loadDefaultFeatures() {
        addFeature(FeatureManager.Features.GROUPS, "feature_groups", false, true, false);
        addFeature(FeatureManager.Features.AUDIO_ASIST, LineappSettings.sp_AudioFeedbackEnabled, false, true, true);
        addFeature(FeatureManager.Features.LOCK_SCREEN, LineappSettings.sp_LockScreenEnabled, false, true, true);
        addFeature(FeatureManager.Features.LISTEN_ONLY, LineappSettings.sp_ListenOnlyEnabled, false, true, true);
        addFeature(FeatureManager.Features.AUTO_PERM, LineappSettings.sp_AutoAcceptPermaConnections, true, true, true);
        addFeature(FeatureManager.Features.AUTO_CONNECTION, LineappSettings.sp_AutoAcceptConnections, true, true, true);
        addFeature(FeatureManager.Features.UNLIMTED_LINES, "feature_unlimitedLines", false, false, false);
        addFeature(FeatureManager.Features.NO_ADS_FEATURE, LineappSettings.sp_AdFree, false, true, false);
        addFeature(FeatureManager.Features.PUSH_TO_TALK_ON, LineappSettings.sp_PushToTalk, false, false, false);
        addFeature(FeatureManager.Features.REMOTE_TOGGLE_PERMANENT, LineappSettings.sp_RemoteTogglePermanent, false, true, true);
    }

    private void loadTheme() {
        theme = new ConfigTheme();
    }

    /**
     * T keeps the default's type inside ConfigFeature, but FeatureManager.forceDefaultValues casts
     * every default to Boolean, so only Boolean defaults fit.
     */
    private <T> void addFeature(FeatureManager.Features f, String name, T defaultValue, boolean unlocked, boolean visible) {
        features.add(new ConfigFeature<T>(f.getId(), name, defaultValue, unlocked, visible));
    }

    @Override
    public String getSignature() {
        return "Xh3jHsB+qfxch8oJITYTnPAUSi2tc9xgDY49rheVmAj6XClAEihiuV8gOHo/SzmkqxjG7vzFEpGNbC/CcDe5mft97NwUfFVk60xTIA3VUy9MaLWoHtWRZTYat/KEFVSRUShhluIjGBjGGfVvD0XraXwKYJEtgZjkPyNOFgecMRE=";
    }
}

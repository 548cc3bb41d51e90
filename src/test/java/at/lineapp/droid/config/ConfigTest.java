/*
 * Exercises the app's SharedPreferences wrapper and the round trip FeatureManager makes between
 * the current Config and its JSON kept under LineappSettings.sp_config. The second test clears the
 * stored preferences, installs a fresh wrapper as LineappSettings.preferences, and has load build
 * and store the default config. It then edits that JSON, makes the result current with
 * Config.replace, saves, and reads it back. assertSameConfig compares what both directions must
 * keep: features in order, user fields, colours, the image count and the line limit.
 */
package at.lineapp.droid.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import at.lineapp.droid.config.base.Config;
import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.utils.SharedPreferences;
import at.lineapp.lineapplib.utils.ISharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preferences the app keeps and the config FeatureManager makes, stores and reads back. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesGiveDefaultsAndKeepWhatIsPut() {
        // Both wrappers use the name "ConfigTest". The second one shows that the values outlive
        // the instance that wrote them.
        ISharedPreferences prefs = new SharedPreferences(app, "ConfigTest");
        // For missing keys, the one-argument getters give null for strings, -1 for ints and false
        // for booleans. The two-argument forms give the default passed in.
        assertNull(prefs.getString("s"));
        assertEquals(-1, prefs.getInt("i"));
        assertEquals(7, prefs.getInt("i", 7));
        assertFalse(prefs.getBoolean("b"));
        assertTrue(prefs.getBoolean("b", true));

        prefs.putString("s", "x");
        prefs.putInt("i", 3);
        prefs.putBoolean("b", true);
        ISharedPreferences again = new SharedPreferences(app, "ConfigTest");
        assertEquals("x", again.getString("s"));
        assertEquals(3, again.getInt("i"));
        assertTrue(again.getBoolean("b", false));
    }

    @Test
    public void emptyPreferencesGiveTheDefaultConfigAndSavedJsonReadsBack() {
        // commit writes synchronously, so the wrapper built next starts with no saved config.
        app.getSharedPreferences(LineappSettings.sharedPreferences, 0).edit().clear().commit();
        // Static field replaced so that FeatureManager reads and writes through this wrapper.
        LineappSettings.preferences = new SharedPreferences(app, LineappSettings.sharedPreferences);
        FeatureManager features = FeatureManager.instance();
        features.update();
        // The singleton and the static Config persist across tests in the same process, so they
        // are reset here before load.
        Config.replace(null);

        features.load();
        // The default config has 10 features, a line limit of 1 and an empty name. load also
        // writes it as JSON under sp_config, which the next line reads back.
        assertEquals(10, features.getFeatures().size());
        assertEquals(1, features.getLineLimit());
        assertEquals("", features.getName());
        String json = LineappSettings.preferences.getString(LineappSettings.sp_config);
        // Pins the default network section by its exact serialised text, so key order and spacing
        // in the JSON output matter.
        assertTrue(json, json.contains("\"network\":{\"allo\":{\"group\":\"\",\"port\":5055}}"));
        assertSameConfig(Config.instance(), Config.instance().fromJson(json));

        // Edits the saved JSON by plain text replacement. Each target must appear exactly as the
        // default serialises it; if one does not match, replace leaves the text unchanged and the
        // later assertions fail.
        Config themed = Config.instance().fromJson(json.replace("\"name\":\"\",\"role\":\"\",\"email\":\"\"",
                "\"name\":\"Anna\",\"role\":\"Kitchen\",\"email\":\"anna@example.org\"")
                .replace("\"colours\":[]", "\"colours\":[{\"key\":\"main_bg\",\"colour\":\"#FF3366\"}]")
                .replace("\"images\":[]", "\"images\":[{\"key\":\"main_logo\",\"url\":\"logo.png\"}]"));
        Config.replace(themed);
        // save serialises the current Config, which the line before made the themed one.
        features.save();
        Config back = themed.fromJson(LineappSettings.preferences.getString(LineappSettings.sp_config));
        assertSameConfig(themed, back);
        assertEquals("Anna", back.getUser().getName());
        assertEquals("anna@example.org", back.getUser().getEmail());
        // The stored hex goes through Color.parseColor. A key with no colour, like main_text,
        // gives 0.
        assertEquals(Color.parseColor("#FF3366"), features.loadColour("main_bg"));
        assertEquals(0, features.loadColour("main_text"));
        assertEquals("logo.png", features.loadImage("main_logo").getUrl());
    }

    /**
     * Compares field by field in list order; images are only counted, not compared by key or URL.
     */
    private static void assertSameConfig(Config expected, Config actual) {
        List<ConfigFeature<?>> a = expected.getFeatures(), b = actual.getFeatures();
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i).getId(), b.get(i).getId());
            assertEquals(a.get(i).getName(), b.get(i).getName());
            assertEquals(a.get(i).isUnlocked(), b.get(i).isUnlocked());
            assertEquals(a.get(i).getDefaultValue(), b.get(i).getDefaultValue());
        }
        assertEquals(expected.getUser().getName(), actual.getUser().getName());
        assertEquals(expected.getUser().getRole(), actual.getUser().getRole());
        assertEquals(expected.getUser().getEmail(), actual.getUser().getEmail());
        assertEquals(expected.getColors().size(), actual.getColors().size());
        for (int i = 0; i < expected.getColors().size(); i++) {
            assertEquals(expected.getColors().get(i).getKey(), actual.getColors().get(i).getKey());
            assertEquals(expected.getColors().get(i).getColour(), actual.getColors().get(i).getColour());
        }
        assertEquals(expected.getImages().size(), actual.getImages().size());
        assertEquals(expected.getLines().getLimit(), actual.getLines().getLimit());
    }
}

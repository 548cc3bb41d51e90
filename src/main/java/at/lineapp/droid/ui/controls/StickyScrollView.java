/*
 * Settings container that remembers the rows it added, so they can be removed later without
 * touching views the layout placed in the same content child.
 */
package at.lineapp.droid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import at.lineapp.droid.ui.settings.BaseSettingView;

import java.util.ArrayList;

/**
 * ScrollView holding the settings rows. Rows go into its single content child, after whatever the
 * layout already put there (the Wi-Fi row).
 */
public class StickyScrollView extends ScrollView {

    /**
     * Rows added by addSettings, in insertion order; cleared by removeSettings.
     */
    private final ArrayList<View> settings = new ArrayList<>();

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the row and appends it; rows appear in call order.
     */
    public void addSettings(BaseSettingView setting) {
        View row = setting.inflate();
        ((ViewGroup) getChildAt(0)).addView(row);
        settings.add(row);
    }

    /**
     * Removes the rows addSettings added and nothing else.
     */
    public void removeSettings() {
        ViewGroup content = (ViewGroup) getChildAt(0);
        for (View row : settings) {
            content.removeView(row);
        }
        settings.clear();
    }
}

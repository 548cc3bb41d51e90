/*
 * Shows the version row as "FLUX " followed by the given text, using the themed text color, and
 * opens the version information dialog when tapped.
 */
package at.lineapp.droid.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

public class VersionView extends BaseSettingView {


    private View.OnClickListener listener;
    private String displayText = "";

    public VersionView(Context context, String text) {
        super(context, R.layout.setting_version);
        displayText = text;
        listener = getOnClickListener();
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHandler.showVersionInformation(context);
            }
        };
    }

    @Override
    public void onInflate(ViewGroup view) {
        ((TextView) (view.findViewById(R.id.version_view))).setText("FLUX " + displayText);
        // The color is looked up under the key "version_view_text".
        UserInterfaceUtils.setTextColor("version_view_text",(TextView) (view.findViewById(R.id.version_view)));
        view.setOnClickListener(listener);

    }
}

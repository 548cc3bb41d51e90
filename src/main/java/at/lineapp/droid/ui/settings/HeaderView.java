/*
 * Section header row for the settings list. The title is resolved once in the constructor, and
 * each inflate writes it into the header layout with the header text and background colours.
 */
package at.lineapp.droid.ui.settings;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

public class HeaderView extends BaseSettingView {

    protected String text;

    public HeaderView(Context context, int textid) {
        super(context, R.layout.settings_header);
        // A text id of 0 gives an empty title instead of a resource lookup.
        text = textid == 0 ? "" : context.getString(textid);
    }

    @Override
    public void onInflate(ViewGroup view) {
        TextView textView = (TextView) view.findViewById(R.id.header_test);
        textView.setText(text);
        UserInterfaceUtils.setTextColor("settings_header_text", textView);
        UserInterfaceUtils.setBackgroundColor("settings_header_bg", view);
    }
}

/*
 * Inflates the first help page and gives its three lines the help-line text colour and their three
 * background views the help-line background colour. Both colours are looked up by key through
 * UserInterfaceUtils, with the same keys the second page uses for lines four to six.
 */
package at.lineapp.droid.ui.manual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

public class HelpPageOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_help_page_one, container, false);

        UserInterfaceUtils.setTextColor("help_line_text", (TextView) rootView.findViewById(R.id.help_line1));
        UserInterfaceUtils.setTextColor("help_line_text", (TextView) rootView.findViewById(R.id.help_line2));
        UserInterfaceUtils.setTextColor("help_line_text", (TextView) rootView.findViewById(R.id.help_line3));

        UserInterfaceUtils.setBackgroundColor("help_line_background", rootView.findViewById(R.id.help_line1_background));
        UserInterfaceUtils.setBackgroundColor("help_line_background", rootView.findViewById(R.id.help_line2_background));
        UserInterfaceUtils.setBackgroundColor("help_line_background", rootView.findViewById(R.id.help_line3_background));

        return rootView;
    }
}

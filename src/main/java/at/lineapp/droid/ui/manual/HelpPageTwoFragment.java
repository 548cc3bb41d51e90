/*
 * Inflates the second help page and colours lines four to six and their backgrounds with the same
 * help-line text and background keys the first page uses. All colour lookups happen once per
 * onCreateView.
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

public class HelpPageTwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager attaches it to the container after
        // onCreateView returns.
        View rootView = inflater.inflate(R.layout.fragment_help_page_two, container, false);

        UserInterfaceUtils.setTextColor("help_line_text", (TextView) rootView.findViewById(R.id.help_line4));
        UserInterfaceUtils.setTextColor("help_line_text", (TextView) rootView.findViewById(R.id.help_line5));
        UserInterfaceUtils.setTextColor("help_line_text", (TextView) rootView.findViewById(R.id.help_line6));

        UserInterfaceUtils.setBackgroundColor("help_line_background", rootView.findViewById(R.id.help_line4_background));
        UserInterfaceUtils.setBackgroundColor("help_line_background", rootView.findViewById(R.id.help_line5_background));
        UserInterfaceUtils.setBackgroundColor("help_line_background", rootView.findViewById(R.id.help_line6_background));

        return rootView;
    }
}

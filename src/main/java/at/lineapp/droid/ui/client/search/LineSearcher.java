/*
 * Ties a search text field and its close icon, both looked up in the given activity, to the search
 * state. Every edit stores a lowercased filter and posts it on UserInterfaceBus as a
 * SearchTextChangedEvent, and the close icon is shown only while the field holds text. Clearing
 * through the icon, the keyboard's search action and loss of focus each hide the soft keyboard.
 * getFilter returns the value stored by the most recent edit.
 */
package at.lineapp.droid.ui.client.search;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.events.SearchTextChangedEvent;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

import java.util.Locale;

public class LineSearcher {

    private Activity activity;
    private EditText textControl;
    private ImageView closeButton;
    private String filter = "";

    public LineSearcher(Activity activity)
    {
        this.activity = activity;
        // Both views must exist in the activity's current layout, so the activity's content view
        // has to be set before this object is constructed.
        this.textControl = (EditText)activity.findViewById(R.id.et_search_text);
        this.closeButton = (ImageView)activity.findViewById(R.id.iv_search_close);
        registerListeners();
    }

    private void registerListeners()
    {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged below, which hides the icon and posts
                // an empty filter, so clearing through the icon also reaches subscribers.
                textControl.setText("");
                closeButton.setVisibility(View.GONE);
                UserInterfaceUtils.hideSoftKeyboard(activity, closeButton);
            }
        });

        this.textControl.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(textControl.getText().length() > 0)
                {
                    closeButton.setVisibility(View.VISIBLE);
                    // The text is lowercased with the device locale, so typing "Ab" stores and
                    // posts "ab".
                    filter = textControl.getText().toString().toLowerCase(Locale.getDefault());
                }
                else
                {
                    filter = "";
                    closeButton.setVisibility(View.GONE);
                }
                UserInterfaceBus.instance().post(new SearchTextChangedEvent(filter));
            }
        });

        this.textControl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UserInterfaceUtils.hideSoftKeyboard(activity, closeButton);
                    // Returning true consumes the search action; any other action returns false so
                    // the editor's default handling still runs.
                    return true;
                }
                return false;
            }
        });

        this.textControl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    UserInterfaceUtils.hideSoftKeyboard(activity, textControl);
                }
            }
        });
    }

    public String getFilter() {
        return filter;
    }
}

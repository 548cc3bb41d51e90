/*
 * Base for rows in the settings list. A subclass passes its layout id, inflate builds a fresh view
 * from it on each call, and onInflate fills that view in.
 */
package at.lineapp.droid.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BaseSettingView {

    protected Context context;
    private int layoutId;

    public BaseSettingView(Context context, int layoutid) {
        this.layoutId = layoutid;
        this.context = context;
    }

    public View inflate() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout only supplies layout params for the root, which is why
        // attachToRoot is false.
        ViewGroup view = (ViewGroup) inflater.inflate(layoutId, new LinearLayout(context), false);
        onInflate(view);
        return view;
    }

    public abstract void onInflate(ViewGroup view);

    public String getString(int resId) {
        return context.getString(resId);
    }
}

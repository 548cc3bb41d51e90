package at.lineapp.droid.ui.controls;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

/**
 * Dialog with a coloured icon circle, title, linkified content and stacked buttons. Non-zero
 * colours from FeatureManager take priority over the built-in ones.
 */
@SuppressWarnings("unused")
public class LineappDialog extends Dialog {

    /* The title of the dialog */
    private TextView title;
    /* The content of the dialog */
    private TextView content;
    /* The layout element the buttons will be attached to */
    private ViewGroup layout;

    /* The colour related to the type of the dialog. */
    private int color;

    /**
     * Initializes a new dialog.
     * @param context The context in which the dialog should be shown.
     * @param color   The colour related to the type of the dialog.
     */
    public LineappDialog(Context context, int color) {
        // The second parameter is a colour value, not a style; the window style is always
        // DialogSlideAnim.
        super(context, R.style.DialogSlideAnim);
        this.color = color;

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogs_base);

        title = (TextView) findViewById(R.id.dlg_title);
        content = (TextView) findViewById(R.id.dlg_content);
        layout = (ViewGroup) findViewById(R.id.dlg_lay);

        // The dialogs_base layout background must be a GradientDrawable, or this cast throws.
        GradientDrawable gd = (GradientDrawable)layout.getBackground();
        // A value of 0 means no override and keeps the layout's own colour, so a fully transparent
        // black override cannot be expressed.
        if (FeatureManager.instance().loadColour("dialog_bg") != 0)
        {
            gd.setColor(FeatureManager.instance().loadColour("dialog_bg"));
        }

        // A transparent window lets only the shaped layout background show around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Adds a button with the default colour which is related to the type of the dialog and registers a callback, which shall be executed when the button gets clicked.
     * After having clicked the button the dialog gets closed.
     * @param title	   Displayed title of the button.
     * @param listener The code callback which is executed when the button gets clicked.
     */
    public void addButton(String title, View.OnClickListener listener) {
        // Uses the dialog's colour, which is already a resolved colour value rather than a
        // resource id.
        addButton(title, color, listener);
    }

    /**
     * Adds a button with the default colour which is related to the type of the dialog.
     * @param title	   String resource identifier for the button title
     * @param listener The code callback which is executed when the button gets clicked.
     */
    public void addButton(int title, View.OnClickListener listener) {
        addButton(getContext().getString(title), listener);
    }

    /**
     * Adds a button with a custom colour.
     * @param title	   String resource identifier for the button title
     * @param color	   Custom resource identifier for the button colour.
     * @param listener The code callback which is executed when the button gets clicked.
     */
    public void addButton(int title, int color, View.OnClickListener listener) {
        // Here color is a resource id and is resolved to a colour value; passing an already
        // resolved colour to this overload would fail the resource lookup.
        addButton(getContext().getString(title), getContext().getResources().getColor(color), listener);
    }

    /**
     * Adds a button with a custom colour and registers a callback, which shall be executed when the button gets clicked. After having clicked
     * the button the dialog gets closed.
     * @param title	   Displayed title of the button.
     * @param color	   Custom button colour.
     * @param listener The code callback which is executed when the button gets clicked.
     */
    @SuppressLint("InflateParams")
    public void addButton(String title, int color, final View.OnClickListener listener) {
        // With a null parent, the layout_ attributes of the dialogs_button root are ignored, and
        // addView applies the defaults of the dialog layout.
        View view = getLayoutInflater().inflate(R.layout.dialogs_button, null);
        Button btn = (Button) view.findViewById(R.id.dlg_button);

        // The button background must be a GradientDrawable; its fill is replaced by the given
        // colour.
        GradientDrawable background = (GradientDrawable) btn.getBackground();
        background.setColor(color);
        btn.setText(title);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }

                // Dismiss runs after the listener, so the listener still sees the dialog showing.
                dismiss();
            }
        });

        UserInterfaceUtils.addUserTouchListener(btn);

        // Buttons are appended in the order they are added.
        layout.addView(view);
    }

    /**
     * Sets the title of the dialog.
     * @param title String to be shown as title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    /**
     * Sets the content of the dialog and enables htmllink support.
     * @param content String to be shown as the dialog's content.
     */
    public void setContent(CharSequence content) {
        setContent(content, true);
    }

    /**
     * Sets the content of the dialog.
     * @param content String to be shown as the dialog's content.
     * @param makeLinks Enables htmllink support if set to true.
     */
    public void setContent(CharSequence content, Boolean makeLinks) {
        this.content.setText(content);

        if (makeLinks) {
            // Linkify.ALL turns URLs, e-mail addresses, phone numbers and map addresses into
            // clickable spans. makeLinks is unboxed here, so it must not be null.
            Linkify.addLinks(this.content, Linkify.ALL);
        }
    }

    /**
     * Sets the content of the dialog and enables htmllink support.
     * @param content String resource identifier which points to the string to be shown as the dialog's content.
     */
    public void setContent(int content) {
        setContent(content, true);
    }

    /**
     * Sets the content of the dialog.
     * @param content String resource identifier which points to the string to be shown as the dialog's content.
     * @param makeLinks Enables htmllink support if set to true.
     */
    public void setContent(int content, Boolean makeLinks) {
        // Here content is a string resource id, not the text itself.
        this.content.setText(content);

        if (makeLinks) {
            Linkify.addLinks(this.content, Linkify.ALL);
        }
    }

    /**
     * Sets the resource identifier of the icon which shall be shown in the dialog. The circle behind the icon gets the dialog's colour.
     * @param icon Custom resource identifier of the icon.
     */
    public void setIcon(int icon) {
        setIconDrawable(icon, true);
    }

    /**
     * Sets the resource identifier of the icon which shall be shown in the dialog.
     * @param resource           Resource identifier of the bitmap.
     * @param setColorFilter     Defines if the circle behind the icon gets the dialog's colour.
     */
    private void setIconDrawable(int resource, boolean setColorFilter) {
        // dlg_shape needs a LayerDrawable background with layers dlg_circle_small and
        // dlg_circle_icon, or the casts and lookups fail.
        LayerDrawable shapeLayer = (LayerDrawable) findViewById(R.id.dlg_shape).getBackground();

        if (setColorFilter) {
            GradientDrawable circle = (GradientDrawable) shapeLayer.findDrawableByLayerId(R.id.dlg_circle_small);
            circle.setColor(color);
        }

        // The icon resource must decode as a bitmap; it replaces the icon layer on every call.
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getContext().getResources(), resource));
        shapeLayer.setDrawableByLayerId(R.id.dlg_circle_icon, drawable);
    }

    private static class LineappDialogFactory {
        /**
         * Creates and initializes a new dialog.
         * @param context  The context in which the dialog should be shown.
         * @param color	   The colour related to the type of the dialog.
         * @param icon     Custom resource identifier of the dialog's icon.
         * @param sticky   If set to true, the dialog can only be closed explicitly by the user.
         * @return A new instance of the {@link at.lineapp.droid.ui.controls.LineappDialog} class.
         */
        public static LineappDialog create(Context context, int color, int icon, boolean sticky) {
            LineappDialog dlg = new LineappDialog(context, color);
            dlg.setIcon(icon);
            // A sticky dialog cannot be closed with the back key or by touching outside it; only
            // its buttons close it.
            dlg.setCancelable(!sticky);
            return dlg;
        }
    }

    /**
     * Creates an alert dialog with default colour related to the dialog type.
     * @param context The context in which the dialog should be shown.
     * @return A new dialog of type alert.
     */
    public static LineappDialog alert(Context context) {
        // A non-zero override for the dialog type wins; otherwise the type's colour resource is
        // used.
        int color = FeatureManager.instance().loadColour("alert_dialog");
        if (color == 0)
            color = getColor(context, R.color.dlg_alert);

        return LineappDialogFactory.create(context, color, R.drawable.dlg_alert, false);
    }

    /**
     * Creates an information dialog with default colour related to the dialog type.
     * @param context The context in which the dialog should be shown.
     * @return A new dialog of type information.
     */
    public static LineappDialog info(Context context) {
        int color = FeatureManager.instance().loadColour("info_dialog");
        if (color == 0)
            color = getColor(context, R.color.dlg_info);

        return LineappDialogFactory.create(context, color, R.drawable.dlg_info, false);
    }

    /**
     * Gets the colour for the passed resource id.
     * @param context The context in which the dialog should be shown.
     * @param resId A colour resource identifier.
     */
    private static int getColor(Context context, @SuppressWarnings("SameParameterValue") int resId)
    {
        return context.getResources().getColor(resId);
    }
}

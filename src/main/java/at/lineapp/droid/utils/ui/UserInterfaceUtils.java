/*
 * Static helpers for views. Theme lookups go through FeatureManager and ImageLoader; the rest wrap
 * Android calls for visibility, the keyboard, URLs, enabling, list snapping, press feedback, text
 * and fonts. No state is kept apart from the logger.
 */
package at.lineapp.droid.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.base.ConfigImage;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.images.ImageLoader;
import at.lineapp.droid.utils.threading.ThreadUtils;

import java.util.Locale;

import org.slf4j.Logger;

/**
 * View helpers. The theme methods apply a colour or image configured under a key; a key that is
 * not configured changes nothing and answers false, so the caller applies its own fallback.
 */
public class UserInterfaceUtils {

    private static Logger Log = LogUtils.create(UserInterfaceUtils.class);

    public static void setTextColor(String key, TextView view) {
        int colour = FeatureManager.instance().loadColour(key);
        // A colour value of 0 is treated as not configured, and the view keeps its current text
        // colour.
        if (colour != 0) {
            view.setTextColor(colour);
        }
    }

    /**
     * Answers true only when a non-zero colour was found and applied.
     */
    public static boolean setBackgroundColor(String key, View view) {
        int colour = FeatureManager.instance().loadColour(key);
        if (colour == 0) {
            return false;
        }
        view.setBackgroundColor(colour);
        return true;
    }

    public static void setBackgroundColor(Context context, int colorResId, View view) {
        // Resolves the colour resource through the context's resources before applying it.
        view.setBackgroundColor(context.getResources().getColor(colorResId));
    }

    public static void setBackgroundColor(View view, String colour) {
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, and that
        // reaches the caller.
        view.setBackgroundColor(Color.parseColor(colour));
    }

    public static boolean setBackgroundImage(String key, ImageView view) {
        ConfigImage image = FeatureManager.instance().loadImage(key);
        if (image == null) {
            return false;
        }
        // Answers true once a configured image's url has been passed to ImageLoader.
        ImageLoader.instance().display(image.getUrl(), view);
        return true;
    }

    public static void toggleVisibility(View view, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides through the alpha value only, so the view keeps its place and its listeners.
     */
    public static void toggleAlpha(View view, boolean visible) {
        view.setAlpha(visible ? 1f : 0f);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when the system returns no input method manager.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app can view the url, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent);
    }

    /**
     * Enables or disables every view below group, but not group itself.
     */
    public static void disableEnableControls(boolean enable, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                // Depth-first, so nested groups are handled at any depth.
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * When scrolling stops, the list scrolls on to the row that is more than half in view at its
     * top.
     */
    public static void addItemSnapping(final ListView list) {
        // setOnScrollListener replaces any scroll listener the list had.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE || view.getChildCount() == 0) {
                    return;
                }
                View first = view.getChildAt(0);
                int top = first.getTop() - view.getPaddingTop();
                // Already aligned. Returning here also ends the loop, since the snap scroll itself
                // ends in the idle state and calls this again.
                if (top == 0) {
                    return;
                }
                int position = view.getFirstVisiblePosition();
                // Example: with a 100-pixel row scrolled up by 60, -top is 60 > 50 and the list
                // moves on to the next row; scrolled up by 40, it returns to this row.
                if (-top > first.getHeight() / 2) {
                    position++;
                }
                list.smoothScrollToPositionFromTop(position, 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Dims the view while it is pressed. The touch is not consumed, so the click listener still
     * fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addUserTouchListener(View view) {
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // false lets the event go on to the view's own handling, including click.
                return false;
            }
        });
    }

    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // Only the first character changes, using the device's default locale; null and "" come
        // back as given.
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static boolean isEmailValid(CharSequence email) {
        // null answers false instead of failing in the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void setTextViewDelayed(Context context, final TextView view, final String text, long delay) {
        // The text is set inside a Runnable given to ThreadUtils.runOnUiThread together with the
        // delay.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        }, delay);
    }

    /**
     * Loads assets/fonts/NAME.ttf. A font that can't be loaded leaves the view's font as it is.
     */
    public static void setFont(Context context, String fontName, TextView view) {
        try {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf"));
        } catch (Exception ex) {
            Log.warn("could not load font " + fontName, ex);
        }
    }
}

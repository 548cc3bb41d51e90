/*
 * A self-reposting Runnable advances a counter from 0 to 3 every PERIOD milliseconds and appends
 * that many dots to the text captured at construction. Attaching starts it, detaching pauses it
 * and stop() ends it for good.
 */
package at.lineapp.droid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of waiting dots: after its text it shows one, two, three dots in turn until stop().
 */
public class DotsTextView extends TextView {

    private static final long PERIOD = 400;

    private final CharSequence base;
    private int dots = 0;
    private boolean playing = true;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The counter wraps from 3 to 0, so substring yields "", ".", "..", "..." in turn.
            dots = (dots + 1) % 4;
            setText(base + "...".substring(0, dots));
            postDelayed(this, PERIOD);
        }
    };

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        base = getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            // Removed first so a repeated attach never leaves two loops running.
            removeCallbacks(step);
            postDelayed(step, PERIOD);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    /**
     * Stops the dots, leaving the text as it was given.
     */
    public void stop() {
        playing = false;
        removeCallbacks(step);
        setText(base);
    }
}

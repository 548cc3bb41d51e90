/*
 * Round, self-dimming image button: an outline provider clips the view to its largest centred
 * circle, and the pressed state lowers alpha.
 */
package at.lineapp.droid.ui.controls;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * ImageView shown as a round button: background and image are clipped to a circle, and it dims
 * while pressed.
 */
public class CircleButton extends ImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The circle fits the shorter side; for a 120x80 view, size is 80, left 20 and top
                // 0, giving the oval 20,0 to 100,80.
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        setClipToOutline(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on each press change: alpha is 0.6 while pressed and 1 after release.
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}

/*
 * Fade helpers that load the fade_in and fade_out animation resources and tie the view's
 * visibility to the animation: the view is hidden only after the fade-out ends and made visible
 * before the fade-in starts.
 */
package at.lineapp.droid.utils.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import at.lineapp.droid.R;

public class AnimUtils {

    /**
     * Fades the view out and sets it GONE when the fade ends.
     */
    public static void fadeOutAndHide(Context context, final View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set here rather than before starting, since a hidden view would not show
                // the fade.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Shows the view at once and fades it in over the given time.
     */
    public static void fadeInAndShow(Context context, View view, long duration) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        // Overrides whatever duration the fade_in resource sets.
        fadeIn.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
    }
}

/*
 * Runs the phone's vibrator for a given number of milliseconds, and skips the call when the
 * context gives back no vibrator service or the hardware reports none.
 */
package at.lineapp.droid.utils.ui;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtils {

    /**
     * Vibrates for the given milliseconds; does nothing on a device without a vibrator.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}

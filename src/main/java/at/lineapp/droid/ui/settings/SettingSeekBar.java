/*
 * Settings row holding the audio feedback volume slider. onInflate restores the stored progress,
 * and each change is written to preferences at once. Releasing the thumb posts the last value on
 * the UI bus as an AudioAssisstantSeekBarChangedEvent. A touch listener keeps the scrolling parent
 * from taking over drags.
 */
package at.lineapp.droid.ui.settings;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import at.lineapp.droid.R;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.AudioAssisstantSeekBarChangedEvent;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.bus.UserInterfaceBus;

import org.slf4j.Logger;

public class SettingSeekBar extends BaseSettingView {

    private static Logger Log = LogUtils.create(SettingSeekBar.class);
    private SeekBar seekbarAudio = null;

    public SettingSeekBar(Context context) {
        super(context, R.layout.setting_seekbar);
    }

    @Override
    public void onInflate(ViewGroup view) {
        seekbarAudio = (SeekBar) view.findViewById(R.id.sb_audioFeedback);
        seekbarAudio.setOnSeekBarChangeListener(getSeekBarChangeListener());
        // With nothing stored, the slider starts at half its maximum, for example 50 for a max of
        // 100. The listener is set before setProgress, so restoring a non-zero value also fires
        // onProgressChanged and writes it back.
        seekbarAudio.setProgress(LineappSettings.preferences.getInt("setting_audio_progress",
                seekbarAudio.getMax() / 2));
        seekbarAudio.setOnTouchListener(getOnTouchListener());
    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // keep the scrolling parent from stealing the drag gesture
                seekbarAudio.getParent().requestDisallowInterceptTouchEvent(true);
                // false lets the seek bar still handle the touch itself.
                return false;
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            // The last progress seen, shared by both callbacks; it stays 0 until the first change,
            // which restoring a non-zero value already triggers.
            int progressChanged = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                LineappSettings.preferences.putInt("setting_audio_progress", progressChanged);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release of the thumb notifies listeners, so dragging does not post an
                // event on every step.
                UserInterfaceBus.instance().post(new AudioAssisstantSeekBarChangedEvent(progressChanged));

            }
        };
    }
}

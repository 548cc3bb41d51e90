/*
 * Audio control behaviour whose enableSendingAudio always returns true.
 */
package at.lineapp.droid.audio;

import at.lineapp.lineapplib.audio.behaviours.AudioControlBehaviour;

public class AndroidAudioControlBehaviour extends AudioControlBehaviour {

    @Override
    public boolean enableSendingAudio() {
        return true;
    }
}

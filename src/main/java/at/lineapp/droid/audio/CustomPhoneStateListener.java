/*
 * Mutes the microphone of the given MediaPlayer for the length of a phone call and restores its
 * earlier state afterwards. inCall and microphoneWasOn carry state between calls to
 * onCallStateChanged: the first non-idle state saves the state and mutes, and the next idle state
 * restores it.
 */
package at.lineapp.droid.audio;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import at.lineapp.lineapplib.audio.MediaPlayer;

/**
 * Turns the microphone off while a call rings or is active and back to what it was when the call
 * ends.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    private final MediaPlayer audioManager;
    private boolean inCall = false;
    /**
     * Only meaningful while inCall is true; it is written once per call, before muting.
     */
    private boolean microphoneWasOn;

    public CustomPhoneStateListener(MediaPlayer audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (audioManager == null) {
            return;
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // Also called once on registration, when no call was going on.
            if (inCall) {
                inCall = false;
                audioManager.toggleMicrophone(microphoneWasOn);
            }
        } else if (!inCall) {
            // Ringing, then off the hook: the state before the call is kept from the first one.
            inCall = true;
            microphoneWasOn = audioManager.isMicrophoneOn();
            audioManager.toggleMicrophone(false);
        }
    }
}

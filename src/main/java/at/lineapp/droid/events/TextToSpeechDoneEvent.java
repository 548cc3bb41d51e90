/*
 * Carries a Boolean status, supplied by the caller, when text to speech finishes.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class TextToSpeechDoneEvent extends BaseEvent<Boolean> {
    public TextToSpeechDoneEvent(Boolean status) {
        super(status);
    }
}

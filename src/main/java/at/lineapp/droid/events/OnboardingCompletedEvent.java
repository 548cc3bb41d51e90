/*
 * Carries a Boolean status, supplied by the caller, for onboarding completion.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class OnboardingCompletedEvent extends BaseEvent<Boolean> {
    public OnboardingCompletedEvent(Boolean status) {
        super(status);
    }
}

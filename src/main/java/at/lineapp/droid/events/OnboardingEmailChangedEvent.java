/*
 * Carries a Boolean status, supplied by the caller, for an onboarding email change.
 */
package at.lineapp.droid.events;

import at.lineapp.lineapplib.events.BaseEvent;

public class OnboardingEmailChangedEvent extends BaseEvent<Boolean> {
    public OnboardingEmailChangedEvent(Boolean status) {
        super(status);
    }
}

package at.lineapp.droid.activities.onboarding.fragments;

import android.app.Fragment;

/**
 * a parent fragment for the onboarding
 * 
 */
public abstract class OnboardingFragment extends Fragment {

    /**
     * 
     * loads a user information into the views
     * 
     */
    public abstract void load();

    /**
     * 
     * saves a user information from the views
     * 
     */
    public abstract void save();
}

package at.lineapp.droid.activities.onboarding;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.MainActivity;
import at.lineapp.droid.activities.onboarding.fragments.EmailFragment;
import at.lineapp.droid.activities.onboarding.fragments.StartFragment;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.OnboardingCompletedEvent;
import at.lineapp.droid.events.OnboardingEmailChangedEvent;
import at.lineapp.droid.utils.bus.UserInterfaceBus;

import com.squareup.otto.Subscribe;

/**
 * decides which onboarding fragment is shown
 */
public class Onboarding {
    private MainActivity activity;
    private FragmentManager manager;
    
    /**
     * Registers on the bus at construction so the email and completion events from the fragments
     * reach this object.
     */
    public Onboarding(MainActivity activity){
        UserInterfaceBus.instance().register(this);
        this.activity = activity;
        this.manager = activity.getFragmentManager();
    }
    
    public void start(){
        // load correct fragment
        this.loadCorrectFragment(launchProfileScreen());
    }

    /**
     * loads a fragment as the first (root) on the stack
     *
     * @param frag
     *            to load fragment
     */
    private void loadFragment(Fragment frag) {
        try {
            // Pops the whole back stack (no name, inclusive) so the next fragment becomes the
            // root. Any exception is ignored and the replace still runs.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            // n
            // o
            // o
            // p
        }

        FragmentTransaction trans = manager.beginTransaction();
        // The transaction is not added to the back stack, so back never returns to an earlier
        // step.
        trans.replace(R.id.lay_container, frag);
        trans.commit();
    }
    
    /**
     * @return true if an email is stored in the preferences
     */
    private boolean launchProfileScreen() {
        Log.e("FEATUREPROVIDER", "pref = " + LineappSettings.preferences);
        String email = LineappSettings.preferences.getString("email");
        // Only null counts as missing. An empty string, as EmailFragment.reset stores, returns
        // true here.
        return (email != null);
    }

    /**
     * load correct fragment of onboarding
     *
     * @param launch
     *            true to show the start fragment
     */
    private void loadCorrectFragment(boolean launch) {
        // Premium users always get StartFragment, whatever the email state.
        if (launch || FeatureManager.instance().isPremium()) {
            loadFragment(new StartFragment());
        } else {
            loadFragment(new EmailFragment());
        }
    }

    /**
     * when the email step is done (this is the reaction of an event broadcasted from {@link EmailFragment}
     * 
     * @param event
     */
    @Subscribe
    public void onOnboardingEmailChanged(OnboardingEmailChangedEvent event) {
        this.loadCorrectFragment(event.get());
    }

    /**
     * when onboarding is completed (this is the reaction of an event broadcasted from {@link StartFragment}
     * 
     * @param event
     */
    @Subscribe
    public void onOnboardingCompleted(OnboardingCompletedEvent event) {
        // Only a true completion starts the main activity.
        if (event.get()) {
            this.activity.start();
        }
    }

}

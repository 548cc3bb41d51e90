/*
 * Lets the user enter an email address during onboarding, or skip it. onCreateView inflates and
 * colours the views, loads config images, then runs load, reset and registerListeners in that
 * order. Because load runs before reset, the screen reflects the email stored before it opened,
 * and the stored email, name and role are then cleared. With an email shown, the field is disabled
 * and yes/no buttons replace next. Next is usable only for a valid address; it saves the trimmed
 * text and posts OnboardingEmailChangedEvent(true). Skip posts the same event without saving, and
 * no clears the field and returns to the editable state.
 */
package at.lineapp.droid.activities.onboarding.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.base.ConfigImage;
import at.lineapp.droid.events.OnboardingEmailChangedEvent;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.images.ImageLoader;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

import java.util.GregorianCalendar;

/**
 * onboarding step where the user enters an email address
 * 
 */
public class EmailFragment extends OnboardingFragment {

    /**
     * Hidden while a stored email is shown and whenever the typed text is a valid address.
     */
    private TextView skip;
    private TextView label;
    private TextView enterEmail;
    private TextView tos;
    private ImageButton next;

    private View view;
    /**
     * Holds the yes and no buttons, shown instead of next when an email is stored.
     */
    private View btnContainer;
    private EditText email;
    private Button yes;
    private Button no;

    /**
     * do corresponding logic if the next button is enabled
     */
    private boolean isNextButtonEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_onboarding_email, container, false);
        
        // apply color modifier for labels
        UserInterfaceUtils.setTextColor("main_email_label_text", (TextView) this.view.findViewById(R.id.main_email_enter_email));
        UserInterfaceUtils.setTextColor("main_email_label_text", (TextView) this.view.findViewById(R.id.main_email_description));
        UserInterfaceUtils.setTextColor("main_email_label_text", (TextView) this.view.findViewById(R.id.main_email_agb));
        UserInterfaceUtils.setTextColor("main_email_label_text", (TextView) this.view.findViewById(R.id.main_email_skip));

        this.btnContainer = this.view.findViewById(R.id.frag_change_email_container);
        this.email = (EditText) this.view.findViewById(R.id.frag_email_address);
        UserInterfaceUtils.setTextColor("main_email_text", this.email);
        this.skip = (TextView) this.view.findViewById(R.id.main_email_skip);
        this.label = (TextView) this.view.findViewById(R.id.main_email_description);
        this.enterEmail = (TextView) this.view.findViewById(R.id.main_email_enter_email);
        this.tos = (TextView) this.view.findViewById(R.id.main_email_agb);
        this.next = (ImageButton) this.view.findViewById(R.id.frag_email_next);
        this.yes = (Button) this.view.findViewById(R.id.frag_email_yes);
        UserInterfaceUtils.setBackgroundColor("main_email_btn_yes", this.yes);
        UserInterfaceUtils.setTextColor("main_email_btn_yes_text", this.yes);
        this.no = (Button) this.view.findViewById(R.id.frag_email_no);
        UserInterfaceUtils.setBackgroundColor("main_email_btn_no", this.no);
        UserInterfaceUtils.setTextColor("main_email_btn_no_text", this.no);

        // TODO: modfiy the color in the config
        this.email.setHintTextColor(this.getResources().getColor(R.color.white_trans));

        // Views must be looked up before load and registerListeners, which use them without null
        // checks except in load.
        this.loadImages();
        this.load();
        this.reset();
        this.registerListeners();

        return view;
    }

    @Override
    public void load() {
        // Guard for calls made before onCreateView has set the views; load is also re-run by the
        // no button.
        if ((this.email != null) && (this.label != null)) {
            boolean hasEmail = this.hasEmail();
            if (hasEmail) {
                this.email.setText((LineappSettings.preferences.getString("email")));
            }
            this.toggleLabels(hasEmail);
            this.toggleButtons(hasEmail);
            this.toggleEmail(hasEmail);
            // Runs last so its skip visibility overrides the one set by toggleLabels, and it sets
            // the initial value of isNextButtonEnabled.
            this.toggleNextButton();
        }
    }

    @Override
    public void save() {
        if (this.email != null) {
            // Trimmed, so whitespace-only input is saved as an empty string.
            String emailText = this.email.getText().toString().trim();
            
            // track the registration, only of an entered email
            if (emailText.length() != 0) {
                // Registration is tracked only for a non-empty address; the no button saves empty
                // text and so is not tracked.
                TrackingEvents.userRegistered(new GregorianCalendar());
            }
            
            
            
            LineappSettings.preferences.putString("email", emailText);
        }
    }
    
    private void loadImages(){
        // Each config image key names a view id in this app's package; any failure while resolving
        // or displaying one image is swallowed, so the remaining images still load.
        for(ConfigImage image : FeatureManager.instance().getImages()){
            try{
                int id = this.getResources().getIdentifier(image.getKey(), "id", this.getActivity().getPackageName());
        
                ImageLoader.instance().display(image.getUrl(), (ImageView) this.view.findViewById(id));            
            } catch (Exception e){
                // n
                // o
                // p
            }
        }
    }

    
    /**
     * reset email, user name and role
     */
    private void reset() {
        // Overwrites with empty strings, which hasEmail treats the same as no email.
        LineappSettings.preferences.putString("email", "");
        LineappSettings.preferences.putString("name", "");
        LineappSettings.preferences.putString("role", "");
    }

    /**
     * 
     * sets the visibility of the labels
     * 
     * @param hasEmail true if email already saved
     */
    private void toggleLabels(boolean hasEmail) {
        // The terms link and skip are offered only while no email is stored.
        UserInterfaceUtils.toggleVisibility(this.tos, !hasEmail);
        UserInterfaceUtils.toggleVisibility(this.skip, !hasEmail);
    }

    /**
     * 
     * registers listeners
     * 
     */
    private void registerListeners() {
        this.skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping saves nothing; the posted true makes Onboarding show StartFragment.
                if (EmailFragment.this.next != null) {
                    try {
                        UserInterfaceBus.instance().post(new OnboardingEmailChangedEvent(true));
                    } catch (Exception e) {
                        // print
                        Log.i("STEPPROBLEM", "skip", e);
                    }
                }
            }
        });

        this.tos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    UserInterfaceUtils.openUrl(EmailFragment.this.getActivity(), EmailFragment.this.getString(R.string.url_tos));
                } catch (Exception e) {
                    // n
                    // o
                    // p
                }
            }
        });

        this.next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set by toggleNextButton on every text change, so a click reflects the current
                // text.
                if (EmailFragment.this.isNextButtonEnabled) {
                    EmailFragment.this.save();

                    try {
                        UserInterfaceBus.instance().post(new OnboardingEmailChangedEvent(true));
                    } catch (Exception e) {
                        // print
                        Log.i("STEPPROBLEM", "next", e);
                    }
                } else {
                    // Alpha 1 to 0 over 250 ms, repeated once in reverse, makes the prompt fade
                    // out and back in over about 500 ms to show that input is required.
                    Animation animation = new AlphaAnimation(1, 0);

                    animation.setDuration(250);

                    animation.setInterpolator(new LinearInterpolator());

                    animation.setRepeatCount(1);

                    animation.setRepeatMode(Animation.REVERSE);

                    EmailFragment.this.enterEmail.startAnimation(animation);
                }
            }
        });

        // Only onTextChanged matters; each edit re-runs validation and updates the next button and
        // skip.
        this.email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EmailFragment.this.toggleNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // n
                // o
                // p
            }

            @Override
            public void afterTextChanged(Editable s) {
                // n
                // o
                // p
            }
        });

        this.no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving the emptied field stores "", so the following load sees no email and
                // returns to the editable state with next and skip.
                EmailFragment.this.email.setText("");
                EmailFragment.this.save();
                EmailFragment.this.load();
            }
        });

        this.yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Yes reuses the next logic, so the stored address shown in the field is validated
                // and saved again before the event is posted.
                EmailFragment.this.next.performClick();
            }
        });

    }

    /**
     * sets visibility of the buttons yes and no, and the visibility of the next button according to the parameters
     * 
     * @param hasEmail true if email already saved
     */
    private void toggleButtons(boolean hasEmail) {
        // Exactly one of the yes/no container and the next button is visible.
        if (hasEmail) {
            this.btnContainer.setVisibility(View.VISIBLE);
            this.next.setVisibility(View.GONE);
        } else {
            this.btnContainer.setVisibility(View.GONE);
            this.next.setVisibility(View.VISIBLE);
        }
    }

    /**
     * sets colors and enabled state of the email field according to the parameter
     * 
     * @param hasEmail true if email already saved
     */
    private void toggleEmail(boolean hasEmail) {
        // A stored email is shown greyed out and cannot be edited until the user answers no.
        if (hasEmail) {
            this.email.setTextColor(this.getActivity().getResources().getColor(R.color.white_trans));
            this.email.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cool_black_disabled));
            this.email.setEnabled(false);
        } else {
            this.email.setTextColor(this.getActivity().getResources().getColor(R.color.white));
            this.email.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cool_black));
            this.email.setEnabled(true);
        }
    }

    /**
     * returns whether email has been saved in shared preferences
     * 
     * @return true if email already saved
     */
    private boolean hasEmail() {
        String mail = (LineappSettings.preferences.getString("email"));
        // Both null and an empty string count as no email.
        return (mail != null) && !"".equals(mail);
    }

    /**
     * sets the correct background color and value for the next button
     */
    private void toggleNextButton() {
        if ((this.next != null) && (this.email != null)) {
            String text = this.email.getText().toString().trim();
            // Enabled only for non-empty trimmed text that isEmailValid accepts.
            this.isNextButtonEnabled = (text.length() != 0) && UserInterfaceUtils.isEmailValid(text);
            if (this.isNextButtonEnabled) {
                // If the config colour call returns false, the default cool_black is used instead.
                if (!UserInterfaceUtils.setBackgroundColor("main_email_btn_next", this.next)) {
                    this.next.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cool_black));
                }
                this.skip.setVisibility(View.GONE);
            } else {
                // A disabled look plus a visible skip link gives the user a way on without a valid
                // address.
                this.next.setBackgroundColor(this.getActivity().getResources().getColor(R.color.cool_black_disabled));
                this.skip.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Entry screen that runs the startup checks and then hands over to the onboarding flow. On create
 * it looks for app updates, checks how long the device has been offline, and starts Onboarding
 * with this activity. start then identifies the user for tracking, opens LineActivity and finishes
 * this screen. The last time the app was seen online is kept in preferences as an ISO 8601 string.
 */
package at.lineapp.droid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.onboarding.Onboarding;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.Market;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.network.NetworkUtils;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.utils.date.ISO8601;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MainActivity extends Activity
{
    private Onboarding onboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The UI thread is named before anything else runs on it.
        ThreadUtils.nameUiThread(MainActivity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UserInterfaceUtils.setBackgroundColor("main_bg", findViewById(R.id.lay_container));

        Intent intent = getIntent();
        intent.getAction();
        intent.getData();

        Market.checkForUpdates(this);
        checkLastOnlineDate();

        onboarding = new Onboarding(this);
        onboarding.start();
    }

    @Override
    protected void onDestroy()
    {
        // Takes the onboarding object off the UI bus when this screen goes away.
        UserInterfaceBus.instance().unregister(onboarding);
        super.onDestroy();
    }

    public void start()
    {
        TrackingEvents.profile_identifyUser();
        startActivity(new Intent(this, LineActivity.class));
        // Finishing removes this screen, so back from LineActivity does not return here.
        finish();
    }

    private void checkLastOnlineDate()
    {
        // Any exception, such as a stamp that cannot be parsed, is swallowed, so startup goes on
        // without the check.
        try
        {
            // When online, the stamp is only refreshed to now and no warning is shown.
            if(NetworkUtils.checkInternetConnection(this))
            {
                saveLastOnlineDateToSettings();
            }
            else
            {
                String oldDate = LineappSettings.preferences.getString("lastOnlineDate");
                if(oldDate != null && oldDate != "")
                {
                    // warn when the app has not been online for more than two weeks
                    Calendar date = ISO8601.toCalendar(oldDate);
                    // Example: a stamp 15 days old plus 14 days lies a day in the past, so now is
                    // after it and the dialog shows; a stamp 10 days old gives a date 4 days
                    // ahead, and nothing shows.
                    date.add(Calendar.WEEK_OF_YEAR, 2);
                    Calendar cal = GregorianCalendar.getInstance();

                    if(cal.after(date))
                    {
                        // Both buttons reset the stamp to now, so the next warning comes two weeks
                        // later at the earliest.
                        DialogHandler.showNotOnlineInForAWhile(this, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                saveLastOnlineDateToSettings();
                            }
                        },
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                saveLastOnlineDateToSettings();
                            }
                        });
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    private void saveLastOnlineDateToSettings()
    {
        LineappSettings.preferences.putString("lastOnlineDate", ISO8601.now());
    }
}

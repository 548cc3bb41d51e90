/*
 * Sets up the app's shared services once at process start, in a fixed order inside onCreate. The
 * environment is installed first, and the preference store and notifications come next, because
 * feature loading, tracking and crash-reporting setup read them through static holders. A launch
 * counter kept in preferences is bumped and sent with the start events, and the installed version
 * name is copied into the settings. Any exception in the chain is logged and the remaining steps
 * are skipped, but the base onCreate still runs.
 */
package at.lineapp.droid;

import android.app.Application;
import android.content.pm.PackageManager;

import at.lineapp.droid.analytics.Tracking;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.environments.DebugEnvironment;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.iap.ProductManager;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.SharedPreferences;
import at.lineapp.droid.utils.images.ImageLoader;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.NotificationUtils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.slf4j.Logger;

public class LineappApplication extends Application
{
    private  static Logger Log = LogUtils.create(LineappApplication.class);

    @Override
    public void onCreate()
    {
        try
        {
            // Must come first, since later steps such as initCrashReporting read
            // Environment.instance().
            Environment.init(new DebugEnvironment());

            // Runs before loadConfig and initTracking because both depend on the preferences and
            // notifications placed in LineappSettings here.
            initUtils();
            loadConfig();

            initGeneral();
            initTracking();
            initConfigFixes();
            initCrashReporting();
        }
        catch (Exception e)
        {
            Log.error("major failure", e);
        }

        super.onCreate();
    }

    private void initUtils()
    {
        ThreadUtils.setContext(this);
        LineappSettings.notifications = new NotificationUtils(this);
        LineappSettings.preferences = new SharedPreferences(this, "LINEAPP");
    }

    private void loadConfig()
    {
        FeatureManager.instance().load();
    }

    private void initGeneral()
    {
        ProductManager.instance().init(this);
        ImageLoader.instance().init(this);
    }

    private void initCrashReporting()
    {
        boolean debugMode = Environment.instance().debugMode;
    }

    private void initTracking()
    {
        Tracking.init(this);

        // A stored value of -1 is taken as "never counted", so the first launch stores 1;
        // otherwise the count grows by one, e.g. 4 becomes 5.
        int launches = LineappSettings.preferences.getInt("launches");

        if(launches == -1)
        {
            LineappSettings.preferences.putInt("launches", 1);
        }
        else
        {
             ++launches;
             LineappSettings.preferences.putInt("launches", launches);
        }

        // Kept in its own try so a failing event is only logged here and does not reach onCreate's
        // catch, which would skip initConfigFixes and initCrashReporting.
        try
        {
            TrackingEvents.general_appStarted();
            TrackingEvents.general_appLanguage();
            TrackingEvents.general_appDuration_start();

            TrackingEvents.general_appStarted_time(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
            // Reads the count back from preferences, so the event carries the value just stored.
            TrackingEvents.how_many_launches(LineappSettings.preferences.getInt("launches"));
        }
        catch(Exception e)
        {
            Log.error("couldnt initialize tracking events", e);
        }
    }

    private void initConfigFixes()
    {
        try
        {
            LineappSettings.versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package only prints a stack trace and leaves versionNumber as it was.
            e.printStackTrace();
        }
    }
}

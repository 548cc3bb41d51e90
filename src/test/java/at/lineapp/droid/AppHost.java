/*
 * Drives the app under Robolectric the way the system would. launch() builds an activity through
 * its full lifecycle and starts any services it asked for, and run() advances the main looper
 * along the real clock while starting the services and activities requested meanwhile. Each
 * service is built once per component and registered so that a bind returns its real onBind()
 * binder. The constructor's system property is in effect until close().
 */
package at.lineapp.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Looper;
import android.os.MessageQueue;

import at.lineapp.droid.activities.LineActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Android's part in running the app on Robolectric: activities and services that the app starts
 * are created and driven as the system would, and bound services get their real binder.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The most recently launched activity; run() replaces it when the app starts another activity
     * of its own.
     */
    private Activity top;

    public AppHost() {
        // Services that are bound without being started are created on binding, as by Android.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Ends the run as a device ends the app's process: its main service stops, and what the
     * constructor set for this JVM is undone.
     */
    public void close() {
        if (LineActivity.getMainService() != null) LineActivity.getMainService().stopLineapp();
        System.clearProperty("robolectric.bindRealServices");
    }

    public Activity top() {
        return top;
    }

    public Activity launch(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must be explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).create();
        top = activity.get();
        // Services started from onCreate are created here, before onStart binds to them, as they
        // would already exist on a device.
        startServices();
        // As on a device, the service connection comes after the activity's first layout: it waits
        // behind a barrier that only the layout pass goes through.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int barrier = queue.postSyncBarrier();
        activity.start().postCreate(null).resume().visible();
        queue.removeSyncBarrier(barrier);
        // Running the looper until idle delivers what the barrier held back, including the service
        // connection.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /**
     * Runs the main looper for about the given time, its clock following the real time as on a
     * device, starting what the app asks for meanwhile.
     */
    public void run(long millis) throws Exception {
        // The do-while makes one pass even when millis is 0.
        long last = System.currentTimeMillis(), end = last + millis;
        do {
            long now = System.currentTimeMillis();
            // The looper clock advances by the real time since the last pass, so delayed messages
            // fall due as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
            last = now;
            startServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only activities of the app's own package are launched; other started activities,
            // such as system intents, are consumed and ignored.
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) launch(next);
            // The 20 ms pause lets real time pass, so each pass moves the looper clock forward.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void startServices() throws Exception {
        Intent intent;
        // The loop drains all pending start requests, including those made by services created
        // within it.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // An implicit intent has no component to build, so it is skipped.
            if (intent.getComponent() == null) continue;
            ServiceController<? extends Service> service = services.get(intent.getComponent());
            // A service that already exists only receives another startCommand, as Android
            // delivers a new onStartCommand to a running service.
            if (service != null) {
                service.startCommand(0, 1);
                continue;
            }
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            services.put(intent.getComponent(), service);
            // Registering the onBind() result makes a later bindService() for this intent connect
            // to this very instance.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        }
    }
}

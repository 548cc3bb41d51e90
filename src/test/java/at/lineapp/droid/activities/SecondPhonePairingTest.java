/*
 * Launches LineActivity, starts a second phone process that asks to pair under a given name, and
 * polls the line list until that name shows under the active-lines header. The list mixes header
 * rows and line rows, so the poller tracks the latest header while walking the adapter and accepts
 * the name only under the wanted header. A matching row must then show a delete button and no
 * accept button.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.SecondPhones;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app and the second-phone stand-in of stubs/, in its own JVM, on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class SecondPhonePairingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The second phone's process; teardown destroys it if it was started.
     */
    private Process phone;

    @After
    public void close() {
        if (phone != null) phone.destroy();
        host.close();
    }

    @Test
    public void aSecondPhoneAskingToPairShowsAsAnActiveLine() throws Exception {
        LineActivity line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        // The log goes two directories above the place where robolectric.properties is found on
        // the test classpath.
        File log = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "second-phone.txt");
        phone = SecondPhones.start(log, "--pair", "--name", "Carla Second");

        // Pairing requests are accepted by default (feature_auto_connections).
        View row = await((ListView) line.findViewById(R.id.lv_linelist), R.string.management_headerActive);
        // A visible delete button with no accept button marks a line that is already accepted.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_line_delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_line_accept).getVisibility());
    }

    /** The second phone's row under the given section header, once it is there. */
    private View await(ListView list, int header) throws Exception {
        String section = app.getString(header);
        // Collects the section and name of every line row, for the failure message.
        StringBuilder seen = new StringBuilder();
        for (int tries = 0; tries < 150; tries++) {
            host.run(100);
            // Cleared every round, so a failure shows the list as it was last seen.
            seen.setLength(0);
            String current = null;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh from the adapter, without a recycled view, so its texts
                // are current.
                View row = list.getAdapter().getView(i, null, list);
                TextView separator = row.findViewById(R.id.tv_linelist_separator);
                TextView name = row.findViewById(R.id.txt_line_name);
                // Header rows carry a separator text; every row after a header belongs to that
                // section until the next header.
                if (separator != null) current = separator.getText().toString();
                else if (name != null) seen.append(current).append(": ").append(name.getText()).append("; ");
                if (separator == null && section.equals(current) && name != null && "Carla Second".contentEquals(name.getText())) return row;
            }
        }
        fail("Carla Second not under " + section + ", lines: " + seen);
        // fail always throws, so this return is never reached.
        return null;
    }
}

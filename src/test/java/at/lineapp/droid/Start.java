/*
 * Boots the app's launcher activity on the host, runs the main looper for a set time, then prints
 * the visible text of the top screen and any showing dialog and saves both windows, drawn
 * together, as one PNG. Text and image both come from the same window list: the screen's decor
 * view first, then the dialog's.
 */
package at.lineapp.droid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on its host here: Robolectric boots LineappApplication and the launcher
 * activity, the main looper runs for a few seconds (-Dstart.seconds), then the visible text of the
 * screen is printed and a PNG of it saved as start.png in the build folder. Not a test (its name
 * keeps it out of `mvn test`): `mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        try {
            host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // The system property is read in seconds and turned into milliseconds. With no
            // property the looper runs 4 × 1000 = 4000 ms, and -Dstart.seconds=10 gives 10000 ms.
            host.run(Long.getLong("start.seconds", 4) * 1000);
            Activity screen = host.top();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is taken only while it still shows. The screen comes first in the array, so
            // the dialog is drawn over it and its text is printed after the screen's.
            View[] windows = dialog != null && dialog.isShowing()
                    ? new View[]{screen.getWindow().getDecorView(), dialog.getWindow().getDecorView()}
                    : new View[]{screen.getWindow().getDecorView()};

            StringBuilder text = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
            for (View window : windows) collectText(window, text);
            System.out.print(text);

            View decor = windows[0];
            // The bitmap takes the size of the screen's window, so a larger dialog window would be
            // cropped.
            Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(png);
            for (View window : windows) {
                int save = canvas.save();
                // Centres each window on the screen. For a 1080×1920 screen and a 900×600 dialog
                // the shift is (90, 660), and for the screen itself it is (0, 0).
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                // Restoring to the saved count keeps one window's shift from adding onto the next.
                canvas.restoreToCount(save);
            }
            // Takes the folder two levels above robolectric.properties on the test classpath, so
            // the PNG lands beside the compiled test classes' parent folder.
            File buildDir = new File(Start.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
            File out = new File(buildDir, "start.png");
            OutputStream stream = new FileOutputStream(out);
            try {
                png.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                // The stream is closed even when compress throws.
                stream.close();
            }
            System.out.println("Saved " + out);
        } finally {
            // The host is closed even when launching, running or saving fails.
            host.close();
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so an unfilled search box still shows what
            // it asks for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first over the children in index order, so the text comes out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}

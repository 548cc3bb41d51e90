/*
 * Small static helpers for running work off or on the Android main thread, using an application
 * context stored once through setContext.
 */
package at.lineapp.droid.utils.threading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

  /**
   * Volatile so a context set on one thread is seen by worker threads; it must be set before
   * runOnUiThread is called.
   */
  private static volatile Context context;

  public static void setContext(Context context) {
    ThreadUtils.context = context;
  }

  public static Context getContext() {
    return context;
  }

  public static void newThread(Runnable r) {
    new Thread(r).start();
  }

  public static void runOnUiThread(final Runnable r) {
    Handler handler = new Handler(context.getMainLooper());
    handler.post(r);
  }

  /**
   * A fresh thread sleeps for delay milliseconds, then posts r to the main looper; an interrupt
   * only cuts the sleep short, and r is still posted.
   */
  public static void runOnUiThread(final Runnable r, final long delay) {
    new Thread() {
      public void run() {
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ignored) {
        }
        ThreadUtils.runOnUiThread(r);
      }
    }.start();
  }

  /**
   * Renames the main looper's thread to the given class's fully qualified name.
   */
  public static void nameUiThread(Class<?> forClass) {
    Looper.getMainLooper().getThread().setName(forClass.getName());
  }

}

/*
 * Turns presses of the headset hook button into ON, NEXT or PREV events on the client bus,
 * counting presses over a short window. listen feeds each key code in; the first press starts a
 * timer thread, later presses raise a shared counter, and when the timer ends the count is mapped
 * and posted.
 */
package at.lineapp.droid.utils.ui;

import android.view.KeyEvent;

import at.lineapp.droid.events.RemoteControlActionEvent;
import at.lineapp.droid.ui.client.Line;
import at.lineapp.lineapplib.bus.ClientBus;

public class RemoteControl {

  private static final int ACTION_BTN = KeyEvent.KEYCODE_HEADSETHOOK;
  private static RemoteControl instance;
  private Action action = new Action();

  /**
   * Created lazily on first call, with no locking.
   */
  public static RemoteControl instance() {
    if (instance == null) {
      instance = new RemoteControl();
    }
    return instance;
  }

  /**
   * Returns true only for the headset hook key, so callers can pass other keys on.
   */
  public boolean listen(int keyCode) {
    boolean handled = false;
    if (keyCode == ACTION_BTN) {
      action.run();
      handled = true;
    }
    return handled;
  }

  // Counts button presses within a short window and maps them to an action
  private class Action {

    private Thread thread;
    private volatile int counter = 1;

    /**
     * Example: one press waits 200 + 200 ms and posts ON; two presses in the first 200 ms wait 400
     * ms and post NEXT, or PREV if a third press arrives; four or more post nothing.
     */
    public synchronized void run() {
      if (thread != null) {
        counter++;
      } else {
        thread = new Thread() {

          public void run() {
            try {
              Thread.sleep(200);
              // The extra waits give a second or third press time to arrive before the count is
              // read.
              if (Action.this.counter == 1) {
                Thread.sleep(200);
              }
              if (Action.this.counter == 2) {
                Thread.sleep(200);
              }
            } catch (Exception e) {
            }
            // Cleared, mapped and reset under the lock that presses take, so a press from here on
            // starts a new sequence.
            synchronized (Action.this) {
              Action.this.thread = null;
              Type actionType = getTypeFromClicks();
              if (actionType != null) {
                ClientBus.instance().post(
                    new RemoteControlActionEvent(actionType));
              }
              Action.this.counter = 1;
            }
          }
        };
        thread.start();
      }
    }

    private Type getTypeFromClicks() {
      switch (counter) {
        case 1:
          return Type.ON;
        case 2:
          return Type.NEXT;
        case 3:
          return Type.PREV;
        default:
          return null;
      }
    }

  }

  public static enum Type {
    ON, NEXT, PREV
  }

  public static interface IRemoteControlSelectedEvent {
    public void onLineSelected(Line line);
  }

}

/*
 * One static Otto bus, built at class load and shared by every caller of instance();
 * ThreadEnforcer.ANY skips Otto's thread check.
 */
package at.lineapp.droid.utils.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's own bus for user interface events. Posts are taken from any thread and delivered on
 * the posting thread; subscribers that touch views hop to the UI thread themselves.
 */
public class UserInterfaceBus {

  private static final Bus bus = new Bus(ThreadEnforcer.ANY, "UserInterfaceBus");

  public static Bus instance() {
    return bus;
  }

}

package at.lineapp.droid.utils.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts how often this receiver instance gets a broadcast and logs the running count at debug
 * level; the intent itself is not read.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

  private static Logger log = LoggerFactory
      .getLogger(RemoteControlReceiver.class);

  private int checkCounter = 0;

  @Override
  public void onReceive(Context context, Intent intent) {
    checkCounter++;
    log.debug("fired = {}", checkCounter);
  }

}

/*
 * Holds one process-wide Otto bus behind static register, unregister and post calls. Any
 * RuntimeException from Otto is logged at debug level and swallowed, so callers never see a bus
 * failure.
 */
package com.naver.plug.cafe.util.bus;

import android.util.Log;

import com.squareup.otto.Bus;

final public class BusHelper {
  final static private String tag = "b";
  /**
   * Created once when the class loads and shared by every caller; handlers registered here receive
   * every event posted through post.
   */
  final static private Bus bus = new Bus();

  public static void register(final Object eventHandler) {
    try {
      bus.register(eventHandler);
    } catch (RuntimeException e) {
      Log.d(tag, "", e);
    }
  }

  public static void unregister(final Object eventHandler) {
    try {
      bus.unregister(eventHandler);
    } catch (RuntimeException e) {
      Log.d(tag, "", e);
    }
  }

  public static void post(final Object event) {
    try {
      bus.post(event);
    } catch (RuntimeException e) {
      Log.d(tag, "", e);
    }
  }
}

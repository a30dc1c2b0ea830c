/*
 * Lets a subclass send itself as an event on the shared bus.
 */
package com.naver.plug.cafe.util.bus;

public class EventPublisher {
  public void publish() {
    BusHelper.post(this);
  }

}

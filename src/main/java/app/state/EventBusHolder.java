/*
 * Shares one static Guava EventBus that every getBus call returns.
 */
package app.state;

import com.google.common.eventbus.EventBus;

public final class EventBusHolder {
    private static EventBus bus = new EventBus();

    public static EventBus getBus(){
        return EventBusHolder.bus;
    }
}

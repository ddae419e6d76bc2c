/*
 * Keeps one Otto Bus for the whole process, created with the class. Every register, unregister and
 * post goes to that single bus, so senders and receivers must both reach it through getInstance.
 */
package com.lormevio.stock.common;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus, over Otto: screens register in onCreate and handle events in their
 * {@link com.squareup.otto.Subscribe} methods.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    /**
     * ThreadEnforcer.ANY accepts calls from any thread, and Otto delivers each event on the thread
     * that posted it.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    public void post(Object event) {
        bus.post(event);
    }
}

package com.lormevio.stock.rx.rxlife.event;

/**
 * activity 的生命周期
 */
public enum ActivityLifeEvent {
    /**
     * onCreate start
     */
    CREATE,
    /**
     * Constants from here on keep the order in which the activity callbacks run.
     */
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}

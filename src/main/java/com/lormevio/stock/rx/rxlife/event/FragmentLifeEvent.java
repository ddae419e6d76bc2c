/*
 * Lists fragment lifecycle stages in order, from ATTACH to DETACH.
 */
package com.lormevio.stock.rx.rxlife.event;

/**
 * fragment 的生命周期
 */
public enum FragmentLifeEvent {
    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH
}

/*
 * Applies takeUntil with the stored lifecycle, so on the lifecycle's first emission the downstream
 * completes and the upstream is disposed; an error from the lifecycle reaches the downstream as an
 * error.
 */
package com.lormevio.stock.rx.rxlife;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Completes the upstream as soon as the lifecycle observable emits.
 */
public class UntilEventTransformer<T> implements ObservableTransformer<T, T> {

    private final Observable<?> lifecycle;

    public UntilEventTransformer(Observable<?> lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> observable) {
        return observable.takeUntil(lifecycle);
    }
}

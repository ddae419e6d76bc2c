/*
 * Builds transformers that end a stream when a lifecycle observable emits. bindLifecycle narrows
 * the lifecycle to one event with filterEvent, then wraps it in UntilEventTransformer.
 */
package com.lormevio.stock.rx.rxlife;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

public class RxLife {

    public static <T, R> UntilEventTransformer<T> bindLifecycle(Observable<R> lifecycle, final R event) {
        return lifecycleTransformer(filterEvent(lifecycle, event));
    }

    /**
     * Unfiltered: the first emission of any value ends the bound stream.
     */
    public static <T, R> UntilEventTransformer<T> lifecycleTransformer(Observable<R> lifecycle) {
        return new UntilEventTransformer<>(lifecycle);
    }

    private static <R> Observable<R> filterEvent(Observable<R> lifecycle, final R event) {
        return lifecycle.filter(new Predicate<R>() {
            @Override
            public boolean test(R r) throws Exception {
                return r.equals(event);
            }
        });
    }
}

/*
 * Returns a transformer, typed for HttpResults streams, for use with compose. subscribeOn(io)
 * moves the subscription and the request off the main thread, and observeOn(mainThread) hands
 * every result and error back to the UI thread.
 */
package com.lormevio.stock.rx;

import com.lormevio.stock.net.model.HttpResults;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * For the API calls: the request runs on the io scheduler and its result is delivered on the main
 * thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<HttpResults<T>, HttpResults<T>> applySchedulers() {
        return new ObservableTransformer<HttpResults<T>, HttpResults<T>>() {
            @Override
            public ObservableSource<HttpResults<T>> apply(Observable<HttpResults<T>> upstream) {
                // The order of the two calls does not matter for subscribeOn, but everything
                // chained after observeOn runs on the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}

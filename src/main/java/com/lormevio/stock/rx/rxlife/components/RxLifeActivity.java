/*
 * Publishes each activity lifecycle callback as an ActivityLifeEvent on a BehaviorSubject.
 * bindUntilEvent turns one chosen event into a transformer that completes a stream when that event
 * is published. Each callback emits before calling super, so bound streams end before the
 * framework's own handling of that step runs.
 */
package com.lormevio.stock.rx.rxlife.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lormevio.stock.rx.rxlife.RxLife;
import com.lormevio.stock.rx.rxlife.UntilEventTransformer;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;

import io.reactivex.subjects.BehaviorSubject;

public class RxLifeActivity extends AppCompatActivity {

    /**
     * A BehaviorSubject replays the latest event to new subscribers. Binding until CREATE after
     * onCreate but before onStart therefore ends the stream at once, because the replayed CREATE
     * matches.
     */
    private final BehaviorSubject<ActivityLifeEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        lifecycleSubject.onNext(ActivityLifeEvent.CREATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        lifecycleSubject.onNext(ActivityLifeEvent.START);
        super.onStart();
    }

    @Override
    protected void onResume() {
        lifecycleSubject.onNext(ActivityLifeEvent.RESUME);
        super.onResume();
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityLifeEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityLifeEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityLifeEvent.DESTROY);
        super.onDestroy();
    }

    public <T> UntilEventTransformer<T> bindUntilEvent(ActivityLifeEvent event) {
        return RxLife.bindLifecycle(lifecycleSubject, event);
    }
}

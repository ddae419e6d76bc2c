/*
 * Publishes each fragment lifecycle callback, from attach to detach, as a FragmentLifeEvent on a
 * BehaviorSubject. bindUntilEvent wraps a chosen event into a transformer that completes any
 * stream it is composed onto when that event is published. Every callback emits before calling
 * super, so streams bound to that event finish before the base Fragment runs its own step.
 */
package com.lormevio.stock.rx.rxlife.components;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.stock.rx.rxlife.RxLife;
import com.lormevio.stock.rx.rxlife.UntilEventTransformer;
import com.lormevio.stock.rx.rxlife.event.FragmentLifeEvent;

import io.reactivex.subjects.BehaviorSubject;

public abstract class RxLifeFragment extends Fragment {

    /**
     * Exists from construction, so the first value it holds is ATTACH from onAttach. Being a
     * BehaviorSubject, it gives each new subscriber the latest event immediately.
     */
    private final BehaviorSubject<FragmentLifeEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Context context) {
        lifecycleSubject.onNext(FragmentLifeEvent.ATTACH);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        lifecycleSubject.onNext(FragmentLifeEvent.CREATE);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Emitted before the view is built; the returned view comes unchanged from super.
        lifecycleSubject.onNext(FragmentLifeEvent.CREATE_VIEW);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        lifecycleSubject.onNext(FragmentLifeEvent.START);
        super.onStart();
    }

    @Override
    public void onResume() {
        lifecycleSubject.onNext(FragmentLifeEvent.RESUME);
        super.onResume();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentLifeEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentLifeEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A fragment's view can be destroyed and rebuilt while the fragment stays, so DESTROY_VIEW
        // may be published more than once per instance. A binding made while it is the latest
        // event completes immediately.
        lifecycleSubject.onNext(FragmentLifeEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentLifeEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentLifeEvent.DETACH);
        super.onDetach();
    }

    /**
     * Example: composing bindUntilEvent(FragmentLifeEvent.DESTROY) onto a stream lets it run until
     * onDestroy publishes DESTROY, at which point it completes. Events are compared with equals.
     */
    public <T> UntilEventTransformer<T> bindUntilEvent(FragmentLifeEvent event) {
        return RxLife.bindLifecycle(lifecycleSubject, event);
    }
}

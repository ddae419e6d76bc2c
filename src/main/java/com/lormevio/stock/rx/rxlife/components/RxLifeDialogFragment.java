/*
 * Publishes each dialog fragment lifecycle callback, from attach to detach, as a FragmentLifeEvent
 * on a BehaviorSubject. bindUntilEvent returns a transformer that completes a stream once the
 * chosen event is published. Every callback emits before calling super, so streams bound to that
 * event finish before the base class runs its own step.
 */
package com.lormevio.stock.rx.rxlife.components;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.stock.rx.rxlife.RxLife;
import com.lormevio.stock.rx.rxlife.UntilEventTransformer;
import com.lormevio.stock.rx.rxlife.event.FragmentLifeEvent;

import io.reactivex.subjects.BehaviorSubject;

public abstract class RxLifeDialogFragment extends DialogFragment {

    /**
     * Created along with the instance, so ATTACH is the first value it holds. As a BehaviorSubject
     * it replays the latest event to each new subscriber.
     */
    private final BehaviorSubject<FragmentLifeEvent> lifeSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Context context) {
        lifeSubject.onNext(FragmentLifeEvent.ATTACH);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        lifeSubject.onNext(FragmentLifeEvent.CREATE);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // CREATE_VIEW is published before any view exists; the view returned is whatever super
        // returns, unchanged.
        lifeSubject.onNext(FragmentLifeEvent.CREATE_VIEW);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        lifeSubject.onNext(FragmentLifeEvent.START);
        super.onStart();
    }

    @Override
    public void onResume() {
        lifeSubject.onNext(FragmentLifeEvent.RESUME);
        super.onResume();
    }

    @Override
    public void onPause() {
        lifeSubject.onNext(FragmentLifeEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifeSubject.onNext(FragmentLifeEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Streams bound to DESTROY_VIEW end here even though the fragment itself lives on until
        // DESTROY. A binding made while DESTROY_VIEW is still the latest event completes at once,
        // because the subject replays it.
        lifeSubject.onNext(FragmentLifeEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifeSubject.onNext(FragmentLifeEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifeSubject.onNext(FragmentLifeEvent.DETACH);
        super.onDetach();
    }

    public <T> UntilEventTransformer<T> bindUntilEvent(FragmentLifeEvent event) {
        // The event is matched by equals, so only that exact event ends the stream.
        return RxLife.bindLifecycle(lifeSubject, event);
    }
}

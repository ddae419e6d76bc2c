/*
 * Runs doInBackground on a shared thread pool, then posts either the result or whatever was thrown
 * to the main looper. The cancelled flag is read on the main thread just before the report is
 * delivered. Because of that, cancel stops the callback even when the work has already finished.
 */
package com.belnorex.yyad.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a worker thread and hands its result (onSuccess) or what it threw
 * (onError) to the main thread. A cancelled task reports nothing.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {
    /**
     * All tasks share this cached pool. It reuses idle threads and adds one for each concurrent
     * task, with no upper bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * cancel writes this flag and the posted report reads it, and the two can run on different
     * threads.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    protected abstract Result doInBackground(Params... params) throws Exception;

    protected void onSuccess(Result result) {
    }

    protected void onError(Throwable error) {
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
        // The handler is made on the main looper, so reports reach the main thread whichever
        // thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Runnable report;
                // Catching Throwable sends Errors to onError as well as exceptions.
                try {
                    final Result result = doInBackground(params);
                    report = new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                onSuccess(result);
                            }
                        }
                    };
                } catch (final Throwable e) {
                    report = new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                onError(e);
                            }
                        }
                    };
                }
                // Exactly one report is posted per run; the check inside that report decides
                // whether it is delivered.
                mainHandler.post(report);
            }
        });
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Returns false before execute has run or once the work has ended, yet the flag set above
        // still suppresses any report not yet delivered.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

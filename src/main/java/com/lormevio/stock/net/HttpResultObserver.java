/*
 * Turns an RxJava stream of HttpResults envelopes into two callbacks. onNext passes each envelope
 * to handleResults, code 1 goes on through handleSuccess to onSuccess, and every other outcome
 * ends in onFailure. That includes stream errors, which onError maps to numeric codes. Subclasses
 * must supply onSuccess and may override onFailure, whose default only logs.
 */
package com.lormevio.stock.net;

import com.lormevio.stock.logging.LogUtil;
import com.lormevio.stock.net.model.HttpResults;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

public abstract class HttpResultObserver<T> implements Observer {

    private Disposable disposable;
    /**
     * When true (the default), a success envelope whose results are null is reported as
     * onFailure(-1, "") and never reaches onSuccess.
     */
    private boolean nullAsError = true;

    public HttpResultObserver() {

    }

    public HttpResultObserver(boolean nullAsError) {
        this.nullAsError = nullAsError;
    }

    @Override
    public void onSubscribe(Disposable d) {

        disposable = d;

    }

    @Override
    public void onNext(Object o) {
        handleResults((HttpResults<T>) o);
    }

    /**
     * Example: code 1, desc null, results x calls onSuccess(x, ""); code 5, desc "busy" calls
     * onFailure(5, "busy"); a null envelope calls onFailure(-1, "").
     */
    public void handleResults(HttpResults<T> httpResults) {
        if (httpResults != null) {
            if (httpResults.code == 1) {
                handleSuccess(httpResults);
            } else {
                onFailure(httpResults.code, httpResults.desc);
            }
        } else {
            onFailure(-1, "");
        }
    }

    private void handleSuccess(HttpResults<T> httpResults) {
        if (nullAsError) {
            if (httpResults.results != null) {
                onSuccess(httpResults.results, httpResults.desc != null ? httpResults.desc : "");
            } else {
                onFailure(-1, "");
            }
        } else {
            onSuccess(httpResults.results, httpResults.desc != null ? httpResults.desc : "");
        }

    }

    @Override
    public void onError(Throwable error) {
        // Maps exception types to codes: timeout 1000, connect failure 1001, unknown host 1002,
        // SSL handshake 1003, malformed JSON 1020; cancellation, any other error and a null error
        // all give -1.
        if (error != null) {
            if (error instanceof CancellationException) {
                onFailure(-1, "网络连接异常，请检查您的网络状态");
            } else if (error instanceof SocketTimeoutException) {
                onFailure(1000, "网络连接超时，请检查您的网络状态，稍后重试");
            } else if (error instanceof java.net.ConnectException) {
                onFailure(1001, "网络连接异常，请检查您的网络状态");
            } else if (error instanceof UnknownHostException) {
                onFailure(1002, "网络连接异常，请检查您的网络状态");
            } else if (error instanceof MalformedJsonException) {
                onFailure(1020, "网络连接异常，请检查您的网络状态");
            } else if (error instanceof javax.net.ssl.SSLHandshakeException) {
                onFailure(1003, "网络连接异常，请检查您的网络状态");
            } else {
                onFailure(-1, "网络连接异常，请检查您的网络状态");
            }
        } else {
            onFailure(-1, "网络连接异常，请检查您的网络状态");
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t, String desc);

    /**
     * The default only logs the code and message; subclasses override it to react to failures.
     */
    public void onFailure(int errCode, String err) {
        LogUtil.debug("errorCode: " + errCode + ", errorMsg: " + err);
    }
}

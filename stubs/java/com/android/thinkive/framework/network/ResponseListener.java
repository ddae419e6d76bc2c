/* Stand-in for the web-container framework's network.ResponseListener (not served). */
package com.android.thinkive.framework.network;

public interface ResponseListener<T> {
    void onResponse(T response);

    void onErrorResponse(Exception error);
}

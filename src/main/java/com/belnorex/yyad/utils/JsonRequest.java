/*
 * A BaseAsyncTask whose background step gets a reply stream from AdManager's module adapter and
 * decodes it into the given type. Subclasses override onSuccess, and they override onFailure to
 * react to errors. onError only forwards to onFailure, whose default logs the url.
 */
package com.belnorex.yyad.utils;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Posts the params as a form to url through the host's HTTP and reads the reply as type.
 * A failed request or an unreadable reply ends in onFailure.
 */
public abstract class JsonRequest<T> extends BaseAsyncTask<Object, Void, T> {
    private final Type type;
    private final String url;
    private final Map<String, Object> params;

    public JsonRequest(Type type, String url, Map<String, Object> params) {
        this.type = type;
        this.url = url;
        this.params = params;
    }

    @Override
    protected T doInBackground(Object... unused) throws Exception {
        // The adapter returns a null stream for a failed request. The IOException thrown here then
        // reaches onFailure through onError.
        InputStream stream = AdManager.getModuleAdapter().httpQuery(1, url, params);
        if (stream == null) {
            throw new IOException("request failed: " + url);
        }
        try {
            return AdManager.getModuleAdapter().decodeJson(stream, type);
        } finally {
            // The stream is closed even when decoding throws.
            AdUtils.closeSilent(stream);
        }
    }

    @Override
    protected void onError(Throwable error) {
        onFailure(error);
    }

    protected void onFailure(Throwable error) {
        AdManager.logE("request failed: " + url, error);
    }
}

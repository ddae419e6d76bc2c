/*
 * Stand-in for the web-container framework's network.http.HttpService (not served): form and
 * multipart POSTs through Volley whose JSON replies reach the listener on the main thread; a
 * failure arrives as Volley's VolleyError (a reply that is no JSON as a ParseError).
 */
package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static HttpService instance;

    private final RequestQueue queue;

    private HttpService() {
        queue = Volley.newRequestQueue(ThinkiveInitializer.getInstance().getContext());
    }

    public static synchronized HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    /** Posts params as a form. */
    public void jsonRequest(String url, HashMap<String, String> params, int timeoutMs, int retries,
            ResponseListener<JSONObject> listener) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        send(url, body.toString().getBytes(UTF_8), "application/x-www-form-urlencoded; charset=UTF-8",
                timeoutMs, retries, listener);
    }

    /** Posts files (ContentBody values, such as FileBody) and params as multipart/form-data. */
    public void multiPartRequest(String url, HashMap files, HashMap<String, String> params, int timeoutMs,
            int retries, ResponseListener<JSONObject> listener) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.addTextBody(entry.getKey(), entry.getValue(),
                        ContentType.create("text/plain", UTF_8));
            }
        }
        for (Object key : files.keySet()) {
            builder.addPart((String) key, (ContentBody) files.get(key));
        }
        HttpEntity entity = builder.build();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            entity.writeTo(body);
        } catch (IOException e) {
            listener.onErrorResponse(new VolleyError(e));
            return;
        }
        send(url, body.toByteArray(), entity.getContentType().getValue(), timeoutMs, retries, listener);
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(final String url, final byte[] body, final String contentType, int timeoutMs,
            int retries, final ResponseListener<JSONObject> listener) {
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String text = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                listener.onResponse(response);
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String cookie = NetWorkService.getInstance().getCookie(url);
                if (cookie != null) {
                    headers.put("Cookie", cookie);
                }
                return headers;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, 1f));
        queue.add(request);
    }
}

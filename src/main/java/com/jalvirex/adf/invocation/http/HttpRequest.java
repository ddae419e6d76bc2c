/*
 * Sends a form-encoded POST through HttpURLConnection and returns the whole response body as
 * bytes, or null on any failure. Callers therefore test for null rather than catching exceptions.
 * The connection is always disconnected in finally.
 */
package com.jalvirex.adf.invocation.http;

import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP 请求
 */
public class HttpRequest {

    /**
     * Milliseconds, used for both the connect and read timeouts, so each is 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 以表单方式 POST 参数，返回响应内容；网络异常或状态码不是 200 时返回 null
     */
    public byte[] post(String url, Parameter parameter) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Parameter keeps insertion order, so fields go out in the order they were added. For
            // example, a=1 then b="x y" gives "a=1&b=x+y".
            for (String key : parameter.keys()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = parameter.getString(key);
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            // Output must be enabled to send a request body; getOutputStream below also opens the
            // connection.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success; any other code, even 201 or 204, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.info(HttpRequest.class, "请求失败：" + url + " 状态码：" + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            // The whole body is held in memory.
            return bytes.toByteArray();
        } catch (IOException e) {
            Logger.info(HttpRequest.class, "请求异常：" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

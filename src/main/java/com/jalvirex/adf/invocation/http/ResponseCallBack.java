/*
 * Both callbacks receive the response body as an Object array; exception also gets the status
 * code.
 */
package com.jalvirex.adf.invocation.http;

/**
 * HTTP 响应回调：状态码 200 时调用 handler，否则调用 exception
 */
public interface ResponseCallBack {

    void handler(Object[] result);

    void exception(int statusCode, Object[] result);
}

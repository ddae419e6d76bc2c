/*
 * OkHttp interceptor that rewrites each outgoing request. It sets fixed app and device headers and
 * adds login headers when both appId and accessToken are saved. For form posts it rebuilds the
 * body with common fields appended. The login values are read from preferences on every request,
 * so a login or logout takes effect on the next call.
 */
package com.lormevio.stock.network;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils;
import com.belnorex.yystat.YYUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为每个请求添加公共请求头，表单请求同时追加公共参数
 */
public class HeaderInterceptor implements Interceptor {

    /**
     * Computed once when the class loads, unlike appId and accessToken, which are read on each
     * request.
     */
    private static final String sourceId = AppUtils.getSourceOrDefault("10001");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String appId = PreferenceUtil.get("appId");
        String accessToken = PreferenceUtil.get("accessToken");
        String releaseVersion = "2.2.0";
        // header() replaces any value of the same name already on the request.
        builder.header("releaseVersion", releaseVersion)
                .header("source", sourceId)
                .header("mobileType", "1")
                .header("devType", "android")
                .header("appPkgName", "com.lormevio.stock")
                .header("appVersionName", "2.2.0")
                .header("appVersionCode", String.valueOf(6))
                .header("deviceId", YYUtil.getSavedDeviceId(StockApplication.getAppContext()));
        if (StringUtils.isNoneBlank(appId, accessToken)) {
            builder.header("appId", appId);
            // The same token is sent under both token and accessToken.
            builder.header("token", accessToken);
            builder.header("accessToken", accessToken);
        }
        Request request = builder.build();
        // For a form body, the original fields are copied first and the common ones are appended
        // after them. A field that is already present is not replaced, so it can appear twice.
        if (request.body() instanceof FormBody) {
            FormBody.Builder newBuilder = new FormBody.Builder();
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                // addEncoded copies names and values as already encoded, so they are not encoded a
                // second time.
                newBuilder.addEncoded(body.encodedName(i), body.encodedValue(i));
            }
            newBuilder.add("releaseVersion", releaseVersion);
            newBuilder.add("source", sourceId);
            if (StringUtils.isNoneBlank(appId, accessToken)) {
                newBuilder.add("appId", appId);
                newBuilder.add("accessToken", accessToken);
            }
            FormBody newBody = newBuilder.build();
            // The body is swapped into the builder under the original method, and the headers set
            // above stay.
            builder.method(request.method(), newBody);
        }

        return chain.proceed(builder.build());
    }
}

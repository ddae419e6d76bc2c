package com.lormevio.stock.network;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.util.AppUtils2;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils2;
import com.belnorex.yystat.YYUtil;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.q;
import okhttp3.t;
import okhttp3.y;

/**
 * 为每个请求添加公共请求头，表单请求同时追加公共参数
 */
public class HeaderInterceptor implements t {

    /**
     * Read once when the class loads, so the value stays the same for the life of the process.
     */
    private static final String sourceId = AppUtils2.getSourceOrDefault("10001");

    @Override
    public aa a(t.a chain) throws IOException {
        y.a builder = chain.a().e();
        String appId = PreferenceUtil.get("appId");
        String accessToken = PreferenceUtil.get("accessToken");
        String releaseVersion = "2.2.0";
        // These headers go on every request. Login headers are added only when both appId and
        // accessToken are non-blank, and the token is then sent under both "token" and
        // "accessToken".
        builder.a("releaseVersion", releaseVersion)
                .a("source", sourceId)
                .a("mobileType", "1")
                .a("devType", "android")
                .a("appPkgName", "com.lormevio.stock")
                .a("appVersionName", "2.2.0")
                .a("appVersionCode", String.valueOf(6))
                .a("deviceId", YYUtil.getSavedDeviceId(StockApplication.getAppContext()));
        if (StringUtils2.isNoneBlank(appId, accessToken)) {
            builder.a("appId", appId);
            builder.a("token", accessToken);
            builder.a("accessToken", accessToken);
        }
        y request = builder.b();
        // For a q body, the original fields are copied first and the common ones are appended
        // after them. A field that is already present is not replaced, so it can appear twice.
        if (request.d() instanceof q) {
            q.a newBuilder = new q.a();
            q body_ = (q) request.d();
            for (int i = 0; i < body_.a(); i++) {
                newBuilder.b(body_.a(i), body_.b(i));
            }
            newBuilder.a("releaseVersion", releaseVersion);
            newBuilder.a("source", sourceId);
            if (StringUtils2.isNoneBlank(appId, accessToken)) {
                newBuilder.a("appId", appId);
                newBuilder.a("accessToken", accessToken);
            }
            q newBody = newBuilder.a();
            builder.a(request.b(), newBody);
        }

        return chain.a(builder.b());
    }
}

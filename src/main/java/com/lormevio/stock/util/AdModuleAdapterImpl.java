/*
 * Implements the ad module's adapter interface by routing its requests into the app: Gson for JSON
 * in and out, the client from ApiClient for HTTP queries, Glide for images, Android resources for
 * skin colors and drawables, and app helpers for login, analytics, source and channel. Images
 * loaded with an ad tag are recorded in a map of weak view references, so that
 * cancelLoadImageByTag can later clear every view loaded under that tag in one call and drop the
 * entry.
 */
package com.lormevio.stock.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.network.ApiClient;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.YYAdModuleAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdModuleAdapterImpl implements YYAdModuleAdapter {

    /**
     * Maps each ad tag to the views loaded under it. Weak references let those views be collected
     * while they are still listed. An entry grows with every tagged load, so the same view may
     * appear more than once, and only cancelLoadImageByTag removes it.
     */
    private Map<Object, List<WeakReference<ImageView>>> viewsByTag = new HashMap<>();
    private Context appContext;

    public AdModuleAdapterImpl(Context context){
        // Only the application context is kept, so an Activity passed in is not retained by this
        // object.
        appContext = context.getApplicationContext();
    }

    @Override
    public <T> T decodeJson(InputStream stream, Type type) throws IOException {
        Gson gson = new Gson();
        // The reader uses the platform default charset and is not closed here, so the caller still
        // owns the stream.
        return gson.fromJson(new InputStreamReader(stream), type);
    }

    @Override
    public <T> T decodeJson(byte[] data, Type type) throws IOException {
        Gson gson = new Gson();
        // Decodes the same way as the stream overload, reading the array through an in-memory
        // stream.
        return gson.fromJson(new InputStreamReader(new ByteArrayInputStream(data)), type);
    }

    @Override
    public <T> void encodeJson(OutputStream stream, T object) {
        Gson gson = new Gson();
        JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(stream));
        // Serializes with the object's runtime class rather than a declared type, so fields of a
        // subclass are written; a null object throws here before anything is written.
        gson.toJson(object, object.getClass(), jsonWriter);
        try {
            // The flush pushes buffered text to the stream before closing. A flush failure is only
            // printed, and the writer is still closed afterwards.
            jsonWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AdUtils.closeSilent(jsonWriter);
    }

    @Override
    public InputStream httpQuery(int queryType, String url, Map<String, Object> params)
            throws IOException {
        // The relative or absolute url is first resolved by AppUtils.toAbsoluteUrl and then sent
        // through the client returned by ApiClient.
        OkHttpClient httpClient = ApiClient.getInstance().getClient();
        Uri uri = Uri.parse(AppUtils.toAbsoluteUrl(url));
        Request request;
        // queryType 1 sends a POST with the params as a form body; any other value sends a GET
        // with the params appended to the query string.
        if (queryType == 1) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Null values are skipped and all others become text through String.valueOf,
                    // so an Integer 5 is sent as 5.
                    if (entry.getValue() != null) {
                        formBodyBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            request = new Request.Builder().url(uri.toString()).post(formBodyBuilder.build()).build();
        } else {
            if (params != null && params.size() > 0) {
                Uri.Builder bui = uri.buildUpon();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        bui.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                // For example, a url ending in /list with params {page=2} becomes /list?page=2,
                // with keys and values encoded by Uri.Builder.
                uri = bui.build();
            }
            request = new Request.Builder().url(uri.toString()).get().build();
        }
        // execute blocks the calling thread until the response arrives, so this cannot run on the
        // main thread; network failures propagate as IOException.
        Response response = httpClient.newCall(request).execute();
        // Only a 2xx response yields a stream, which the caller must read and close; any other
        // status returns null, so callers need a null check.
        if (response.isSuccessful()) {
            return response.body().byteStream();
        }
        return null;
    }

    @Override
    public void loadImageToView(String url, final ImageView imageView, int defaultId, Object adTag) {
        // Delegates with a radius of 0, meaning no rounding, and no callback.
        loadImageToView(url, imageView, defaultId, adTag, 0, null);
    }

    @Override
    public void loadImageToView(String url, final ImageView imageView, int defaultId, Object adTag,
            float roundRadius, final Runnable loadedCallBack) {
        // A null or empty url returns at once: no request is made, the view keeps its current
        // image and the tag is not recorded.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestBuilder<Drawable> reqBuilder = Glide.with(imageView.getContext()).load(
                url);
        // Options are built only when needed. A defaultId of 0 means no placeholder or error
        // image, and a radius of 0 means no rounding.
        if (defaultId != 0 || roundRadius != 0) {
            RequestOptions reqOpts = new RequestOptions();
            if(defaultId != 0){
                reqOpts = reqOpts.placeholder(defaultId).error(defaultId);
            }
            if (roundRadius != 0) {
                // The radius is truncated to whole pixels, so 7.9 becomes 7.
                reqOpts = reqOpts.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners((int) roundRadius));
            }
            reqBuilder = reqBuilder.apply(reqOpts);
        }
        if (loadedCallBack == null) {
            reqBuilder.into(imageView);
        } else {
            // With a callback, a custom target first lets the parent set the drawable on the view
            // and then runs the callback, so the image is already showing when it fires; a failed
            // load never runs it.
            com.bumptech.glide.request.target.DrawableImageViewTarget target = new com.bumptech.glide.request.target.DrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(@NonNull Drawable resource,
                        @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    super.onResourceReady(resource, transition);
                    loadedCallBack.run();
                }
            };
            reqBuilder.into(target);
        }
        // The view is registered after its load starts, even when it is already listed under this
        // tag.
        if (adTag != null) {
            List<WeakReference<ImageView>> list = viewsByTag.get(adTag);
            if (list != null) {
                list.add(new WeakReference<>(imageView));
            } else {
                list = new ArrayList<>();
                list.add(new WeakReference<>(imageView));
                viewsByTag.put(adTag, list);
            }
        }
    }

    @Override
    public void cancelLoadImage(ImageView imageView) {
        // Clears the Glide request bound to this view through the application-wide context.
        Glide.with(
                StockApplication.getAppContext()).clear(imageView);
    }

    @Override
    public void cancelLoadImageByTag(Object adTag) {
        // An unknown or null tag finds no list and does nothing.
        List<WeakReference<ImageView>> list = viewsByTag.get(adTag);
        if (list != null) {
            for (WeakReference<ImageView> reference : list) {
                ImageView imageView = reference.get();
                // Views already collected are skipped. Live views have their request cleared and
                // their reference emptied.
                if (imageView != null) {
                    Glide.with(
                            StockApplication.getAppContext()).clear(imageView);
                    reference.clear();
                }
            }
            // The whole entry is dropped, so a later load with the same tag starts a new list.
            viewsByTag.remove(adTag);
        }
    }

    @Override
    public Integer getSkinColor(Context context, String skinName) {
        // Resolves a color resource by name in the app's own package. getIdentifier returns 0 when
        // no such resource exists, which gives null.
        int resId = context.getResources()
                .getIdentifier(skinName, "color", context.getPackageName());
        if (resId != 0) {
            try {
                // Any failure while reading the color also yields null, so callers get a color int
                // or null and never an exception.
                return ContextCompat.getColor(context, resId);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Drawable getSkinDrawable(Context context, String skinName) {
        // A drawable with this name is tried first, then a color of the same name, so a skin can
        // supply either kind.
        int resId = context.getResources()
                .getIdentifier(skinName, "drawable", context.getPackageName());
        if (resId == 0) {
            resId = context.getResources()
                    .getIdentifier(skinName, "color", context.getPackageName());

        }
        if (resId != 0) {
            try {
                // A color id yields a drawable filled with that color, and any lookup failure
                // yields null.
                return ContextCompat.getDrawable(context, resId);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String getSource(Context context) {
        return AppUtils.getSource();
    }

    @Override
    public String getChannel(Context context) {
        return AppUtils.getUmengSourceMsg().getUmengChannel();
    }

    @Override
    public boolean isCurrentUserRegistered(Context context) {
        return LoginManager.isLoggedIn();
    }

    @Override
    public Intent getOpenWebIntent(Context context, String url, String title,
            String adTouchIcon, String adIcon, boolean removeTitle, Map<String, String> adDatas) {
        // Opens WebActivity with the title and url under the keys WEBPAGE_TITLE and WEBPAGE_URL.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        // Ad data entries are added afterwards as string extras, so a key equal to WEBPAGE_TITLE
        // or WEBPAGE_URL replaces the value set above.
        if (adDatas != null && adDatas.size() > 0) {
            for (Map.Entry<String, String> entry : adDatas.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    @Override
    public void gotoLogin(Context context) {
        LoginManager.gotoLogin(context);
    }

    @Override
    public void recordEvent(Context context, String eventId, String paramValue, String paramName,
            String paramLabel) {
        // Without a parameter name, the id and the value are joined into one event name: click and
        // banner become click_banner. With a name, the event keeps its id and the label is
        // attached under that name.
        if (TextUtils.isEmpty(paramName)) {
            AnalyticsRecorder.recordEvents(context, eventId, paramValue);
        } else {
            AnalyticsRecorder.recordEventWithParam(context, eventId, paramValue, paramName,
                    paramLabel);
        }
    }

    @Override
    public void gotoBindPhone(Context context, boolean toBindByClickItem) {
        LoginManager.gotoLogin(context);
    }

    @Override
    public boolean canShare(Context context) {
        return false;
    }

    @Override
    public void gotoTopicDetail(Context context, String topicid) {

    }

    @Override
    public boolean isDevDomain() {
        return false;
    }

    @Override
    public String getServiceAdPos() {
        return "stock_service";
    }

    @Override
    public String getVersion(Context context) {
        return "2.2.0";
    }
}

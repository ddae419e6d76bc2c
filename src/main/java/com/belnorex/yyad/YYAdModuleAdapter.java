/*
 * The services the ad module borrows from the host app. AdManager keeps the one instance passed to
 * init and calls it for login state, domain choice, web intents, sharing, analytics and the
 * service position; the other members cover JSON, HTTP, image loading and skin lookups.
 */
package com.belnorex.yyad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * What the host app lends the ad module: JSON, HTTP, images, skin, login, web pages and analytics.
 * AdManager.init receives the host's implementation.
 */
public interface YYAdModuleAdapter {

  <T> T decodeJson(InputStream stream, Type type) throws IOException;

  <T> T decodeJson(byte[] data, Type type) throws IOException;

  <T> void encodeJson(OutputStream stream, T object);

  /**
   * queryType 1 is a form POST, any other value a GET with the params in the query string.
   * Returns null when the server answers with an error status.
   */
  InputStream httpQuery(int queryType, String url, Map<String, Object> params) throws IOException;

  void loadImageToView(String url, ImageView imageView, int defaultId, Object adTag);

  void loadImageToView(String url, ImageView imageView, int defaultId, Object adTag,
      float roundRadius, Runnable loadedCallBack);

  void cancelLoadImage(ImageView imageView);

  void cancelLoadImageByTag(Object adTag);

  Integer getSkinColor(Context context, String skinName);

  Drawable getSkinDrawable(Context context, String skinName);

  String getSource(Context context);

  String getChannel(Context context);

  /**
   * AdManager uses this both for the 0/1 auth request parameter and to send guests to login before
   * ads that need it.
   */
  boolean isCurrentUserRegistered(Context context);

  /**
   * AdManager passes the ad's title, null for adTouchIcon, the ad's image as adIcon, false for
   * removeTitle and the ad's params, with any share fields, as adDatas.
   */
  Intent getOpenWebIntent(Context context, String url, String title, String adTouchIcon,
      String adIcon, boolean removeTitle, Map<String, String> adDatas);

  void gotoLogin(Context context);

  void recordEvent(Context context, String eventId, String paramValue, String paramName,
      String paramLabel);

  void gotoBindPhone(Context context, boolean toBindByClickItem);

  boolean canShare(Context context);

  void gotoTopicDetail(Context context, String topicid);

  /**
   * True makes AdManager.getDomain pick the test server.
   */
  boolean isDevDomain();

  String getServiceAdPos();

  String getVersion(Context context);
}

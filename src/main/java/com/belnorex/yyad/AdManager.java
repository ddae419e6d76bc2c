/*
 * Keeps the host's adapter and application context in static fields and builds the ad module's
 * shared operations on them: loading a position's ads from the server, dropping ads outside their
 * date window, logging and opening an ad. Every method that reads sModuleAdapter or sContext
 * assumes init ran first, since both are null before it. Opening an ad checks login, then either
 * asks the host for a web-page intent or builds an explicit intent from the url's path.
 */
package com.belnorex.yyad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.addata.BaseAdItem;
import com.belnorex.yyad.addata.GridAdData;
import com.belnorex.yyad.model.AdListResponse;
import com.belnorex.yyad.model.ApiResponse;
import com.belnorex.yyad.utils.JsonRequest;
import com.belnorex.yyad.utils.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point of the ad module. The host calls init with its adapter before any ad view is shown.
 */
public class AdManager {

  private static final String TAG = "YYAd";
  private static final String DOMAIN = "https://yyad.example";
  private static final String DEV_DOMAIN = "https://yyad-test.example";

  /**
   * The application context, so the static field does not keep an activity alive.
   */
  private static Context sContext;
  private static YYAdModuleAdapter sModuleAdapter;
  private static boolean sDebug;

  /**
   * debug makes logE print stack traces.
   */
  public static void init(Context context, YYAdModuleAdapter adapter, boolean debug) {
    sContext = context.getApplicationContext();
    sModuleAdapter = adapter;
    sDebug = debug;
  }

  public static Context getContext() {
    return sContext;
  }

  public static YYAdModuleAdapter getModuleAdapter() {
    return sModuleAdapter;
  }

  public static String getServiceAdPos() {
    return sModuleAdapter.getServiceAdPos();
  }

  public static String getDomain() {
    // The host decides on every call between the test and production servers.
    return sModuleAdapter.isDevDomain() ? DEV_DOMAIN : DOMAIN;
  }

  /**
   * 1 when the current user is registered (logged in), else 0; the server picks ads by it.
   */
  public static int getAuth() {
    return sModuleAdapter.isCurrentUserRegistered(sContext) ? 1 : 0;
  }

  public static void logE(String msg, Throwable e) {
    // In debug mode, or when there is no throwable, the three-argument Log.e is used; otherwise
    // the exception is appended as text and no stack trace is printed.
    if (sDebug || e == null) {
      Log.e(TAG, msg, e);
    } else {
      Log.e(TAG, msg + ": " + e);
    }
  }

  /**
   * Loads the ads of one position. The callback gets null when the request fails.
   */
  public static void getAdByPosition(String pos, final IAdDataCallback callback) {
    // The request sends the position and the 0/1 auth flag; the capacity of 4 is only a sizing
    // hint.
    Map<String, Object> params = new HashMap<>(4);
    params.put("position", pos);
    params.put("auth", getAuth());
    // The anonymous TypeToken subclass captures the full generic type ApiResponse<AdListResponse>
    // for the decoder.
    Type type = new TypeToken<ApiResponse<AdListResponse>>() { }.getType();
    new JsonRequest<ApiResponse<AdListResponse>>(type, getDomain() + "/api/commercials/query",
        params) {
      @Override
      protected void onSuccess(ApiResponse<AdListResponse> response) {
        // A null response, an unsuccessful one or one without data all reach the callback as null,
        // the same as a network failure, so callers test only for null.
        boolean ok = response != null && response.isSuccess() && response.getData() != null;
        callback.onGetAd(ok ? response.getData().getAds() : null);
      }

      @Override
      protected void onFailure(Throwable e) {
        super.onFailure(e);
        callback.onGetAd(null);
      }
    }.execute();
  }

  /**
   * Drops the ads whose date window does not hold the current time.
   */
  public static void checkAdDate(List<AdData> ads, String adPos) {
    // Removing through the iterator lets the list shrink while it is walked; the list passed in
    // must be modifiable.
    Iterator<AdData> iterator = ads.iterator();
    while (iterator.hasNext()) {
      AdData ad = iterator.next();
      if (!isInDate(ad.getStartDate(), ad.getEndDate())) {
        logE("ad out of date: pos=" + adPos + ", type=" + ad.getType(), null);
        iterator.remove();
      }
    }
  }

  /**
   * Dates are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; an empty or unreadable bound is open.
   */
  public static boolean isInDate(String startDate, String endDate) {
    long now = System.currentTimeMillis();
    Date start = parseDate(startDate);
    Date end = parseDate(endDate);
    // Both bounds are inclusive. A date-only end parses to 00:00 of that day, so the window closes
    // at the start of that day.
    return (start == null || now >= start.getTime()) && (end == null || now <= end.getTime());
  }

  private static Date parseDate(String date) {
    if (TextUtils.isEmpty(date)) {
      return null;
    }
    // The pattern is chosen by length alone: more than ten characters means the date-time form. No
    // time zone is set, so the device's default zone applies.
    String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
    try {
      return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    } catch (ParseException e) {
      // An unreadable date is logged and treated as a missing, open bound.
      logE("bad ad date " + date, e);
      return null;
    }
  }

  public static void openAd(Context context, BaseAdItem ad) {
    openAd(context, ad, ad.getExtraParams());
  }

  /**
   * Hands the share title and image to the web page when the host allows sharing.
   */
  public static void openAdAndShare(Context context, GridAdData ad, String title, String imageUrl) {
    // A new map, so the share keys never end up in the ad's own extra params.
    Map<String, String> params = new HashMap<>(ad.getExtraParams());
    if (sModuleAdapter.canShare(context)) {
      params.put("shareTitle", title);
      params.put("shareImageUrl", imageUrl);
    }
    openAd(context, ad, params);
  }

  /**
   * An http(s) url opens the host's web page. Any other url names an app screen, as
   * scheme://host/full.ClassName?key=value, and its query pairs become string extras.
   * An ad that needs login sends a guest to the host's login first.
   */
  private static void openAd(Context context, BaseAdItem ad, Map<String, String> params) {
    String url = ad.getUrl();
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // The login check comes before any intent is built; a guest is sent to login and this call
    // does not open the ad afterwards.
    if (ad.isNeedLogin() && !sModuleAdapter.isCurrentUserRegistered(context)) {
      sModuleAdapter.gotoLogin(context);
      return;
    }
    Intent intent;
    Uri uri = Uri.parse(url);
    // Only these lowercase prefixes count as web pages; every other url goes to the app-screen
    // branch.
    if (url.startsWith("http://") || url.startsWith("https://")) {
      intent = sModuleAdapter.getOpenWebIntent(context, url, ad.getTitle(), null,
          ad.getImageUrl(), false, params);
    } else {
      String path = uri.getPath();
      if (TextUtils.isEmpty(path) || path.length() < 2) {
        logE("openAd with bad url " + url, null);
        return;
      }
      intent = new Intent();
      intent.setClassName(context, path.substring(1));
      for (String key : uri.getQueryParameterNames()) {
        intent.putExtra(key, uri.getQueryParameter(key));
      }
    }
    // Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  public static void onYouDaoAdOpen(Context context, String adSlotId, String adUnitId) {
    // Records the open as an analytics event whose id is the slot id, with the unit id as label
    // under the name adUnitId.
    sModuleAdapter.recordEvent(context, adSlotId, "有道广告", "adUnitId", adUnitId);
  }

  public interface IAdDataCallback {

    /**
     * ads is null when the request failed or the server returned no data.
     */
    void onGetAd(List<AdData> ads);
  }
}

/*
 * Loads the ad page structure and each page's ad list for the service ad position, keeps them in
 * memory and announces each result by local broadcast. loadServiceAdData keeps one background load
 * running at a time. An empty page id fetches the structure, which applyPageStructure turns into
 * ordered parent and sub-page id and title lists, and any other id fetches that page's ads into
 * adDataCache. Responses come from the network, or from files under the app's files/ads folder
 * when offline, and are written back there. The structure must be loaded before getAdPageId,
 * getAdFirstPageId and isFirstPage can return sub-page ids.
 */
package com.belnorex.yyad;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belnorex.yyad.model.ApiResponse;
import com.belnorex.yyad.model.AdListResponse;
import com.belnorex.yyad.model.PageStructure;
import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.utils.BaseAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceAdDataHelper {

  /**
   * Keys of mRedDotMsg, filled from the structure's red-dot info.
   */
  public static final String KEY_SWITCH = "open";
  public static final String KEY_SDATE = "sdate";
  public static final String KEY_EDATE = "edate";

  /**
   * Local broadcast action sent by sendAdEvent, carrying a status and the page id.
   */
  public static final String ACTION_LOAD_SERVICE_AD_EVENT = "ACTION_LOAD_SERVICE_AD_EVENT";
  public static final String PARAM_EVENT_STATUS = "PARAM_EVENT_STATUS";
  public static final String PARAM_PAGE_ID = "PARAM_PAGE_ID";

  /**
   * Status values stored under PARAM_EVENT_STATUS.
   */
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_FAILED = 1;
  public static final int STATUS_NO_DATA = 2;

  /**
   * Raw bytes of the last structure response, kept so they can be written to disk when the first
   * page's ads load.
   */
  private volatile byte[] cachedBytes;

  /**
   * Parent page titles in sorted order, sharing indices with mParentPageId.
   */
  public List<String> mParentPageTitle = new ArrayList<>();
  public List<String> mParentPageId = new ArrayList<>();
  public Map<String, List<String>> mSubPageTitle = new HashMap<>();
  /**
   * Per parent id, sub-page ids keyed by their position after sorting, from 0 upward, matching the
   * indices in mSubPageTitle.
   */
  public Map<String, SparseArray<String>> mSubPageId = new HashMap<>();
  public Map<String, String> mRedDotMsg = new HashMap<>();

  /**
   * Page id to its decoded ads. Emptied whenever a structure load runs.
   */
  private Map<String, List<AdData>> adDataCache = new HashMap<>();
  /**
   * Held weakly so the finished task can be collected. Used only to cancel the previous load.
   */
  private static WeakReference<BaseAsyncTask> sLoadTaskRef;

  private static ServiceAdDataHelper sInstance;

  private ServiceAdDataHelper() {
  }

  /**
   * A null structure, or one with no pages, leaves the previous data untouched. Otherwise all page
   * maps are cleared and rebuilt, with pages and sub-pages sorted by their natural ordering before
   * their ids are recorded.
   */
  private void applyPageStructure(PageStructure data) {
    if (data == null) {
      return;
    }
    List<PageStructure.PageItem> pageItems = data.getPages();
    if (pageItems == null || pageItems.isEmpty()) {
      return;
    }
    mParentPageId.clear();
    mParentPageTitle.clear();
    mSubPageId.clear();
    mSubPageTitle.clear();
    Collections.sort(pageItems);

    for (int i = 0; i < pageItems.size(); i++) {
      PageStructure.PageItem parentPage = pageItems.get(i);
      mParentPageId.add(parentPage.getId());
      mParentPageTitle.add(parentPage.getTitle());

      List<PageStructure.SubPageItem> subItems = parentPage.getSubPages();
      if (subItems == null || subItems.isEmpty()) {
        continue;
      }
      final SparseArray<String> subIds = new SparseArray<>();
      final List<String> subTitles = new ArrayList<>();
      Collections.sort(subItems);
      // cache sub page ids and titles
      for (int j = 0; j < subItems.size(); j++) {
        PageStructure.SubPageItem subPageItem = subItems.get(j);
        subIds.put(j, subPageItem.getId());
        subTitles.add(subPageItem.getTitle());
      }
      mSubPageId.put(parentPage.getId(), subIds);
      mSubPageTitle.put(parentPage.getId(), subTitles);
    }

    // Red-dot data is reset on each rebuild, so a structure without it leaves the map empty.
    mRedDotMsg.clear();
    PageStructure.RedDotInfo redDotInfo = data.getRedDot();
    if (redDotInfo != null) {
      mRedDotMsg.put(KEY_SWITCH, String.valueOf(redDotInfo.getOpen()));
      mRedDotMsg.put(KEY_SDATE, redDotInfo.getStartDate());
      mRedDotMsg.put(KEY_EDATE, redDotInfo.getEndDate());
    }
  }

  /**
   * Skips empty data. The file named after the service position is removed first. The data then
   * overwrites ads/ad_struct for an empty page id, or ads/<pageId> otherwise. Failures are logged,
   * not rethrown.
   */
  private void writeCache(byte[] data, String pageId) {
    if (data.length == 0) {
      return;
    }
    File oldCache = new File(AdManager.getContext().getFilesDir(),
            "ads/" + AdManager.getServiceAdPos());
    if (oldCache.exists()) {
      oldCache.delete();
    }
    String fileName = TextUtils.isEmpty(pageId) ? "ads/ad_struct" : "ads/" + pageId;
    File cacheFile = new File(AdManager.getContext().getFilesDir(),
            fileName);
    // Creates the ads folder on the first write.
    cacheFile.getParentFile().mkdirs();
    try {
      FileOutputStream fos = new FileOutputStream(cacheFile, false);
      InputStream is = new ByteArrayInputStream(data);
      byte[] buff = new byte[8 << 10];
      int len = 0;
      while ((len = is.read(buff, 0, buff.length)) != -1) {
        fos.write(buff, 0, len);
      }
      fos.flush();
      AdUtils.closeSilent(is);
      AdUtils.closeSilent(fos);
    } catch (Throwable e) {
      AdManager.logE("cacheServiceAdData failed!", e);
    }
  }

  /**
   * When offline, returns the cached bytes for the page, or null when none can be read. When
   * online, queries the commercials endpoint with position and auth, adding pageId for a page
   * request. An IOException is logged and rethrown unchecked, so it leaves doInBackground.
   */
  private byte[] fetchAdBytes(String pageId) {
    if (!AdUtils.isNetworkConnected(AdManager.getContext())) {
      return readCache(pageId);
    }
    String requestUrl = AdManager.getDomain() + "/api/commercials/query";
    Map<String, Object> params = new HashMap<>(4);
    params.put("position", AdManager.getServiceAdPos());
    params.put("auth", AdManager.getAuth());
    if (!TextUtils.isEmpty(pageId)) {
      params.put("pageId", pageId);
    }
    try {
      return AdUtils.readBytesFromStream(AdManager.getModuleAdapter().httpQuery(1, requestUrl, params));
    } catch (IOException e) {
      AdManager.logE("requestData failed->", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Uses the same file names as writeCache. Returns null for a missing file, a directory or any
   * read error.
   */
  private byte[] readCache(String pageId) {
    String fileName = TextUtils.isEmpty(pageId) ? "ads/ad_struct" : "ads/" + pageId;
    File cacheFile = new File(AdManager.getContext().getFilesDir(),
            fileName);
    if (!cacheFile.exists()) {
      return null;
    }
    if (!cacheFile.isFile()) {
      return null;
    }
    try {
      FileInputStream fis = new FileInputStream(cacheFile);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buff = new byte[8 << 10]; // 8k
      int len = 0;
      while ((len = fis.read(buff, 0, buff.length)) != -1) {
        baos.write(buff, 0, len);
      }
      baos.flush();
      AdUtils.closeSilent(fis);
      AdUtils.closeSilent(baos);
      return baos.toByteArray();
    } catch (Throwable e) {
      AdManager.logE("readCachedServiceAdData failed!", e);
    }
    return null;
  }

  /**
   * Lazily creates the single shared instance, taking the lock only while it is still null.
   */
  public static ServiceAdDataHelper getInstance() {
    if (sInstance == null) {
      synchronized (ServiceAdDataHelper.class) {
        if (sInstance == null) {
          sInstance = new ServiceAdDataHelper();
        }
      }
    }
    return sInstance;
  }

  public void clearCache() {
    adDataCache.clear();
  }

  public List<AdData> getAdData(String pageId) {
    return adDataCache.get(pageId);
  }

  /**
   * Returns the first tab's page id for the parent at index, or null before any structure has
   * loaded. index must be below the parent count.
   */
  public String getAdFirstPageId(int index) {
    if (mParentPageId.isEmpty()) {
      return null;
    }
    String pageId = mParentPageId.get(index);
    return getAdPageId(pageId, 0);
  }

  /**
   * Returns the sub-page at tabIndex when the parent has sub-pages, otherwise pageId itself. For
   * parent p1 with sorted sub-pages s1 and s2, (p1, 1) gives s2. A tabIndex with no entry gives
   * null.
   */
  public String getAdPageId(String pageId, int tabIndex) {
    if (mSubPageId.size() == 0) {
      return pageId;
    }
    SparseArray<String> subPageIds = mSubPageId.get(pageId);
    if (subPageIds != null && subPageIds.size() > 0) {
      // 有子页面
      return subPageIds.get(tabIndex);
    }
    return pageId;
  }

  public boolean hasData() {
    return adDataCache != null && !adDataCache.isEmpty();
  }

  /**
   * True only for the page that getAdFirstPageId(0) resolves to: the first tab of the first
   * parent.
   */
  public boolean isFirstPage(String pageId) {
    if (TextUtils.isEmpty(pageId)) {
      return false;
    }
    return TextUtils.equals(pageId, getAdFirstPageId(0));
  }

  /**
   * Synchronized so that each call cancels the task started before it. The previous task is
   * cancelled first if it is still reachable.
   */
  public synchronized void loadServiceAdData(final String pageId) {
    if (sLoadTaskRef != null) {
      BaseAsyncTask task = sLoadTaskRef.get();
      if (task != null) {
        task.cancel(true);
      }
      sLoadTaskRef.clear();
    }
    BaseAsyncTask task = new BaseAsyncTask<Void, Void, Integer>() {

      @Override
      protected Integer doInBackground(Void... params) throws Exception {
        byte[] data = fetchAdBytes(pageId);
        // For a structure request, the in-memory ad lists are dropped and the raw bytes are kept
        // for writeCache.
        if (TextUtils.isEmpty(pageId)) {
          if (!adDataCache.isEmpty()) {
            adDataCache.clear();
          }
          cachedBytes = data;
          Type type = new TypeToken<ApiResponse<PageStructure>>() { }.getType();
          ApiResponse<PageStructure> apiResponse =
              AdManager.getModuleAdapter().decodeJson(data, type);
          PageStructure structure = apiResponse.getData();
          applyPageStructure(structure);
          if (structure == null || structure.getPages() == null || structure.getPages().isEmpty()) {
            // Returns NO_DATA when the structure has no pages; applyPageStructure has then left
            // the previous lists in place.
            return STATUS_NO_DATA;
          }
        } else {
          if (isFirstPage(pageId)) {
            // 首页的 一级页面结构 缓存起来
            writeCache(cachedBytes, null);
          }
          // The page's response overwrites its own cache file before decoding, so an empty list is
          // cached too.
          writeCache(data, pageId);
          Type type = new TypeToken<ApiResponse<AdListResponse>>() { }.getType();
          ApiResponse<AdListResponse> apiResponse =
              AdManager.getModuleAdapter().decodeJson(data, type);
          List<AdData> dataList = apiResponse.getData().getAds();
          // Stored even when null or empty, and getAdData returns it as stored.
          adDataCache.put(pageId, dataList);
          if (dataList == null || dataList.size() <= 0) {
            return STATUS_NO_DATA;
          }
        }
        return STATUS_SUCCESS;
      }

      @Override
      protected void onError(Throwable e) {
        AdManager.logE("loadServiceAdData failed", e);
        // Any failure, including a network error, reaches listeners as STATUS_FAILED.
        sendAdEvent(STATUS_FAILED, pageId);
      }

      @Override
      protected void onSuccess(Integer code) {
        sendAdEvent(code, pageId);
      }

    }.execute();
    sLoadTaskRef = new WeakReference<>(task);
  }

  /**
   * Delivered only inside the app through LocalBroadcastManager. The page id is empty for
   * structure loads.
   */
  public void sendAdEvent(final int status, final String pageId) {
    Intent i = new Intent(ACTION_LOAD_SERVICE_AD_EVENT);
    i.putExtra(PARAM_EVENT_STATUS, status);
    i.putExtra(PARAM_PAGE_ID, pageId);
    LocalBroadcastManager.getInstance(AdManager.getContext()).sendBroadcast(i);
  }
}

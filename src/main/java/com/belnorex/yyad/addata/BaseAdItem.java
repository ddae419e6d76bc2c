/*
 * Carries the fields every ad item shares, read from server JSON, plus params a view attaches
 * before the item is opened. The date check goes to AdManager.isInDate with this item's own
 * window, and sorting uses order. extraParams is created lazily, so callers never see a null map.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.AdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One item of an ad, as the server sends it. Items sort by order; isValid tells whether the
 * current time lies in the item's date window.
 */
public class BaseAdItem implements Comparable<BaseAdItem> {
  private String id;
  private String title;
  private String desc;
  private String imageUrl;
  private String url;
  private int order;
  private String startDate;
  private String endDate;
  private boolean needLogin;
  /**
   * Transient, so serializers that honour the modifier skip it; it stays null until getExtraParams
   * first runs.
   */
  private transient Map<String, String> extraParams;

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getDesc() {
    return desc;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getUrl() {
    return url;
  }

  public boolean isNeedLogin() {
    return needLogin;
  }

  public boolean isValid() {
    return AdManager.isInDate(startDate, endDate);
  }

  /**
   * Params the showing AdView adds; they go with the item to the page it opens.
   */
  public void addExtraParams(Map<String, String> params) {
    // putAll means a later value replaces an earlier one for the same key.
    getExtraParams().putAll(params);
  }

  public Map<String, String> getExtraParams() {
    // Lazy creation gives every caller the same mutable map, so params added by one view are seen
    // by the next reader.
    if (extraParams == null) {
      extraParams = new HashMap<>(4);
    }
    return extraParams;
  }

  @Override
  public int compareTo(BaseAdItem other) {
    // Ascending by order, so the lower order shows first when views sort their items.
    return Integer.compare(order, other.order);
  }
}

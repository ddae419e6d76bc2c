/*
 * Holds one ad as the server sends it and converts its raw items into a typed list when a view
 * asks. getItems converts each raw item once per requested class and keeps the result, so repeated
 * calls return the same list. It is synchronized, so two threads cannot build the same list twice.
 * compareTo lets ads be sorted by order.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.AdManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad of a position: its type, its date window and its items. The items arrive untyped and
 * are read as the class the type names, through the host's JSON adapter.
 */
public class AdData implements Comparable<AdData> {
  private String type;
  private String tag;
  private int order;
  private String startDate;
  private String endDate;
  private List<Object> items;
  /**
   * Transient, so serializers that honour the modifier leave this per-class cache out; it stays
   * null until getItems first runs.
   */
  private transient Map<Class<?>, List<?>> typedItems;

  public String getType() {
    return type;
  }

  public String getTag() {
    return tag;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  /**
   * The same list is returned on every call for one class, so what a view gets is what was
   * checked before.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> List<T> getItems(Class<T> clazz) {
    if (typedItems == null) {
      typedItems = new HashMap<>(2);
    }
    // A cache hit returns the list built earlier for this class, unchanged.
    List<T> result = (List<T>) typedItems.get(clazz);
    if (result != null) {
      return result;
    }
    result = new ArrayList<>();
    if (items != null) {
      for (Object raw : items) {
        // Each raw item is written back to JSON bytes and then read as clazz; this round trip is
        // how an untyped value becomes a T.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AdManager.getModuleAdapter().encodeJson(out, raw);
        try {
          T item = AdManager.getModuleAdapter().decodeJson(out.toByteArray(), clazz);
          result.add(item);
        } catch (IOException e) {
          AdManager.logE("bad ad item of type " + type, e);
        }
      }
    }
    // Stored even when empty, so a null or all-bad items list is still converted only once per
    // class.
    typedItems.put(clazz, result);
    return result;
  }

  @Override
  public int compareTo(AdData other) {
    // Ascending by order: orders 2 and 5 give a negative result, so the order-2 ad sorts first;
    // equal orders compare as 0.
    return Integer.compare(order, other.order);
  }
}

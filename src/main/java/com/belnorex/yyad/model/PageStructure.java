/*
 * Read-only model of the service tab's layout: a list of pages, each possibly holding sub pages,
 * plus red dot settings. PageItem and SubPageItem are Comparable by order, so callers can sort
 * either list with Collections.sort.
 */
package com.belnorex.yyad.model;

import java.util.List;

/**
 * The service tab's pages: parent pages, each with optional sub pages, both sorted by order.
 */
public class PageStructure {
  private List<PageItem> pages;
  private RedDotInfo redDot;

  public List<PageItem> getPages() {
    return pages;
  }

  public RedDotInfo getRedDot() {
    return redDot;
  }

  /**
   * Compared by order ascending, e.g. order 1 before order 3; equal orders tie.
   */
  public static class PageItem implements Comparable<PageItem> {
    private String id;
    private String title;
    private int order;
    private List<SubPageItem> subPages;

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public List<SubPageItem> getSubPages() {
      return subPages;
    }

    @Override
    public int compareTo(PageItem other) {
      return Integer.compare(order, other.order);
    }
  }

  /**
   * Compared by order ascending, the same way as PageItem.
   */
  public static class SubPageItem implements Comparable<SubPageItem> {
    private String id;
    private String title;
    private int order;

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    @Override
    public int compareTo(SubPageItem other) {
      return Integer.compare(order, other.order);
    }
  }

  /**
   * The red dot's int switch and its date window, kept as strings.
   */
  public static class RedDotInfo {
    private int open;
    private String startDate;
    private String endDate;

    public int getOpen() {
      return open;
    }

    public String getStartDate() {
      return startDate;
    }

    public String getEndDate() {
      return endDate;
    }
  }
}

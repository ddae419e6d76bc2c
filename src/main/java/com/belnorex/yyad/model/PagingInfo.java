/*
 * Mutable paging state for a list: the last loaded page, page size and totals. isLastPage tells a
 * pager when to stop asking for more.
 */
package com.belnorex.yyad.model;

/**
 * The list's paging state: the last page loaded and how many pages there are.
 */
public class PagingInfo {
  private int pageNow;
  private int pageSize;
  private int totalPage;
  /**
   * Not set by the constructor, so it stays 0 until setTotalCount runs.
   */
  private int totalCount;

  public PagingInfo(int pageNow, int pageSize, int totalPage) {
    this.pageNow = pageNow;
    this.pageSize = pageSize;
    this.totalPage = totalPage;
  }

  public int getPageNow() {
    return pageNow;
  }

  public void setPageNow(int pageNow) {
    this.pageNow = pageNow;
  }

  public void setTotalPage(int totalPage) {
    this.totalPage = totalPage;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * True once pageNow reaches totalPage: page 3 of 3 is last, and a totalPage of 0 makes even page
   * 0 last.
   */
  public boolean isLastPage() {
    return pageNow >= totalPage;
  }
}

/*
 * Mutable holder for a reply's three paging numbers; unlike the read-only reply models it has
 * setters, so values can be copied in.
 */
package com.belnorex.yyad.model;

/**
 * The paging numbers of a reply, handed to the list's adapter.
 */
public class HeaderInfo {
  private int pageNow;
  private int totalCount;
  private int totalPage;

  public int getPageNow() {
    return pageNow;
  }

  public void setPageNow(int pageNow) {
    this.pageNow = pageNow;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public void setTotalPage(int totalPage) {
    this.totalPage = totalPage;
  }
}

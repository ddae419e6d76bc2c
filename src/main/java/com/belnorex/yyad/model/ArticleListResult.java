/*
 * Read-only model of an article page reply: paging numbers at the top level, with nested classes
 * for the plate info and its articles. There are no setters, so all values come from decoding.
 */
package com.belnorex.yyad.model;

import java.util.List;

/**
 * One page of a plate's articles, with the plate's own info.
 */
public class ArticleListResult {
  private int pageNow;
  private int totalCount;
  private int totalPage;
  /**
   * The articles are inside moduleInfo, not at the top level.
   */
  private ArticleModuleInfo moduleInfo;

  public int getPageNow() {
    return pageNow;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public ArticleModuleInfo getModuleInfo() {
    return moduleInfo;
  }

  /**
   * The plate's header text and image plus this page's articles.
   */
  public static class ArticleModuleInfo {
    private String title;
    private String desc;
    private String info;
    private String imageUrl;
    private List<ArticleItem> articles;

    public String getTitle() {
      return title;
    }

    public String getDesc() {
      return desc;
    }

    public String getInfo() {
      return info;
    }

    public String getImageUrl() {
      return imageUrl;
    }

    public List<ArticleItem> getArticles() {
      return articles;
    }

    /**
     * One article row: link, text, a view count and a date kept as the server's string.
     */
    public static class ArticleItem {
      private String url;
      private String title;
      private String desc;
      /**
       * Decoded as an int; date stays a string and is not parsed here.
       */
      private int viewCount;
      private String date;
      private String imageUrl;

      public String getUrl() {
        return url;
      }

      public String getTitle() {
        return title;
      }

      public String getDesc() {
        return desc;
      }

      public int getViewCount() {
        return viewCount;
      }

      public String getDate() {
        return date;
      }

      public String getImageUrl() {
        return imageUrl;
      }
    }
  }
}

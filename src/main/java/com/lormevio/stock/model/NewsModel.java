/*
 * Read-only headline data with getters only, so each field stays null or 0 until set from outside.
 * articleTime stays a string, and any parsing or formatting is left to the caller.
 */
package com.lormevio.stock.model;

/**
 * One headline of the news list.
 */
public class NewsModel {

    private long id;
    private String title;
    private String firstPhoto;
    private String sourceName;
    private String articleTime;
    private String label;
    private String label2;
    private int viewCount;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstPhoto() {
        return firstPhoto;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getArticleTime() {
        return articleTime;
    }

    public String getLabel() {
        return label;
    }

    public String getLabel2() {
        return label2;
    }

    public int getViewCount() {
        return viewCount;
    }
}

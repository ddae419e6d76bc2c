/*
 * Generic page wrapper whose content holds this page's items of T. A caller has reached the end
 * when pageNo equals totalPage.
 */
package com.lormevio.stock.net.model;

import java.util.List;

/**
 * One page of a paged list: pageNo counts from 1, totalPage is the last page there is.
 */
public class PageResultsModelV2<T> {

    private List<T> content;
    private int pageNo;
    private int totalPage;

    public List<T> getContent() {
        return content;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getTotalPage() {
        return totalPage;
    }
}

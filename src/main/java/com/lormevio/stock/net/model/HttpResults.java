package com.lormevio.stock.net.model;

/**
 * HttpResultObserver treats code 1 as success; desc and results may be null.
 */
public class HttpResults<T> {

    public int code;
    public String desc;
    public T results;

}

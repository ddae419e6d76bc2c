package com.lormevio.stock.model;

/**
 * One news category; the news service names it only as a result type.
 */
public class NewCategoryModel {
}

/*
 * Adds a read-only ad unit id and an int style code to the shared item fields, both filled only by
 * decoding.
 */
package com.belnorex.yyad.addata;

/**
 * A Youdao native ad slot. style picks the layout: 1 small image, 2 three images, 3 big video,
 * 4 small video, anything else big image.
 */
public class YouDaoAdData extends BaseAdItem {
  private String adUnitId;
  private int style;

  public String getAdUnitId() {
    return adUnitId;
  }

  public int getStyle() {
    return style;
  }
}

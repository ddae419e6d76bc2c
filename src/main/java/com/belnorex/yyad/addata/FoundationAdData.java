/*
 * Extends the base item with two read-only strings, style and fundCodes; they have no setters, so
 * only decoding fills them.
 */
package com.belnorex.yyad.addata;

/**
 * A fund card. style "1", "2" (two per row) or "3" picks the layout; fundCodes is what the fund
 * request asks for.
 */
public class FoundationAdData extends BaseAdItem {
  private String style;
  private String fundCodes;

  public String getStyle() {
    return style;
  }

  public String getFundCodes() {
    return fundCodes;
  }
}

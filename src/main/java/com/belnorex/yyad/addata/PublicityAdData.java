/*
 * Adds four read-only strings, leftTop, rightTop, leftBelow and rightBelow, to the shared item
 * fields; they have no setters, so their values come from the decoded item.
 */
package com.belnorex.yyad.addata;

public class PublicityAdData extends BaseAdItem {
  private String leftTop;
  private String rightTop;
  private String leftBelow;
  private String rightBelow;

  public String getLeftTop() {
    return leftTop;
  }

  public String getRightTop() {
    return rightTop;
  }

  public String getLeftBelow() {
    return leftBelow;
  }

  public String getRightBelow() {
    return rightBelow;
  }
}

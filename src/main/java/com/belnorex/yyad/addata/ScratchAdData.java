/*
 * Adds five read-only strings to the shared item fields. They have no setters, so their values
 * come from the decoded item JSON. name is its own field, separate from the inherited title and
 * desc.
 */
package com.belnorex.yyad.addata;

/**
 * A scratch card: scratchText lies under the mask; the text style shows contentTitle, money and
 * buttonText, the image style imageUrl.
 */
public class ScratchAdData extends BaseAdItem {
  private String name;
  private String scratchText;
  private String contentTitle;
  private String money;
  private String buttonText;

  public String getName() {
    return name;
  }

  public String getScratchText() {
    return scratchText;
  }

  public String getContentTitle() {
    return contentTitle;
  }

  public String getMoney() {
    return money;
  }

  public String getButtonText() {
    return buttonText;
  }
}

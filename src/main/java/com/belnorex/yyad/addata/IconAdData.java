/*
 * Adds a read-only icon URL and text to the shared item fields.
 */
package com.belnorex.yyad.addata;

public class IconAdData extends BaseAdItem {
  private String iconUrl;
  private String text;

  public String getIconUrl() {
    return iconUrl;
  }

  public String getText() {
    return text;
  }
}

/*
 * A BaseAdItem with no added fields, the XzbAdView item type.
 */
package com.belnorex.yyad.addata;

public class XzbAdData extends BaseAdItem {
}

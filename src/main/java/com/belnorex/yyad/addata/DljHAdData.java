/*
 * A BaseAdItem with no added fields, the DljAdView item type.
 */
package com.belnorex.yyad.addata;

public class DljHAdData extends BaseAdItem {
}

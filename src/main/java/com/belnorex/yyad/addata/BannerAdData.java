/*
 * A BaseAdItem with no added fields, the banner view's item type.
 */
package com.belnorex.yyad.addata;

public class BannerAdData extends BaseAdItem {
}

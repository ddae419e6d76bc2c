/*
 * A BaseAdItem with no added fields, the share-money view's item type.
 */
package com.belnorex.yyad.addata;

public class ShareMoneyAdData extends BaseAdItem {
}

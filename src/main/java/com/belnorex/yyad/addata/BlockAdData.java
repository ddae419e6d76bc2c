/*
 * A BaseAdItem with no added fields, the block view's item type.
 */
package com.belnorex.yyad.addata;

public class BlockAdData extends BaseAdItem {
}

/*
 * A BaseAdItem with no added fields, the link view's item type.
 */
package com.belnorex.yyad.addata;

public class LinkAdData extends BaseAdItem {
}

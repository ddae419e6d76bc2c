/*
 * A BaseAdItem with no added fields, the list view's item type.
 */
package com.belnorex.yyad.addata;

public class ListAdData extends BaseAdItem {
}

/*
 * A BaseAdItem with no added fields, used as the grid item type.
 */
package com.belnorex.yyad.addata;

public class GridAdData extends BaseAdItem {
}

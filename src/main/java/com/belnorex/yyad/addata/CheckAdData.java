/*
 * A BaseAdItem with no added fields, the check view's item type.
 */
package com.belnorex.yyad.addata;

public class CheckAdData extends BaseAdItem {
}

/*
 * A BaseAdItem with no added fields, the sideways-scroll view's item type.
 */
package com.belnorex.yyad.addata;

public class HScrollAdData extends BaseAdItem {
}

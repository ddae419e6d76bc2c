/*
 * A BaseAdItem with no added fields, used as the activity item type.
 */
package com.belnorex.yyad.addata;

public class ActivityAdData extends BaseAdItem {
}

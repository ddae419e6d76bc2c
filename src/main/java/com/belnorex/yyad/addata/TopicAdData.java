/*
 * A BaseAdItem with no added fields, the topic view's item type.
 */
package com.belnorex.yyad.addata;

public class TopicAdData extends BaseAdItem {
}

/*
 * Lets an ad view receive the items of one ad together with its position and tag.
 */
package com.belnorex.yyad;

import java.util.List;

/**
 * An ad view that shows the items of one ad. pos is the ad position, extra the ad's tag.
 */
public interface AdBindable<T> {

  void bindData(List<T> items, String pos, String extra);
}

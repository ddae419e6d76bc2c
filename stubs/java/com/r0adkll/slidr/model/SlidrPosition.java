/*
 * Stand-in for the Slidr swipe-back library (com.r0adkll.slidr), which is not served: the edge a
 * swipe-back drag starts from.
 */
package com.r0adkll.slidr.model;

public enum SlidrPosition {
    LEFT
}

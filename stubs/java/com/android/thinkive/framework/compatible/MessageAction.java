/*
 * Stand-in for the web-container framework's compatible.MessageAction (the framework is not
 * served): the handle a scheduled task is given; the callers use it only as a parameter type.
 */
package com.android.thinkive.framework.compatible;

public class MessageAction {
}

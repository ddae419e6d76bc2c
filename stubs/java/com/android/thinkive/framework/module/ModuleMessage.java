/*
 * Stand-in for the web-container framework's module.ModuleMessage (not served): a message from
 * one module to another; the callers use it only as a parameter type.
 */
package com.android.thinkive.framework.module;

public class ModuleMessage {
}

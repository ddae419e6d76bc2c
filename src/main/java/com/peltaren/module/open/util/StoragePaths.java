/*
 * Process-wide static settings: public boolean flags that are read and written directly, with
 * frontSide also reachable through a getter and setter, plus directory paths under a "ccIdCard"
 * folder on external storage.
 */
package com.peltaren.module.open.util;

import android.os.Environment;

public class StoragePaths
{
    public static boolean debugMode = true;
    
    public static boolean frontSide = true;

    public static boolean cropEnabled = false;

    public static boolean flashEnabled = false;
    
    public static boolean saveImages = false;

    public static boolean logEnabled = false;

    public static boolean isFrontSide() {
        return frontSide;
    }

    public static void setFrontSide(boolean frontSide) {
        StoragePaths.frontSide = frontSide;
    }

    /**
     * Read once when the class loads; the final paths below are fixed from then on, while
     * tempImageDir is public and can be reassigned.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getPath();

    private static final String bigTrandataDir = externalRoot + "/ccIdCard/trandata/big";

    public static String tempImageDir = externalRoot + "/ccIdCard/tempImgs";

    private static final String testImageDir = externalRoot + "/ccIdCard/testImgs";

    private static final String idCardDir = externalRoot + "/ccIdCard";
}

package com.peltaren.module.open.data;

/**
 * Process-wide static state shared between screens. frontPhotoPath and backPhotoPath start empty,
 * and the rest start null until assigned.
 */
public class GlobalData {
    public static String frontPhotoPath ="";
    public static String backPhotoPath ="";

    public static String headPhotoPath;
    //百度地图定位纬度
    public static String latitude;
    //百度地图定位经度
    public static String longitude;
    //百度地图定位状态 1：已定位
    public static String locationStatus;
    public static OpenModulePicInfo picInfo;

    public static String[] items;
    public static StringPair videoOpenResult;

    public static OpenModuleCAP10Info cap10Info;
    /** failure of the video queue screen (code "0" and why), before the video screen sets a result */
    public static VideoResult videoResult = new VideoResult();

    public static class VideoResult {
        public String code = "";
        public String message = "";
    }
}

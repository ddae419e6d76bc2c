/*
 * Supplies fixed server addresses: the stock API base, a portal base, and the captcha image URL
 * built on that portal base.
 */
package com.lormevio.stock.util;

public class ApiUrls {

    /**
     * 验证码图片
     * @return URL entirely
     */
    public static String getCaptchaImageUrl(){
        // The portal base has no trailing slash, so the appended path begins with one.
        return getAndgjjBaseUrl() + "/user/getImgYzmNew.go";
    }

    /**
     * 默认的接口地址
     */
    public static String getStockApiBaseUrl(){
        return "https://api.example/";
    }

    /**
     * 验证码图片所在的接口地址
     */
    public static String getAndgjjBaseUrl(){
        return "https://portal.example";
    }

}

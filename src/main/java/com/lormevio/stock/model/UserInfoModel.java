/*
 * Holds an app id and an access token as public strings.
 */
package com.lormevio.stock.model;

public class UserInfoModel {

    public String appId;
    public String accessToken;

}

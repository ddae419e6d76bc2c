/*
 * Declares the Retrofit endpoints for the user account flow. Each method maps to a POST on the API
 * host and returns an RxJava Observable that emits the response wrapped in HttpResults, typed by
 * the model that endpoint yields. Three methods post to the same sendYzmNew.go path and differ
 * only in which form fields they send, so the server can tell those requests apart only by the
 * fields present. Nothing is sent until the returned Observable is subscribed, and the interface
 * keeps no state of its own.
 */
package com.lormevio.stock.ApiService;

import com.lormevio.stock.model.EmptyModel;
import com.lormevio.stock.model.GjjUserInfo;
import com.lormevio.stock.model.LoginLogicModel;
import com.lormevio.stock.model.UserInfoModel;
import com.lormevio.stock.net.model.HttpResults;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {

    /**
     * The leading slash makes the path resolve against the host of the configured base URL and
     * drops any base path, and the same holds for every path in this interface.
     */
    @FormUrlEncoded
    @POST("/user/loginMobileChkNew.go")
    Observable<HttpResults<LoginLogicModel>> getLoginLogic(@Field("mobileNo") String mobileNo);

    @FormUrlEncoded
    @POST("/user/sendYzmNew.go")
    Observable<HttpResults<LoginLogicModel>> getSendFromImg(@Field("mobileNo") String mobileNo, @Field("yzmType") String type, @Field("imgYzm") String imgYzm);

    /**
     * Retrofit omits a form field whose argument is null, so passing null for yzmChannelType sends
     * the same body as checkNeedYzm.
     */
    @FormUrlEncoded
    @POST("/user/sendYzmNew.go")
    Observable<HttpResults<LoginLogicModel>> getSms(@Field("mobileNo") String mobileNo, @Field("yzmType") String type, @Field("yzmChannelType") String yzmChannelType);

    @FormUrlEncoded
    @POST("/user/mobRegisterOrLogin.go")
    Observable<HttpResults<UserInfoModel>> getLoginFromNoPwd(@Field("yzm") String yzm, @Field("mobileNo") String mobileNo);

    @FormUrlEncoded
    @POST("/user/loginSetPwd.go")
    Observable<HttpResults<EmptyModel>> initializePwd(@Field("newPwd") String newPwd);

    /**
     * All ten fields go into one form body exactly as passed, so the caller must compute signMsg
     * and gather the device values before calling.
     */
    @FormUrlEncoded
    @POST("/user/pwdLogin.go")
    Observable<HttpResults<UserInfoModel>> loginWithPwd(@Field("mobileNo") String mobileNo, @Field("pwd") String pwd,
                                               @Field("merchantacctId") String merchantacctId,
                                               @Field("signType") String signType,
                                               @Field("signMsg") String signMsg,
                                               @Field("cdevicemodel") String cdeviceModel,
                                               @Field("cdeviceos") String cdeviceOs,
                                               @Field("cdevicebrand") String cdeviceBrand,
                                               @Field("cdeviceimei") String cdeviceImei,
                                               @Field("cdeviceresolution") String cdeviceResolution);

    @FormUrlEncoded
    @POST("/user/modifyPwd.go")
    Observable<HttpResults<LoginLogicModel>> changePwd(@Field("oPwd") String oPwd, @Field("newPwd") String newPwd);

    @POST("/user/queryuserinfo.go")
    Observable<HttpResults<GjjUserInfo>> getUserInfo();

    @FormUrlEncoded
    @POST("/user/updateUgcNickName.go")
    Observable<HttpResults<EmptyModel>> updateUgcNickName(@Field("ugccnickid") String nickName);


    @FormUrlEncoded
    @POST("/user/sendYzmNew.go")
    Observable<HttpResults<LoginLogicModel>> checkNeedYzm(@Field("mobileNo") String mobileNo, @Field("yzmType") String type);

    @FormUrlEncoded
    @POST("/user/checkYzm.go")
    Observable<HttpResults<LoginLogicModel>> getForgetPwdInfo(@Field("yzm") String msg, @Field("yzmType") String yzmType, @Field("mobileNo") String mobileNo);

    @FormUrlEncoded
    @POST("/user/forgetAlterPwd.go")
    Observable<HttpResults<EmptyModel>> resetPwd(@Field("newPwd") String newPwd, @Field("mobileNo") String mobileNo);
}

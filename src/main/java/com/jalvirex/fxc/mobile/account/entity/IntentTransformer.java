/*
 * Serializable settings object that holds user and account identifiers, request parameter strings,
 * page display options, photo upload options and audio/video settings for one flow. Most members
 * are plain accessors with no validation on set. Four getters substitute a default when their
 * field is null or empty. Four builder methods each read the url field and one stored query-style
 * string, and turn them into a fresh map, so set those fields before calling a builder. The int
 * fields keep their defaults (seat id 0, room id -1) until assigned.
 */
package com.jalvirex.fxc.mobile.account.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 交互参数实体类
 */
public class IntentTransformer implements Serializable{
        /*会透传参数，但是很多是一个功能由一个参数控制。现在分块整理一下
        * 功能类型                    对应的参数
        * 接口相关配置                userId，url，requestParam
        * 页面展现相关配置            securitiesName，customTitleName，isRejectToH5
        * 拍照相关配置                fileUploadKey，bizType，imgType，isAlbum*/
        //*********************************************************请求接口相关参数*****************************************************************************
        //当前用户id
        private String userId;
        //客户账号
        private String customId;
        //功能号，包括提单功能号、签到功能号、放单功能号
        private String practiceNumberFuncNo;
        //模块名称名称
        private String moduleName;
        //座席ID  执业证号签到等于 营业部代码
        private int seatId;
        //上传图片的业务类型
        private String bizType;
        //上传身份证的身份类型
        private String imgType;
        //上传的文件key
        private String fileUploadKey;
        //自定提单url地址
        private String url;
        //用户名 在提单的时候用到
        private String userName;
        //机构id BD在提单的时候使用
        private String orgId;
        //提单的requestParam
        private String requestParam;
        //提单的requestParam  人脸识别
        private String requestParamFace;
        //提单的requestParam 单次提单
        private String requestParamSingle;
        //提单的requestParam  双向音视频
        private String requestParamVideo;
        //key
        private String appId;
        //******************************************************通用页面配置参数******************************************************************************************
        //自定义标题名称
        private String customTitleName;
        //上传的券商名称，自动填充到上传图片的水印中
        private String securitiesName;
        //是否禁止跳转H5
        private String isRejectToH5;
        //默认值，场景和fromClass相对应，跳转的名称固定
        private String action;
        //拍照相册参数，true或者false,
        private String isAlbum;

        //**********************************************************DMP相关普罗米修斯************************************************************************
        //用户类型
        private String userType;
        //网络环境  4G、5g等
        private String netWorkStatus;
        /**
         * Initialized to "1" so it has a value without a setter call; unlike the defaulting
         * getters below, a null or "" set here is returned as is.
         */
        private String isFace = "1";

        public String getAction() {
            return action;
        }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRequestParamSingle() {
        return requestParamSingle;
    }

    public void setRequestParamSingle(String requestParamSingle) {
        this.requestParamSingle = requestParamSingle;
    }

        //********************************************************************音视频相关参数***********************************************************************
        //音视频通讯房间ID
        private int mRoomId=-1;
        //视频教程
        private String videoType;
        //视频上传最大时长
        private String longestTime;
        //视频上传最小时长
        private String shortestTime;
        //视频开始提示语
        private String videoTips;

        /**
         * Builds a new map on each call: first the url entry, then one entry per &-separated pair
         * of requestParam. For url "u1" and requestParam "a=1&b=" the result is {url=u1, a=1,
         * b=""}.
         */
        public HashMap<String,String> createParameterMap(){
                HashMap<String,String> requestMap = new HashMap<>();
                // Put before the pairs, so a pair whose key is "url" replaces this value; a null
                // url is still stored, as a null value.
                requestMap.put("url",url);
                try{
                        // TextUtils.isEmpty is true for both null and "", and in that case the map
                        // holds only the url entry.
                        if(!TextUtils.isEmpty(requestParam)){
                                // String.split drops trailing empty pieces, so "a=1&" yields one
                                // pair, but an inner "&&" yields an empty piece that is stored as
                                // key "" with value "". A repeated key keeps its last value.
                                String [] params = requestParam.split("&");
                                for(int i=0;i<params.length;i++){
                                        // Only the first = splits, so "k=a=b" stores k=a=b. A pair
                                        // with no = or an empty value ("k=") stores k with "".
                                        String []map=params[i].split("=",2);
                                        requestMap.put(map[0],map.length>1?map[1]:"");
                                }
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }

                return requestMap;
        }

        /**
         * Same parsing as createParameterMap, but over requestParamFace; the url entry and the
         * empty-input case behave the same way.
         */
        public HashMap<String,String> createParameterMapFace(){
                HashMap<String,String> requestMap = new HashMap<>();
                requestMap.put("url",url);
                try{
                        if(!TextUtils.isEmpty(requestParamFace)){
                                String [] params = requestParamFace.split("&");
                                for(int i=0;i<params.length;i++){
                                        String []map=params[i].split("=",2);
                                        requestMap.put(map[0],map.length>1?map[1]:"");
                                }
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }

                return requestMap;
        }

        /**
         * Same parsing as createParameterMap, but over requestParamSingle.
         */
        public HashMap<String,String> createParameterSingle(){
                HashMap<String,String> requestMap = new HashMap<>();
                requestMap.put("url",url);
                try{
                        if(!TextUtils.isEmpty(requestParamSingle)){
                                String [] params = requestParamSingle.split("&");
                                for(int i=0;i<params.length;i++){
                                        String []map=params[i].split("=",2);
                                        requestMap.put(map[0],map.length>1?map[1]:"");
                                }
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }

                return requestMap;
        }

        /**
         * Same parsing as createParameterMap, but over requestParamVideo.
         */
        public HashMap<String,String> createParameterVideo(){
                HashMap<String,String> requestMap = new HashMap<>();
                requestMap.put("url",url);
                try{
                        if(!TextUtils.isEmpty(requestParamVideo)){
                                String [] params = requestParamVideo.split("&");
                                for(int i=0;i<params.length;i++){
                                        String []map=params[i].split("=",2);
                                        requestMap.put(map[0],map.length>1?map[1]:"");
                                }
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }

                return requestMap;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCustomId() {
            return customId;
        }

        public void setCustomId(String customId) {
            this.customId = customId;
        }

        /**
         * Falls back to "502000" when the field is null or empty, so setting "" has the same
         * effect as never setting it.
         */
        public String getPracticeNumberFuncNo() {
            if (TextUtils.isEmpty(practiceNumberFuncNo))
                return "502000";
            return practiceNumberFuncNo;
        }

        public void setPracticeNumberFuncNo(String practiceNumberFuncNo) {
            this.practiceNumberFuncNo = practiceNumberFuncNo;
        }

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        /**
         * Returns 0 when never set, since the int field has no initializer.
         */
        public int getSeatId() {
            return seatId;
        }

        public void setSeatId(int seatId) {
            this.seatId = seatId;
        }

        /**
         * Falls back to "1" for a null or empty value.
         */
        public String getBizType() {
            if (TextUtils.isEmpty(bizType))
                return "1";
            return bizType;
        }

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }

        public String getImgType() {
            return imgType;
        }

        public void setImgType(String imgType) {
            this.imgType = imgType;
        }

        /**
         * Falls back to "file_data" for a null or empty value, so an upload always has a key name.
         */
        public String getFileUploadKey() {
            if (TextUtils.isEmpty(fileUploadKey))
                return "file_data";
            return fileUploadKey;
        }

        public void setFileUploadKey(String fileUploadKey) {
            this.fileUploadKey = fileUploadKey;
        }

        public String getUrl() {
            return url;
        }

        /**
         * This value becomes the url entry of all four parameter maps.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public String getRequestParam() {
            return requestParam;
        }

        /**
         * Takes effect on the next createParameterMap call, since that map is rebuilt each time
         * rather than cached.
         */
        public void setRequestParam(String requestParam) {
            this.requestParam = requestParam;
        }

        public String getRequestParamFace() {
            return requestParamFace;
        }

        public void setRequestParamFace(String requestParamFace) {
            this.requestParamFace = requestParamFace;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getCustomTitleName() {
            return customTitleName;
        }

        public void setCustomTitleName(String customTitleName) {
            this.customTitleName = customTitleName;
        }

        public String getSecuritiesName() {
            return securitiesName;
        }

        public void setSecuritiesName(String securitiesName) {
            this.securitiesName = securitiesName;
        }

        public String getIsRejectToH5() {
            return isRejectToH5;
        }

        public void setIsRejectToH5(String isRejectToH5) {
            this.isRejectToH5 = isRejectToH5;
        }

        /**
         * Falls back to "true" for a null or empty value; any other text, including "false", is
         * returned unchanged.
         */
        public String getIsAlbum() {
            if (TextUtils.isEmpty(isAlbum))
                return "true";
            return isAlbum;
        }

        public void setIsAlbum(String isAlbum) {
            this.isAlbum = isAlbum;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getNetWorkStatus() {
            return netWorkStatus;
        }

        public void setNetWorkStatus(String netWorkStatus) {
            this.netWorkStatus = netWorkStatus;
        }

        /**
         * Returns -1 until a room id is set, so -1 rather than 0 marks a room that was never
         * assigned.
         */
        public int getmRoomId() {
            return mRoomId;
        }

        public void setmRoomId(int mRoomId) {
            this.mRoomId = mRoomId;
        }

        public String getVideoType() {
            return videoType;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        public String getLongestTime() {
            return longestTime;
        }

        public void setLongestTime(String longestTime) {
            this.longestTime = longestTime;
        }

        public String getShortestTime() {
            return shortestTime;
        }

        public void setShortestTime(String shortestTime) {
            this.shortestTime = shortestTime;
        }

        public String getVideoTips() {
            return videoTips;
        }

        public void setVideoTips(String videoTips) {
            this.videoTips = videoTips;
        }

        public String getIsFace() {
            return isFace;
        }

        public void setIsFace(String isFace) {
            this.isFace = isFace;
        }
        /**
         * Read by createParameterVideo; null or empty here leaves that map with only the url
         * entry.
         */
        public String getRequestParamVideo() {
                return requestParamVideo;
        }

        public void setRequestParamVideo(String requestParamVideo) {
                this.requestParamVideo = requestParamVideo;
        }
}

/*
 * Serializable holder for picture data, its type and a success flag, all kept as strings that
 * start empty, with plain getters and setters. GlobalData keeps one instance of it in picInfo.
 */
package com.peltaren.module.open.data;

import java.io.Serializable;

public class OpenModulePicInfo implements Serializable
{
    public String picData = "";
    public String picType = "";
    public String isSuccess = "";

    public String getPicData() {
        return picData;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }
}

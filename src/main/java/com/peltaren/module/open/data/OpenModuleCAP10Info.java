/*
 * Serializable holder of three string fields, each starting as an empty string.
 */
package com.peltaren.module.open.data;

import java.io.Serializable;

public class OpenModuleCAP10Info implements Serializable
{
    public String pkcs10 = "";
    public String encriptFile = "";
    public String isSuccess = "";
}

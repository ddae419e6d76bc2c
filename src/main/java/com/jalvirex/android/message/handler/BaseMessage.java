/*
 * The keys and codes are non-static instance fields, so a handler reads them through a BaseMessage
 * instance or a subclass. Error codes are negative numeric strings and success is "0".
 */
package com.jalvirex.android.message.handler;

/**
 * Result keys and codes shared by the handlers. The fields are package-private, so only classes in
 * this package can read them.
 */
public class BaseMessage {
    /** 错误编号 */
    String ERROR_NO = "error_no";
    /** 错误原因 */
    String ERROR_INFO = "error_info";
    /** 错误码标示：方法找不到 */
    String ERROR_FUNCTION_NOT_FOUND = "-100";
    /** 错误码标示：请求失败 */
    String ERROR_REQUEST_INVALID = "-101";
    /** 错误码标示：初始化异常 */
    String ERROR_INSTANTIATION_EXCEPTION = "-102";
    /** 错误码标示：非法访问异常 */
    String ERROR_ILLEGAL_ACCESS_EXCEPTION = "-103";
    
    String RESULTS = "results";
    
    /** 成功编号 */
    String SUCCESS = "0";
    /** 成功描述 */
    String SUCCESS_INFO = "调用成功";
	
}

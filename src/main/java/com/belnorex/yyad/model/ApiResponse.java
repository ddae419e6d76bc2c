/*
 * Generic reply envelope: the caller picks the data type, and isSuccess looks only at the code.
 */
package com.belnorex.yyad.model;

/**
 * The ad server's reply: code 1 is success, desc tells why otherwise.
 */
public class ApiResponse<T> {
  private int code;
  private String desc;
  private T data;

  public boolean isSuccess() {
    return code == 1;
  }

  public int getCode() {
    return code;
  }

  public String getDesc() {
    return desc;
  }

  public T getData() {
    return data;
  }
}

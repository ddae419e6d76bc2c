/*
 * Holds an integer result code and its description text, nothing more.
 */
package com.lormevio.stock.model;

public class LoginLogicModel {

    public int rs_code;
    public String rs_desc;
}

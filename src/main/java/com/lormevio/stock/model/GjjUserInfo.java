/*
 * Holds five public fields, with no methods, defaults or validation.
 */
package com.lormevio.stock.model;

public class GjjUserInfo {

    public String CICON;
    public String CMOBILENO;
    public String CREALNAME;
    public int ISETPASS;
    public String UGCCNICKID;

}

/*
 * Plain holder of four public strings, all initialized to empty.
 */
package com.peltaren.module.open.data;

public  class StringPair
{
    public String first = "";
    public String second = "";
    public String resultCode = "";
    public String resultMessage = "";
}

/*
 * Empty type with no fields or methods; only the type itself distinguishes it.
 */
package com.lormevio.stock.text;

public class LoginSuccessEvent {

}

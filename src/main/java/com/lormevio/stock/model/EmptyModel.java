/*
 * Declares a class with no fields and no methods of its own.
 */
package com.lormevio.stock.model;

public class EmptyModel {

}

/*
 * Wraps a list of GroupModel; the field stays null until assigned.
 */
package com.lormevio.stock.model;

import java.util.List;

public class MultiGroupModel {

    public List<GroupModel> recommends;

}

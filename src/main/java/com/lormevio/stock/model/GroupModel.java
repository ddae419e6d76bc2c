/*
 * Holds one titled group: four string attributes plus a list of UniversalModel entries, which
 * toString prints by calling each entry's own toString.
 */
package com.lormevio.stock.model;

import java.util.List;

public class GroupModel {

    public String title;
    public String type;
    public String groups;
    public String key;
    public List<UniversalModel> contents;

    @Override
    public String toString() {
        return "GroupModel{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", groups='" + groups + '\'' +
                ", key='" + key + '\'' +
                ", contents=" + contents +
                '}';
    }

}

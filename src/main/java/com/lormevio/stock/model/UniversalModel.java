/*
 * Holds the strings for one content entry, such as title, image, link and button details, all
 * public and mutable; toString prints every field.
 */
package com.lormevio.stock.model;

public class UniversalModel {

    public String title;
    public String icon;
    public String img;
    public String link;
    public String content;
    public String buttonName;
    public String tags;
    public String buttonUrl;
    public String statId;

    public UniversalModel() {

    }

    /**
     * Sets only img; every other field stays null, and toString shows each as 'null' in quotes.
     */
    public UniversalModel(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "UniversalModel{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", img='" + img + '\'' +
                ", link='" + link + '\'' +
                ", content='" + content + '\'' +
                ", buttonName='" + buttonName + '\'' +
                ", tags='" + tags + '\'' +
                ", buttonUrl='" + buttonUrl + '\'' +
                ", statId='" + statId + '\'' +
                '}';
    }
}

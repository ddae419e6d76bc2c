/*
 * Wraps one string given at construction and returns it unchanged from getText.
 */
package com.lormevio.stock.text;

public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

/*
 * Carries an integer source and two channel strings; the fields are public, so getters and direct
 * access read the same values.
 */
package com.lormevio.stock.model;

public class SourceMsg {

    public int source;
    public String umengChannel;
    public String umengAppKey;

    /**
     * Leaves both strings null and sets source to -1, so toString prints source=-1,
     * umengChannel='null', umengAppKey='null'.
     */
    public SourceMsg() {
        this.source = -1;
    }

    public SourceMsg(int source, String umengChannel, String umengAppKey) {
        this.source = source;
        this.umengChannel = umengChannel;
        this.umengAppKey = umengAppKey;
    }

    public int getSource() {
        return source;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    @Override
    public String toString() {
        return "SourceMsg{" +
                "source=" + source +
                ", umengChannel='" + umengChannel + '\'' +
                ", umengAppKey='" + umengAppKey + '\'' +
                '}';
    }
}

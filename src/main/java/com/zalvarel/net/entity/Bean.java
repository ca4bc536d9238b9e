/*
 * Mutable pair for one pie slice: the label's text as key and its int value.
 */
package com.zalvarel.net.entity;

/**
 * One label's slice of the statistics pie.
 */
public class Bean {

    private String key;
    private int value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

/*
 * Holds one charm history row: a direction flag, an amount, a text introduction and a time string,
 * all through plain accessors.
 */
package com.fenrebex.timestory.model;

/** A charm history row: getOrPay 0 got, else paid. */
public class MeiLiHistory {
    private int getOrPay;
    /**
     * The amount is stored unsigned; whether it was gained or spent comes only from getOrPay.
     */
    private int num;
    private String introduction;
    /**
     * Kept as the string it arrives as, with no parsing.
     */
    private String time;

    public int getGetOrPay() {
        return getOrPay;
    }

    public void setGetOrPay(int getOrPay) {
        this.getOrPay = getOrPay;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

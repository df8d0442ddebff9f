/*
 * Holds one coupon or integral history row: who it came from and went to, a gift ID, a direction
 * flag, an amount and a time string. Every field is set and read through plain accessors, with no
 * checks.
 */
package com.fenrebex.timestory.model;

/** A coupon or integral history row: inOrOut 0 in, 1 out. */
public class ICHistory {
    private String userId;
    private String toUserId;
    /**
     * An int that points at a Gift by its ID; nothing here checks that such a gift exists.
     */
    private int giftId;
    private int inOrOut;
    /**
     * The amount is stored unsigned; the direction comes only from inOrOut.
     */
    private int num;
    /**
     * Kept as the string it arrives as, with no parsing.
     */
    private String time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

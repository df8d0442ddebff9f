/*
 * Holds one voter's nickname, avatar path and vote time as strings, with plain accessors.
 */
package com.fenrebex.timestory.model;

/** A voter of the last round, with the vote time. */
public class MeiLiTimeRank {
    private String nickName;
    private String imgPath;
    /**
     * Kept as the raw string; nothing here parses it or sorts voters by it.
     */
    private String time;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

/*
 * Holds one dynamic or topic post: its author fields, text, time, picture list, counters and int
 * flags, all set through plain setters. Being Serializable lets a whole post travel as an Intent
 * extra. That works only while the list stored in pictureList is itself serializable, as ArrayList
 * is. Nothing here checks a counter against the others or keeps them in step with isFavor.
 */
package com.fenrebex.timestory.model;

import java.io.Serializable;
import java.util.List;

/** A dynamic (or a topic post): author, text, pictures, counters, like state. */
public class Dynamics implements Serializable {
    private boolean ad;
    private String dynamicsId;
    private String userId;
    private String nickName;
    private String imgPath;
    /**
     * An int code for the author's sex; this class does not limit or interpret its values.
     */
    private int sex;
    private int isVip;
    private String content;
    private String publishTime;
    /**
     * Stays null until set. Serialization fails at runtime if the list stored here is of a type
     * that is not serializable.
     */
    private List<String> pictureList;
    /**
     * The counters are independent ints; a like or comment made elsewhere does not change them
     * unless a setter is called.
     */
    private int favorNum;
    private int commentNum;
    private int shareNum;
    /**
     * An int flag; nothing here hides the author fields when it is set.
     */
    private int isAnonymous;
    /**
     * Kept separately from favorNum, so toggling it does not change the count; a caller must
     * update both.
     */
    private int isFavor;

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public String getDynamicsId() {
        return dynamicsId;
    }

    public void setDynamicsId(String dynamicsId) {
        this.dynamicsId = dynamicsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public List<String> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<String> pictureList) {
        this.pictureList = pictureList;
    }

    public int getFavorNum() {
        return favorNum;
    }

    public void setFavorNum(int favorNum) {
        this.favorNum = favorNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }
}

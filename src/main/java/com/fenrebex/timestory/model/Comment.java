/*
 * Holds one comment with its author fields, time, text, like count and a nested list of replies.
 * Because commentList holds Comment objects, replies have the same shape as the top comment and
 * can nest further. Every field is set through plain setters, with no checks.
 */
package com.fenrebex.timestory.model;

import java.util.List;

/** A comment of a dynamic or topic post, with its replies. */
public class Comment {
    private String commentId;
    private String userId;
    private String nickName;
    private String imgPath;
    /**
     * An int flag; this class neither limits nor interprets its values.
     */
    private int isVip;
    /**
     * Kept as the string it arrives as; nothing here parses it or orders comments by it.
     */
    private String publishTime;
    private String content;
    /**
     * A string ID held apart from commentId; nothing here links it to another Comment.
     */
    private String superiorId;
    private int favorNum;
    /**
     * Stays null until set, so readers must handle both a null and an empty reply list.
     */
    private List<Comment> commentList;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSuperiorId() {
        return superiorId;
    }

    public void setSuperiorId(String superiorId) {
        this.superiorId = superiorId;
    }

    public int getFavorNum() {
        return favorNum;
    }

    public void setFavorNum(int favorNum) {
        this.favorNum = favorNum;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }
}

/*
 * Serializable bean for one topic, so a whole Topic can travel inside an Intent or Bundle. Its
 * fields are set one by one through setters, and no value is checked.
 */
package com.fenrebex.timestory.model;

import java.io.Serializable;

/** A topic: theme, picture, builder and counters. */
public class Topic implements Serializable {
    /**
     * Identifies the topic; it is kept as a string and never parsed here.
     */
    private String topicId;
    private String theme;
    private String imgPath;
    private String builderName;
    /**
     * visitNum and joinNum start at 0 and are plain ints. Their setters store any value, negative
     * ones included.
     */
    private int visitNum;
    private int joinNum;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getBuilderName() {
        return builderName;
    }

    public void setBuilderName(String builderName) {
        this.builderName = builderName;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }
}

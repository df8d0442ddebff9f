/*
 * Plain data holder for one danmaku item, with getters and setters for type, avatar, name, text
 * and faceText, while speed and richText can only be read.
 */
package com.fenrebex.timestory.danmu.model;

import java.util.ArrayList;

/** One lobby barrage item: type 1 = a user's message with avatar and name; text or emoji text. */
public class DanmakuEntity {
    private int type;
    private String avatar;
    private String name;
    private String text;
    private String faceText;
    /**
     * No method in this class assigns speed or richText, so a newly constructed instance holds 0
     * and null for them.
     */
    private int speed;
    private ArrayList<RichMessage> richText;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFaceText() {
        return faceText;
    }

    public void setFaceText(String faceText) {
        this.faceText = faceText;
    }

    public int getSpeed() {
        return speed;
    }

    public ArrayList<RichMessage> getRichText() {
        return richText;
    }
}

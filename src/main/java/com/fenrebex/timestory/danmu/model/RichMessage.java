package com.fenrebex.timestory.danmu.model;

/** One part of a rich danmaku text: type "text" (content in hex color), "icon_gift", or emoji text. */
public class RichMessage {
    private String type;
    private String content;
    private String color;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }
}

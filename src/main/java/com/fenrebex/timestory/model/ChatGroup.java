/*
 * Holds a public chat group's ID, name, introduction, position, image path and a count, with plain
 * accessors and no checks. Unlike Address it is not Serializable, so it cannot be passed whole as
 * a Serializable extra.
 */
package com.fenrebex.timestory.model;

/** A public chat group of a category. */
public class ChatGroup {
    private String groupId;
    private String name;
    private String introduction;
    /**
     * Latitude and longitude stay as strings; nothing here parses them or checks their range.
     */
    private String latitude;
    private String longitude;
    private String imgPath;
    /**
     * A plain int with no bounds check.
     */
    private int num;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}

/*
 * Serializable bean describing one user, so a whole UserInfo can be passed between screens in
 * extras. It mixes profile data, VIP state, location and online times. Every field starts at null,
 * 0 or false and holds exactly what its setter was given, with no checks or conversions.
 */
package com.fenrebex.timestory.model;

import java.io.Serializable;

/** A user as the app shows it: profile, VIP, location and online time. Passed in extras. */
public class UserInfo implements Serializable {
    private String userId;
    private String phone;
    private String nickName;
    /**
     * Held as an int code; this class gives the numbers no meaning and accepts any value.
     */
    private int sex;
    /**
     * imgId and imgPath are set separately, and nothing here keeps the id and the path in step.
     */
    private String imgId;
    private String imgPath;
    private String backgroundImgId;
    private String backgroundImgPath;
    private String personalSignature;
    /**
     * height and weight are plain ints with no unit or range check here; both are 0 until set.
     */
    private int height;
    private int weight;
    private String hometown;
    /**
     * Stored on its own and not derived from birthday, so the two can disagree unless the caller
     * keeps them in step.
     */
    private int age;
    /**
     * Kept as text in whatever form the caller supplies; nothing here parses it.
     */
    private String birthday;
    private int meili;
    private int prove;
    private int school;
    /**
     * An int flag rather than a boolean, like isVip and isPayToSpeak, and any int is accepted.
     */
    private int isInvisible;
    /**
     * VIP start and end are strings and isVip is a separate field, so this class never works out
     * VIP state from the dates.
     */
    private String vipStartTime;
    private String vipEndTime;
    private int isVip;
    private int isPayToSpeak;
    /**
     * Coordinates are stored as strings, while GetJuLiUtils.getDistance takes doubles. They must
     * be parsed before such use, and parsing a null or non-numeric value fails.
     */
    private String latitude;
    private String longitude;
    private String lastOnlineTime;
    /**
     * A string separate from lastOnlineTime; this class fixes no format for it.
     */
    private String time;
    /**
     * One string rather than a list; any separator inside it is up to the code that builds it.
     */
    private String hobbyList;
    private boolean ad;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setBackgroundImgId(String backgroundImgId) {
        this.backgroundImgId = backgroundImgId;
    }

    public String getBackgroundImgPath() {
        return backgroundImgPath;
    }

    public void setBackgroundImgPath(String backgroundImgPath) {
        this.backgroundImgPath = backgroundImgPath;
    }

    public String getPersonalSignature() {
        return personalSignature;
    }

    public void setPersonalSignature(String personalSignature) {
        this.personalSignature = personalSignature;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getMeili() {
        return meili;
    }

    public void setMeili(int meili) {
        this.meili = meili;
    }

    public void setProve(int prove) {
        this.prove = prove;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    public int getIsInvisible() {
        return isInvisible;
    }

    public void setIsInvisible(int isInvisible) {
        this.isInvisible = isInvisible;
    }

    public String getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(String vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getIsPayToSpeak() {
        return isPayToSpeak;
    }

    public void setIsPayToSpeak(int isPayToSpeak) {
        this.isPayToSpeak = isPayToSpeak;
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

    public void setLastOnlineTime(String lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHobbyList() {
        return hobbyList;
    }

    public void setHobbyList(String hobbyList) {
        this.hobbyList = hobbyList;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}

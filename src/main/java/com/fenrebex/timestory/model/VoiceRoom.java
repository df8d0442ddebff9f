/*
 * Serializable bean for one voice room, so a room can be passed between screens whole. It keeps
 * three ids, two pictures each held as an id plus a path, some texts, int flags and a seat count.
 * Every field is set through its setter with no checks.
 */
package com.fenrebex.timestory.model;

import java.io.Serializable;

/** A voice room: ids, pictures, texts, secret flag and seat count. */
public class VoiceRoom implements Serializable {
    /**
     * roomId and groupId are ints while chatRoomId is a string. They are three separate values,
     * and a caller must fill each one.
     */
    private int roomId;
    private int groupId;
    private String chatRoomId;
    /**
     * Each picture is held as an id and a path, and setting one does not update the other.
     */
    private String photoId;
    private String photoPath;
    private String desktopPhotoId;
    private String desktopPhotoPath;
    private String name;
    private String introduction;
    /**
     * Text as given; no structure is parsed from it.
     */
    private String position;
    /**
     * secret, like isConcern, is an int flag, and any int is accepted.
     */
    private int secret;
    private int isConcern;
    private String password;
    /**
     * Seat count as a plain int, 0 until set; nothing here ties it to any list of seats.
     */
    private int seatOfRoom;
    /**
     * Kept as a string, unlike the int roomId and groupId.
     */
    private String createId;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDesktopPhotoId() {
        return desktopPhotoId;
    }

    public void setDesktopPhotoId(String desktopPhotoId) {
        this.desktopPhotoId = desktopPhotoId;
    }

    public String getDesktopPhotoPath() {
        return desktopPhotoPath;
    }

    public void setDesktopPhotoPath(String desktopPhotoPath) {
        this.desktopPhotoPath = desktopPhotoPath;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getSecret() {
        return secret;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    public int getIsConcern() {
        return isConcern;
    }

    public void setIsConcern(int isConcern) {
        this.isConcern = isConcern;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSeatOfRoom() {
        return seatOfRoom;
    }

    public void setSeatOfRoom(int seatOfRoom) {
        this.seatOfRoom = seatOfRoom;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }
}

/*
 * Pairs a seat's avatar view with the id of the user sitting there; userId stays null until it is
 * set.
 */
package com.fenrebex.timestory.model;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 语音房麦位：坐在该麦位的用户和麦位头像
 */
public class VoiceSeat {
    private CircleImageView ivUser;
    private String userId;

    public CircleImageView getIvUser() {
        return ivUser;
    }

    public void setIvUser(CircleImageView ivUser) {
        this.ivUser = ivUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Bean for one share target; the group flag tells whether id names a group or a friend.
 */
package com.fenrebex.timestory.model;

/** A friend or joined group to share to. */
public class ShareList {
    /**
     * False by default, so a target counts as a friend until setGroup(true) is called.
     */
    private boolean group;
    private String id;
    private String imgPath;
    private String name;

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

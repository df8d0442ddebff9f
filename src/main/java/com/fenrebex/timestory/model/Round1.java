/*
 * Plain bean for one prize of a draw round. It has five string fields, each null until its setter
 * is called, and no value is checked.
 */
package com.fenrebex.timestory.model;

/** A prize of a lucky draw round. */
public class Round1 {
    private String id;
    /**
     * Stored as given; this class loads no picture from it.
     */
    private String photoPath;
    private String name;
    private String introduction;
    /**
     * Held as plain text; nothing here checks that it is a well-formed address.
     */
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

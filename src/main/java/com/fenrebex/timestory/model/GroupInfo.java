/*
 * Holds a category's int ID and its display name, set through plain setters.
 */
package com.fenrebex.timestory.model;

/** A chat-group category. */
public class GroupInfo {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

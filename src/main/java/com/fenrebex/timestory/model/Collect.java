/*
 * Holds one collected item: its ID, an int type and a string content, with no checks.
 */
package com.fenrebex.timestory.model;

/** A collected item: type 1 image, 2 voice, other text. */
public class Collect {
    private String id;
    private int type;
    /**
     * Holds the item's payload whatever the type is; nothing here checks the content against the
     * type.
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

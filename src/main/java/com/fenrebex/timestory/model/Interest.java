package com.fenrebex.timestory.model;

/**
 * One cell of the hobby grid: either a group label (isLabel true, label = group name)
 * or a hobby of that group (hobbyId, name).
 */
public class Interest {
    private boolean isLabel;
    private String label;
    private int hobbyId;
    private String name;

    public boolean isLabel() {
        return isLabel;
    }

    public void setLabel(boolean isLabel) {
        this.isLabel = isLabel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getHobbyId() {
        return hobbyId;
    }

    public void setHobbyId(int hobbyId) {
        this.hobbyId = hobbyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

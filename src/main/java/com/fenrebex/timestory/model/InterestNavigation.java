package com.fenrebex.timestory.model;

/** A hobby group in the side list, with the list position of its label. */
public class InterestNavigation {
    private String name;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

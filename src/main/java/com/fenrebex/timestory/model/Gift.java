/*
 * Holds one gift's int ID, name, path and int price, with plain accessors and no checks.
 */
package com.fenrebex.timestory.model;

/** A gift of the voice room, price in 点券. */
public class Gift {
    private int id;
    private String name;
    private String path;
    /**
     * A plain int; nothing here stops a zero or negative price.
     */
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}

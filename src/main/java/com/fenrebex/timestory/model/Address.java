/*
 * Holds one delivery address as strings plus an int default flag, with plain getters and setters
 * and no validation. Because it is Serializable, it can be passed whole as an Intent extra, as the
 * app does with its other Serializable models.
 */
package com.fenrebex.timestory.model;

import java.io.Serializable;

/** A delivery address of the user. */
public class Address implements Serializable {
    /**
     * A string taken as given; nothing here checks that it is unique or non-empty.
     */
    private String id;
    private String name;
    private String phone;
    /**
     * An int flag whose values this class neither limits nor interprets.
     */
    private int isDefault;
    /**
     * The address is kept as five separate parts, from province through detail; nothing here joins
     * them into a single line.
     */
    private String province;
    private String city;
    private String region;
    private String street;
    private String detail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

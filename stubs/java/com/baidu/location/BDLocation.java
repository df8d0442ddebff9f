// Stand-in for the Baidu Location SDK (com.baidu.location): a location device reporting the position set in system properties (location.latitude, location.longitude; address parts location.city/.district/.town/.street/.describe).
package com.baidu.location;

/** One fix: the point, its accuracy radius and, when asked for, the address parts. */
public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    String city;
    String district;
    String town;
    String street;
    String locationDescribe;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTown() {
        return town;
    }

    public String getStreet() {
        return street;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}

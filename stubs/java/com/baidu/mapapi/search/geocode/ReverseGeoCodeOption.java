// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** What to reverse-geocode: the point, and which page of the places within the radius. */
public class ReverseGeoCodeOption {
    LatLng location;
    int pageNum;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** There is one kind of place data here, whatever the version. */
    public ReverseGeoCodeOption newVersion(int newVersion) {
        return this;
    }

    /** The one place found lies at the point itself, inside any radius. */
    public ReverseGeoCodeOption radius(int radius) {
        return this;
    }

    public ReverseGeoCodeOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}

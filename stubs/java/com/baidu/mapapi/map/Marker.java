// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

/** A point on the map shown with its icon, the icon's bottom centre on the point. */
public final class Marker extends Overlay {
    LatLng position;
    final Drawable icon;
    private final String title;

    Marker(LatLng position, Drawable icon, String title) {
        this.position = position;
        this.icon = icon;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.redraw();
    }
}

// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.map;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    /** How a marker appears; markers here are drawn at full size at once. */
    public enum MarkerAnimateType {
        grow
    }

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    @Override
    Overlay createOverlay(Context context) {
        return new Marker(position, icon != null ? icon.toDrawable(context) : null, title);
    }
}

// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's centre and, when zoom is not NaN, of its zoom level. */
public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The controller of one MapView: its centre, zoom level, overlays and tap listeners. */
public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        /**
         * This map draws no labelled places of its own, so onMapPoiClick is never called here,
         * whereas the Baidu map calls it when such a place is tapped.
         */
        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    LatLng center = new LatLng(0, 0);
    float zoom = 12;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMapDoubleClickListener mapDoubleClickListener;
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mapDoubleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(view.getContext());
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        redraw();
    }

    void redraw() {
        view.invalidate();
    }
}

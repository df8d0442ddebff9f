// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.map;

import android.content.Context;

/** The description an overlay is made from when it is added to a map. */
public abstract class OverlayOptions {

    abstract Overlay createOverlay(Context context);
}

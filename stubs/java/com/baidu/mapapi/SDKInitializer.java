// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi;

import android.content.Context;

/**
 * SDK set-up. The stand-ins need no key, native library or coordinate conversion: every point is
 * used as given, in the one coordinate type the app sets (BD09LL).
 */
public class SDKInitializer {

    public static void initialize(Context applicationContext) {
    }

    public static void setCoordType(CoordType type) {
    }
}

// Stand-in for the Baidu Location SDK (com.baidu.location): a location device reporting the position set in system properties (location.latitude, location.longitude; address parts location.city/.district/.town/.street/.describe).
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}

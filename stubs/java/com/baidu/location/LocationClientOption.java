// Stand-in for the Baidu Location SDK (com.baidu.location): a location device reporting the position set in system properties (location.latitude, location.longitude; address parts location.city/.district/.town/.street/.describe).
package com.baidu.location;

/**
 * How the client locates. Read here: the scan span (below 1000 ms: one fix per start) and whether
 * the address and the place description are wanted. The position itself always comes from the
 * settings, as given, whatever the mode, source or coordinate type asked for.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}

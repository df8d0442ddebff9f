// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

public class TIMLocationElem extends TIMElem {
    private String desc = "";
    private double latitude;
    private double longitude;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    TIMElem copy() {
        TIMLocationElem e = new TIMLocationElem();
        e.desc = desc;
        e.latitude = latitude;
        e.longitude = longitude;
        return e;
    }
}

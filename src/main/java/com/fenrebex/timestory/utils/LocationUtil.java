/*
 * Starts a one-shot, high-accuracy location fix with address details for the given listener,
 * building a fresh LocationService on each call. unRegister detaches that listener and stops the
 * service. Only the latest service and listener are kept in static fields, so each init is to be
 * followed by unRegister before the next init.
 */
package com.fenrebex.timestory.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClientOption;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.service.LocationService;

/**
 * 单次定位（带地址）：每个页面用自己的定位服务，不影响 MainActivity 的定时上报
 */
public class LocationUtil {
    private static LocationService locationService;
    private static BDAbstractLocationListener locationListener;

    public static LocationService init(BDAbstractLocationListener listener) {
        locationService = new LocationService(BaseApplication.instance());
        // Kept so that unRegister removes the same listener object that was registered.
        locationListener = listener;
        locationService.registerListener(listener);    //注册监听

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");               // 百度经纬度
        option.setScanSpan(0);                      // 0 为只定位一次
        option.setIsNeedAddress(true);              // 需要城市、区县、街道
        option.setIsNeedLocationDescribe(true);     // 需要位置描述
        option.setOpenGps(true);
        locationService.setLocationOption(option);
        // start() comes last so the options above are in place before the fix begins.
        locationService.start();
        return locationService;
    }

    public static void unRegister() {
        if (locationService != null) {
            locationService.unregisterListener(locationListener);
            locationService.stop();
        }
    }
}

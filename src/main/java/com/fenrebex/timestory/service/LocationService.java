/*
 * Thin wrapper over one Baidu LocationClient bound to the given context, with each method passing
 * straight to the client. Callers such as LocationUtil register a listener and set options before
 * start(), then unregister and stop when they are done.
 */
package com.fenrebex.timestory.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：包装百度定位客户端，注册监听、设置参数、启动与停止定位
 */
public class LocationService {
    private LocationClient client;

    public LocationService(Context locationContext) {
        client = new LocationClient(locationContext);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }

    /**
     * Asks the client for its started state instead of tracking a flag here.
     */
    public boolean isStart() {
        return client.isStarted();
    }
}

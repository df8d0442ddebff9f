// Stand-in for the Baidu Location SDK (com.baidu.location): a location device reporting the position set in system properties (location.latitude, location.longitude; address parts location.city/.district/.town/.street/.describe).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location device. start() locates at once and then every scan span (when 1000 ms or more)
 * until stop(); each fix goes to every registered listener on the main thread. The position is read
 * from the system properties location.latitude and location.longitude at each fix; when either is
 * missing there is no fix and the listeners hear nothing. With the address asked for, the parts come
 * from location.city, location.district, location.town and location.street, and the place
 * description from location.describe (empty when not set).
 */
public final class LocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            for (BDAbstractLocationListener listener : listeners) {
                BDLocation fix = readFix();
                if (fix != null) {
                    listener.onReceiveLocation(fix);
                }
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(locate);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation readFix() {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            return null;
        }
        BDLocation fix = new BDLocation();
        fix.latitude = Double.parseDouble(latitude);
        fix.longitude = Double.parseDouble(longitude);
        if (option.isNeedAddress) {
            fix.city = System.getProperty("location.city", "");
            fix.district = System.getProperty("location.district", "");
            fix.town = System.getProperty("location.town", "");
            fix.street = System.getProperty("location.street", "");
        }
        if (option.isNeedLocationDescribe) {
            fix.locationDescribe = System.getProperty("location.describe", "");
        }
        return fix;
    }
}

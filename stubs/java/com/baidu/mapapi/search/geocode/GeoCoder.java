// Stand-in for the Baidu Map SDK (com.baidu.mapapi): a plain in-process map view, marker overlays and a reverse geocoder.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding without a map database: the address of a point is its coordinates written out
 * (e.g. "北纬39.908720°，东经116.397500°"), and the places found are one place at the point, named so.
 * The answer comes on the main thread, after the call returns.
 */
public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.location = option.location;
        List<PoiInfo> poiList = new ArrayList<>();
        if (option.pageNum == 0) {
            PoiInfo poi = new PoiInfo();
            poi.name = String.format(Locale.CHINA, "%s%.6f°，%s%.6f°",
                    option.location.latitude >= 0 ? "北纬" : "南纬", Math.abs(option.location.latitude),
                    option.location.longitude >= 0 ? "东经" : "西经", Math.abs(option.location.longitude));
            poi.location = option.location;
            poiList.add(poi);
        }
        result.poiList = poiList;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}

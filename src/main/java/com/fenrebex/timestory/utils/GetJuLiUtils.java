/*
 * Computes the great-circle distance by the haversine formula on a sphere of radius EARTH_RADIUS.
 * Inputs are in degrees, with longitude before latitude in each pair.
 */
package com.fenrebex.timestory.utils;

/**
 * 根据两点经纬度计算距离
 */
public class GetJuLiUtils {
    private static final double EARTH_RADIUS = 6378.137;   // 地球半径，单位 km

    /**
     * @return 两点间的距离，单位 km，保留两位小数
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Scales to hundredths before rounding, so 12.3456 km becomes 1234.56, rounds to 1235 and
        // returns as 12.35.
        return Math.round(s * EARTH_RADIUS * 100) / 100.0;
    }
}

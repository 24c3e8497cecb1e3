package com.melbevex.gx.ipioffice.util;

/**
 * @Title: GeoDistance
 * @Description: 计算两点之间的距离
 */
public class GeoDistance {
    /**
     * Equatorial radius in km.
     */
    private static double EARTH_RADIUS_KM = 6378.137;

    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }

    /**
     * @Title: getDistance
     * @Description: 获得两点之间的距离长度
     * @param lat1 纬度1
     * @param lng1 经度1
     * @param lat2 纬度2
     * @param lng2 经度2
     * @return double 距离(米)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Inputs are in degrees.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double radLng1 = toRadians(lng1);
        double radLng2 = toRadians(lng2);
        double a = radLat1 - radLat2;
        double b = radLng1 - radLng2;
        // Haversine formula; s is the central angle in radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS_KM;
        // 公里数保留4位小数，再换算成米
        s = Math.round(s * 10000) / 10000.0;
        s *= 1000.0;
        return s;
    }
}

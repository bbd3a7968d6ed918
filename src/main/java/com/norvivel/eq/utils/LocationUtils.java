/*
 * Static helpers that read the device position from Android's LocationManager, convert coordinates
 * between decimal degrees, integer GeoPoints scaled by one million and display strings, compute
 * great-circle distances in kilometres, and geocode addresses in both directions. Positions travel
 * as two-element Double arrays ordered latitude then longitude. getGeoPoint builds on getLocation,
 * while formatCurrentLatLon and getLastLocation build on getLastKnownLocation; these return null
 * when neither location permission is granted or no fix is cached. The geocoding methods call
 * Geocoder directly and return null or an empty string when nothing is found or the lookup throws
 * IOException.
 */
package com.norvivel.eq.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.bean.eq.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    /**
     * 根据位置信息获取最佳定位方式
     *
     * @return
     */
    public static String getBestProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();                     //添加条件为GPS定位
        criteria.setAccuracy(Criteria.ACCURACY_FINE);    //获得较好的精度
        criteria.setAltitudeRequired(false);                   //不要求海拔
        criteria.setBearingRequired(false);                    //不要求方向
        criteria.setCostAllowed(false);                        //不允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);   //中等功耗

        // With enabledOnly set to true, the name comes only from enabled providers, and the
        // platform may return null when none qualifies.
        return locationManager.getBestProvider(criteria, true);    //只返回当前可用的位置方式
    }

    public static GeoPoint getGeoPoint(Context context) {
        Double[] loc = getLocation(context);
        // Scales decimal degrees by one million and truncates toward zero; for example, latitude
        // 39.9042 becomes 39904200. The result is null when no position is known.
        return loc != null ? new GeoPoint((int) (loc[0] * 1E6),
                (int) (loc[1] * 1E6)) : null;
    }

    /**
     * 计算地球两位置间的距离
     *
     * @return Km
     */
    public static double calcDistance(Double lat1, Double lng1, double lat2, double lng2) {
        // Only lat1 is tested here; a null latitude yields -1, a value no real distance can take.
        if (lat1 == null) {
            return -1;
        }

        // The radius is in kilometres, so the rounded result below is in kilometres.
        final double EARTH_RADIUS = 6378.137;
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double subLat = radLat1 - radLat2;
        double subLng = toRadians(lng1) - toRadians(lng2);
        // This is the haversine formula: des is the central angle, in radians, between the two
        // points.
        double des = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(subLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(subLng / 2), 2)));
        // Converts the angle to kilometres and rounds to four decimals; for example, 12.345678 km
        // becomes 123456.78, rounds to 123457 and ends as 12.3457.
        des = Math.round(des * EARTH_RADIUS * 10000) / 10000.0;
        return des;
    }

    public static Double[] getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        // Walks the enabled providers from last to first and stops at the first one with a cached
        // fix. Without either location permission nothing is read and null is returned.
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = locationManager.getLastKnownLocation(providers.get(i));
                if (location != null) break;
            }
        }
        return location != null ? new Double[]{location.getLatitude(), location.getLongitude()} : null;
    }

    /**
     * 获取gps信息
     */
    public static Double[] getLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            // Unlike getBestProvider, this criteria admits providers that incur cost, so the two
            // methods can pick different providers.
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

            // Any exception thrown in this block, for example when no provider qualifies, is
            // logged, and the fallback below runs.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(bestProvider);
                if (location != null) {
                    return new Double[]{location.getLatitude(), location.getLongitude()};
                }
            }
        } catch (Exception e) {
            LogUtils.error("getGPSX error." + e.getMessage());
        }
        // Reached when the best provider has no cached fix, permission is missing or an exception
        // occurred; the provider-by-provider scan gives a second chance.
        return getLastKnownLocation(context);
    }

    //将经纬度转化成int格式
    public static GeoPoint toGeoPoint(double longitude, double latitude) {
        // Arguments arrive longitude first, but GeoPoint receives latitude first. For example,
        // (116.4074, 39.9042) gives GeoPoint(39904200, 116407400).
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    //通过地址获取经纬度
    public static Double[] geocodeAddress(Context context, String strAddress) {
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one match.
            List<Address> address = geoCoder.getFromLocationName(strAddress, 1);
            if (!address.isEmpty()) {
                Address location = address.get(0);
                // The values are scaled by one million like GeoPoint but stay unrounded doubles,
                // so callers must divide by 1E6 to get degrees.
                double geoLatitude = location.getLatitude() * 1E6;
                double geoLongitude = location.getLongitude() * 1E6;

                return new Double[]{geoLatitude, geoLongitude};
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Double[] getLastLocation(Context c) {
        Double[] loc;
        // Coordinates saved in app preferences take priority over the device's last known fix.
        // Both strings are parsed with Double.valueOf, which throws NumberFormatException on text
        // that is not a number.
        String lat = BaseApplication.getAppPrefString("location_lat", "");
        if (StringUtils.isNotBlank(lat)) {
            String lon = BaseApplication.getAppPrefString("location_lon", "");
            loc = new Double[]{Double.valueOf(lat), Double.valueOf(lon)};
        } else {
            loc = LocationUtils.getLastKnownLocation(c);
        }
        return loc;
    }

    /**
     * 格式化显示经纬度
     *
     * @param lat
     * @param lon
     * @return
     */
    public static String formatLatLon(double lat, double lon) {
        // For example, (-33.5, 151.2) gives "Lat: 33.5°S  Lon: 151.2°E", with two spaces before
        // Lon.
        return "Lat: " +
                formatCoordinate(lat, "lat") +
                "  Lon: " +
                formatCoordinate(lon, "lon");
    }


    /**
     * 格式化显示经纬度
     *
     * @return
     */
    public static String formatCurrentLatLon(Context c) {
        // Uses only the cached provider scan, not getLocation, and returns null when no fix is
        // available.
        Double[] latlon = LocationUtils.getLastKnownLocation(c);
        if (latlon != null) {
            return "Lat: " +
                    formatCoordinate(latlon[0], "lat") +
                    "  Lon: " +
                    formatCoordinate(latlon[1], "lon");
        }
        return null;
    }


    /**
     * 反向地理编码
     * 注意：必须在工作线程中执行
     */
    public static String reverseGeocode(Context context, double latitude,
                                        double longitude, int countOfLocationLines) {
        // Addresses are requested for Locale.CHINA, whatever the device locale is.
        Geocoder geoCoder = new Geocoder(context, Locale.CHINA);
        // Starting from an empty list means an IOException leaves the size check below false, and
        // an empty string is returned.
        List<Address> addressList = new ArrayList<Address>();
        try {
            // 一个坐标对应若干个地址
            // 获取地址
            addressList = geoCoder.getFromLocation(latitude, longitude, countOfLocationLines);
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        // 查询结果不为空
        if (addressList.size() > 0) {
            Address address = addressList.get(0);
            // getMaxAddressLineIndex is -1 when the address has no lines, so the loop then appends
            // nothing. Every appended line, including the last, ends with a newline.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                // 获取第i行地址
                builder.append(address.getAddressLine(i));
                builder.append("\n");
            }

            // 获取城市
            builder.append(address.getLocality());
            builder.append("\n");

            // 邮编
            builder.append(address.getPostalCode());
            builder.append("\n");

            // 国家
            builder.append(address.getCountryName());
            builder.append("\n");

        }

        // The result is empty when no address was found. Otherwise it holds the address lines,
        // then locality, postal code and country, each followed by a newline.
        return builder.toString();
    }


    /**
     * 计算两点间的球面距离
     */
    public static double calcAngularDistance(float lat1, float lon1, float lat2, float lon2) {
        double dis = 0.0;
        // Each angle is divided by the same constant before it reaches Math.cos and Math.sin,
        // which take radians.
        lat1 = lat1 / 57.294003f;
        lon1 = lon1 / 57.294003f;
        lat2 = lat2 / 57.294003f;
        lon2 = lon2 / 57.294003f;
        //大圆的平均半径(km)
        double m = 6366f;
        // This is the cosine of the central angle: the dot product of the two points' unit
        // vectors, built from their latitudes and longitudes.
        double cos = Math.cos(lat1) * Math.cos(lon1) * Math.cos(lat2) * Math.cos(lon2) + Math.cos(lat1) * Math.sin(lon1) * Math.cos(lat2) * Math.sin(lon2) + Math.sin(lat1) * Math.sin(lat2);
        // rounding can put the cosine of (nearly) the same point just above 1
        dis = Math.acos(Math.min(cos, 1)) * m;
        return dis;
    }

    public static String formatCoordinate(double ns, String type) {
        String out = "";
        // A negative value drops its sign and switches the hemisphere letter; for example, -12.5
        // as lat gives 12.5°S and 0 gives 0.0°N. A type other than lat or lon returns an empty
        // string.
        if (type.equals("lat")) {
            out = ns + "°N";
            if (ns < 0) {
                out = ns * -1 + "°S";
            }
        }

        if (type.equals("lon")) {
            out = ns + "°E";
            if (ns < 0) {
                out = ns * -1 + "°W";
            }
        }
        return out;
    }

    public static String formatCoordinateDecimal(double ns, String type) {
        String out = "";
        // Uses the same hemisphere rules as formatCoordinate, but takes the magnitude first and
        // formats it with StringUtils.formatDouble instead of string concatenation.
        String s = StringUtils.formatDouble(Math.abs(ns));
        if (type.equals("lat")) {
            out = s + "°N";
            if (ns < 0) {
                out = s + "°S";
            }
        }

        if (type.equals("lon")) {
            out = s + "°E";
            if (ns < 0) {
                out = s + "°W";
            }
        }
        return out;
    }


    /**
     * This is a convenience method that checks if Google maps is installed
     *
     * @param context
     * @return
     */
    protected boolean hasGoogleMaps(Context context) {
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> appList = pm.getInstalledPackages(0);//获取系统安装列表
        // Scans every installed package, skipping entries whose versionName is null before
        // comparing the package name. This is an instance method, so callers need a LocationUtils
        // object.
        for (int i = 0; i < appList.size(); i++) {
            PackageInfo pak = appList.get(i);
            if (pak.versionName == null) {
                continue;
            }
            if ("com.google.android.apps.maps".equals(pak.packageName)) {
                return true;
            }
        }

        return false;
    }


    private static double toRadians(double angdeg) {
        // Gives the same conversion as Math.toRadians; for example, 90 gives about 1.5708.
        return angdeg * Math.PI / 180.0D;
    }
}

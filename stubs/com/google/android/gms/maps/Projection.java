/*
 * Turns a LatLng into view pixels from the camera target and zoom alone; unlike the Maps library,
 * it ignores tilt and bearing, so the view is always flat with north up.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' Projection: turns a LatLng into a point on the map's view. The world
 * is a Mercator square of 256 dp at zoom 0, doubling per zoom level, centred on the camera target;
 * longitudes take the copy of the world nearest the centre.
 */
public final class Projection {

    private static final double EARTH_RADIUS = 6378137;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx -= worldSize * Math.rint(dx / worldSize);
        double dy = y(location.latitude) - y(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /** Pixels for one metre on the ground at the given latitude. */
    double pixelsPerMetre(double latitude) {
        return worldSize / (2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude)));
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Circle: the handle GoogleMap.addCircle returns for a circle it draws.
 */
public final class Circle {
}

package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a marker GoogleMap.addMarker put on the map. Its position,
 * title, snippet and icon stay in the MarkerOptions it was made from; it carries the app's tag.
 */
public final class Marker {

    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Marker{" + options.getTitle() + " @ " + options.getPosition() + "}";
    }
}

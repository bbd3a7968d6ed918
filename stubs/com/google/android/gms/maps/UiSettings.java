package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: keeps the gesture and control settings a GoogleMap is
 * given.
 */
public final class UiSettings {

    /**
     * The flags are only stored; unlike in the Maps library, they turn no gesture or control on or
     * off.
     */
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

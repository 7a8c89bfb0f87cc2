package com.amap.api.maps;

/** Stand-in for AMap's UiSettings: the gesture and control switches the code sets. */
public class UiSettings {
    private boolean rotate = true, tilt = true, zoom = true, scroll = true, zoomControls = true, compass;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotate = tilt = zoom = scroll = enabled;
    }
}

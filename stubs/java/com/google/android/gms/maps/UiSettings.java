// Stand-in for Google Play services maps' UiSettings. The stand-in map has no gestures or toolbar,
// so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Has no effect here; Play services turns the map gestures on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

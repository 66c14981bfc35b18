// Stand-in for Google Play services maps' MapView. On a phone the map is drawn by the Play
// services app, which this host lacks; this view draws no tiles, keeps a GoogleMap stand-in and
// holds the my-location button as a child ImageView of id 2, which the screens look up by number.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
    private final ImageView myLocationButton;
    private GoogleMap googleMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myLocationButton = new ImageView(context);
        myLocationButton.setId(2);
        myLocationButton.setVisibility(GONE);
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Hands the map to the callback on the main thread, as the real view does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // No main-thread check here; Play services' getMapAsync throws IllegalStateException off
        // the main thread.
        if (googleMap == null) {
            googleMap = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    ImageView getMyLocationButton() {
        return myLocationButton;
    }

    // The lifecycle calls have nothing to do here: no tiles are loaded and no state is kept.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}

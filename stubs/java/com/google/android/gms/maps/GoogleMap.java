// Stand-in for Google Play services maps' GoogleMap. It keeps what the screens put on the map
// (markers, polylines, circles), the camera and the listeners, and draws nothing. The perform*
// methods are this stand-in's own: they do what a tap on the real map would do.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /**
     * Only onFinish; Play services' CancelableCallback also has onCancel.
     */
    public interface CancelableCallback {
        void onFinish();
    }

    /** Deepest zoom of a road map, the cap until setMaxZoomPreference lowers it. */
    private static final float MAX_ZOOM = 21f;
    /** A map tile's side in dp; the world is this wide at zoom 0. */
    private static final int TILE_DP = 256;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 0f;
    private float maxZoom = MAX_ZOOM;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Shows or hides the my-location button (the MapView's child of id 2). */
    public void setMyLocationEnabled(boolean enabled) {
        // No location permission check or location dot here; Play services throws
        // SecurityException without the permission.
        mapView.getMyLocationButton().setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setIndoorEnabled(boolean enabled) {
        // no indoor maps in the stand-in
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing, where Play services returns the Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Returns nothing, where Play services returns the Circle.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /** Removes every marker, polyline and circle. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        cameraZoom = Math.min(cameraZoom, maxZoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            cameraTarget = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            float fit = fitZoom(b, update.padding);
            // With no room the centre still moves and the zoom stays, where Play services throws
            // IllegalStateException for a map not yet laid out.
            if (!Float.isNaN(fit)) {
                cameraZoom = fit;
            }
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.min(update.zoom, maxZoom);
        }
    }

    /** Moves at once; the stand-in has nothing to animate. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // Called before animateCamera returns, where Play services calls it when the animation
            // ends.
            callback.onFinish();
        }
    }

    /**
     * The largest zoom (Web Mercator, capped by the max zoom) at which the bounds fit in the view
     * less the padding on each side; NaN while the view has no room.
     */
    private float fitZoom(LatLngBounds b, int padding) {
        int w = mapView.getWidth() - 2 * padding;
        int h = mapView.getHeight() - 2 * padding;
        if (w <= 0 || h <= 0) {
            return Float.NaN;
        }
        double worldPx = TILE_DP * mapView.getResources().getDisplayMetrics().density;
        double lngFraction = (b.northeast.longitude - b.southwest.longitude) / 360;
        double latFraction = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(w / (worldPx * lngFraction)), log2(h / (worldPx * latFraction)));
        return (float) Math.max(0, Math.min(zoom, maxZoom));
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** No tiles to wait for: the map counts as loaded once its view has been laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        final Runnable loaded = new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        };
        if (mapView.isLaidOut()) {
            mainHandler.post(loaded);
            return;
        }
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                mainHandler.post(loaded);
            }
        });
    }

    /** Hands back, on the main thread, a bitmap of the map view as drawn. */
    public void snapshot(final SnapshotReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()),
                        Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
                // Shows only what the view itself draws, the my-location button; markers,
                // polylines and circles never appear in it.
                mapView.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * A tap on the marker: the listener first; unless it returns true, the marker's info window
     * opens and the camera centres on it. Returns whether the listener consumed the tap.
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        cameraTarget = marker.getPosition();
        return false;
    }

    /** A tap on the marker's open info window. */
    public void performInfoWindowClick(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map itself at latLng. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<CircleOptions> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}

/*
 * Adds a Google MapView and location access to the base screen. A subclass hands over its MapView
 * with setMapView during the base setup hooks. onCreate then restores the map's saved state, asks
 * for the map asynchronously and fetches the LocationManager. Each lifecycle callback is forwarded
 * to the MapView, and onMapReady stores the GoogleMap, which stays null until then. The location
 * helpers register one listener with the enabled providers or return the last fix, preferring GPS.
 */
package com.cyratro.plogging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 *
 * asynchronously show google map to main UI
 *
 **/

public abstract class BaseMapViewActivity extends BaseActivity implements OnMapReadyCallback {

    private final String LOG_TAG = this.getClass().getSimpleName();
    //Location Provide constant
    private static final int MIN_METERS = 0;          //difference from previous location
    private static final int MIN_MILLI_SECONDS = 0;   //different from previous time
    public static final int ANIM_MILLI_SECONDS = 200;  //duration for camera moving

    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after BaseActivity.onCreate has called assignViewId and initialViewStatus, so
        // setMapView must happen in one of those; a MapView set later is never created or asked
        // for its map. The LocationManager is set only after this, so the location helpers can't
        // be used from those hooks.
        initialMap(savedInstanceState);
        initialLocationManager();
    }

    private void initialMap(Bundle savedInstanceState){
        Bundle mapViewSaveInstanceState = null;
        if (savedInstanceState != null) {
            // Reads the nested bundle that onSaveInstanceState writes under "mapBundle".
            mapViewSaveInstanceState = savedInstanceState.getBundle("mapBundle");
        }

        if (mMapView != null){
            mMapView.onCreate(mapViewSaveInstanceState);
            mMapView.getMapAsync(this);
        }
    }

    private void initialLocationManager(){
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue"})
    @SuppressLint("MissingPermission")
    protected boolean requestUpdateLocation(LocationListener locationListener){
        // When both providers are on, the same listener is registered with each, so it can get
        // fixes from both. When neither is on, a toast asks the user to turn location on and false
        // is returned.
        if (isGPSLocationOn() || isNetworkLocationOn()){
            if (isNetworkLocationOn()) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_MILLI_SECONDS, MIN_METERS, locationListener);
                Log.d("Plogging_debug", "Activity requests network Location Update");
            }

            if (isGPSLocationOn()) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_MILLI_SECONDS, MIN_METERS, locationListener);
                Log.d("Plogging_debug", "Activity requests GPS Location Update");
            }
        } else {
            Toast.makeText(BaseMapViewActivity.this, R.string.please_turn_location_on, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected Location getLastKnownLocation(){
        return searchLastKnownLocation();
    }

    @SuppressLint("MissingPermission")
    private Location searchLastKnownLocation(){
        Location loc_w = null;  //location from network
        Location loc_g = null;  //location from GPS

        if (isNetworkLocationOn()) {
            loc_w = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (isGPSLocationOn()) {
            loc_g = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // GPS wins whenever it has a fix, even one older than the network fix. The result is null
        // only when neither provider is on or has a fix.
        if (loc_g != null)
        {
            return loc_g;

        }
        else if (loc_w != null)
        {
            return loc_w;
        }
        else
        {
            return null;
        }
    }

    protected MapView getMapView() {
        return mMapView;
    }

    protected void setMapView(MapView mapView) {
        mMapView = mapView;
    }

    protected GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    protected LocationManager getLocationManager() {
        return mLocationManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses an existing "mapBundle" entry or adds a new one, so the MapView's state is kept
        // apart from the activity's own.
        Bundle mapViewSaveInstanceState = outState.getBundle("mapBundle");
        if (mapViewSaveInstanceState == null) {
            mapViewSaveInstanceState = new Bundle();
            outState.putBundle("mapBundle", mapViewSaveInstanceState);
        }

        mMapView.onSaveInstanceState(mapViewSaveInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mMapView != null) {
            // MapView needs each activity lifecycle call forwarded: start and resume go after
            // super, while pause, stop and destroy go before it.
            mMapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mMapView != null) {
            mMapView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    protected boolean isGPSLocationOn(){
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    protected boolean isNetworkLocationOn(){
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Showing the own-location layer needs location permission to have been granted, or this
        // map call throws SecurityException.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.setIndoorEnabled(true);
        // hide the map's built-in child view with id 2
        ImageView locView = (ImageView) getMapView().findViewById(Integer.parseInt("2"));
        // findViewById returns null when no such child exists, and the hiding is skipped in that
        // case.
        if (locView != null) {
            locView.setVisibility(View.GONE);
        }
    }
}

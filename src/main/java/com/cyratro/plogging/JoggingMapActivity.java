/*
 * Runs the jogging screen: it shows the user's position and nearby hot spots on a Google map,
 * records a jogging route while a run is active, and hands the finished route to the garbage-entry
 * screen. Opening or resuming the map, or a one-shot location fix, goes through geocoding and two
 * server queries whose response handlers place hot-spot markers and fill Global.myHotSpotArray. A
 * single start/end button toggles the run by calling startJogging, startStopWatch and endJogging
 * in that order, and the selected state of that button is the shared flag each of them reads.
 * During a run, JoggingLocationService sends fixes as local broadcasts; locationProcess filters
 * each one and then extends mRouteData, the distance label and the drawn polyline.
 */
package com.cyratro.plogging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyratro.plogging.commands.QueryHotSpotRequest;
import com.cyratro.plogging.commands.QueryMyHotSpotRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.AvoidFastDoubleClick;
import com.cyratro.plogging.utils.BundleSizeCalculator;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.HotSpotInfo;
import com.cyratro.plogging.utils.ImageManager;
import com.cyratro.plogging.utils.RouteData;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Map screen built on BaseMapViewActivity; the route, stopwatch start time, last geocoded address
 * and the open info-window marker are kept in fields and shared by the UI callbacks, timers and
 * the broadcast receiver.
 */
public class JoggingMapActivity extends BaseMapViewActivity {
    private final String LOG_TAG = getClass().getSimpleName();

    private Context mContext;
    /**
     * Same object as this activity, kept for use inside anonymous listeners and timer tasks.
     */
    private BaseMapViewActivity act;
    /**
     * Loading dialog shown by refreshMap and dismissed by the hot-spot query handler or by
     * refreshMap itself when no location is known.
     */
    private CustomDialog mCustomDialog;
    /**
     * Created only when the garbage-entry screen reports a saved file, and closed by its own timer
     * after TIMEOUT.
     */
    private CustomDialog mCustomDialogForSuccess;

    //UI component
    private CardView floatingPanel;
    private LinearLayout hiddenView;
    private Button buttonCollapseExpand;

    private TextView mLocation;
    private TextView mSetupButton;
    private TextView mStartEndButton;
    private ImageView mLocationButton;
    private ImageView mNewHotSpotButton;

    private TextView mHour;
    private TextView mMinute;
    private TextView mSecond;

    private TextView mDistanceKM;

    private TextView mDebugView;

    /**
     * Fixes whose reported accuracy is 25 m or worse are dropped by isSignificantLocationAccuracy.
     */
    private static final int ACCURACY_THRESHOLD = 25; //25m
    /**
     * 11 m/s is about 40 km/h; a fix implying a faster move from the previous point is dropped as
     * a jump.
     */
    private static final double SPEED_THRESHOLD = 11.0; //m/s
    /**
     * Null until a run records its first point; startStopWatch, locationProcess and newRouteData
     * create it lazily, and endJogging or quitJogging set it back to null.
     */
    private RouteData mRouteData;

    /**
     * Delay before a shown info window or the saved-file dialog is closed automatically.
     */
    final int TIMEOUT = 3 * 1000; //ms
    final int ICON_WIDTH = 30; //dp
    final int ICON_HEIGHT = 30; //dp

    //Stopwatch
    private long mStartMilliSecond;



    /**
     * Last geocoded address parts, sent with the finished run to InputGarbageAmountActivity; they
     * stay empty strings until a geocode succeeds.
     */
    private String mTempCity = "";
    private String mTempCountry = "";
    private String mTempState = "";

    /**
     * Index of the hot spot whose info window is open, or -1 for none; a second click on the same
     * index closes the window instead of reopening it.
     */
    private int lastMarkerIndex = -1;
    private Marker lastMarker = null;
    /**
     * Pending auto-close for the info window; null when nothing is scheduled.
     */
    private Timer timer = null;
    private Timer timerForSaveFile = null;

    //Server Request & Response Handler
    private ServerRequest mQueryMyHotSpotRequest;
    private ServerRequest mQueryHotSpotRequest;

    /**
     * Only sets up shared references and the loading dialog; views and listeners are set up in
     * assignViewId and initialViewStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        act = this;
        mCustomDialog = new CustomDialog();
    }

    /**
     * Reloads the map on each return to the screen once the map exists; on first start the map is
     * still null and onMapReady does the first refresh instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getGoogleMap() != null) {
            refreshMap();
        }
    }

    /**
     * When no usable location is known (null or near 0,0), it fakes a location-button click to ask
     * for a fix and passes false to Global.setBtnSendStatus for the start/end button.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (checkLocationNull(getLastKnownLocation())) {
            mLocationButton.callOnClick();
            Global.setBtnSendStatus(act, false, mStartEndButton);
        }
    }

    /**
     * Cancels the auto-close timer and hides any open info window so no timer task fires after the
     * screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimerForCloseInfoWindow();
        dismissInfoWindow(lastMarker);
    }

    /**
     * Unregisters the broadcast receiver and stops the location service before super.onDestroy, so
     * a run does not keep recording after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver();
        stopService(this, JoggingLocationService.class);
        mCustomDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void assignViewId() {
        setContentView(R.layout.activity_jogging_map);
        floatingPanel = findViewById(R.id.base_cardview);
        hiddenView = findViewById(R.id.hidden_view);
        buttonCollapseExpand = findViewById(R.id.button_collapse_expand);

        mLocation = (TextView)findViewById(R.id.location_text);
        mSetupButton = (TextView)findViewById(R.id.setup_button);
        mStartEndButton = (TextView)findViewById(R.id.start_end_button);

        mHour = (TextView)findViewById(R.id.hour);
        mMinute = (TextView)findViewById(R.id.minute);
        mSecond = (TextView)findViewById(R.id.second);

        mDistanceKM = (TextView)findViewById(R.id.odometer);

        setMapView((MapView)findViewById(R.id.jogging_map));

        mLocationButton = (ImageView)findViewById(R.id.location_button);
        mNewHotSpotButton = (ImageView)findViewById(R.id.new_hot_spot_button);

        //debug view
        mDebugView = (TextView)findViewById(R.id.debug_log);
    }

    @Override
    protected void initialViewStatus() {
        // Assign button listeners
        buttonCollapseExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCardViewCollapseExpand();
            }
        });

        mSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivityWithRequest(act, SettingActivity.class, Constants.REQUEST_SETTING);
            }
        });

        // One button both starts and ends a run; the three calls share its selected flag as state.
        mStartEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (false) {
                    //Debug -> Finish jogging and show input garbage amount activity
                    Bundle bundle = new Bundle();
                    bundle.putInt("time", (int)(((System.currentTimeMillis() - mStartMilliSecond) / 1000)));
                    bundle.putString("city", mTempCity);
                    bundle.putString("country", mTempCountry);
                    bundle.putString("state", mTempState);
                    nextActivityWithRequest(act, InputGarbageAmountActivity.class, Constants.REQUEST_CLEAR_MAP, bundle);
                }
                else {
                    // Both the GPS and the network provider must be on; if either is off, nothing
                    // is toggled.
                    if (isGPSLocationOn() == false || isNetworkLocationOn() == false) {
                        Toast.makeText(JoggingMapActivity.this, R.string.please_turn_location_on, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Order matters: when idle, startJogging starts the service, startStopWatch
                    // marks the button selected, and endJogging then sees it selected and does
                    // nothing. When running, startJogging does nothing, startStopWatch deselects
                    // it (unless no point was recorded, in which case the run simply continues),
                    // and only then does endJogging finish the run.
                    startJogging();
                    startStopWatch();
                    endJogging();
                }
            }
        });

        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the child view with id 2 inside the map view and clicks it if it
                // exists; a null result is simply skipped.
                ImageView locationButton =
                        (ImageView) getMapView().findViewById(Integer.parseInt("2"));
                if (locationButton != null)
                    locationButton.callOnClick();

                // Outside a run a fresh one-shot fix is requested; during a run the last known
                // location is reused, so the map is not cleared and the drawn route stays.
                if (mStartEndButton.isSelected() == false) {
                    requestUpdateLocation(mGetLastKnownLocationListener);
                } else {
                    Location location = getLastKnownLocation();
                    if (location != null) {
                        invertLatLng2Address(location);
                        //get my hot spot first
                        sendQueryMyHotSpotRequest();
                        sendQueryHotSpotRequest(location);
                    }
                }
            }
        });

        mNewHotSpotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show hot spot console activity
                nextActivityWithRequest(act, LocationReportActivity.class, Constants.REQUEST_CREATE_HOT_SPOT);
            }
        });
    }

    /**
     * Routes results from the settings, garbage-entry and hot-spot screens; only the listed result
     * codes trigger any action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        Log.d(LOG_TAG, "onActivityResult=>requestCode=" + requestCode + ",resultCode=" + resultCode);
        switch (requestCode) {
            case Constants.REQUEST_SETTING: //From Setting
                if (resultCode == Constants.RESULT_LOGOUT) {
                    quitJogging();
                }
                break;
            case Constants.REQUEST_CLEAR_MAP: //From InputGarbageAmount
                if (resultCode == RESULT_OK){
                    // The saved-file notice is shown only when the returned intent carries
                    // saveFile=true; the map is reset either way once the result is RESULT_OK.
                    if(intent != null && intent.getBooleanExtra("saveFile", false)== true) {
                        mCustomDialogForSuccess = new CustomDialog();
                        mCustomDialogForSuccess.createWaitingMessageDialog(this, R.string.saved_successfully);
                        mCustomDialogForSuccess.show();
                        startTimerForCloseSavedFileDialog();
                    }
                    //restart
                    clearMap();
                    // After clearing the map, a new one-shot fix redraws the position marker and
                    // hot spots, and the labels go back to zero for the next run.
                    requestUpdateLocation(mGetLastKnownLocationListener);
                    resetPeriod();
                    resetDistance();
                }
                break;
            // A newly created hot spot is shown by repeating the location-button flow, which
            // queries hot spots again.
            case Constants.REQUEST_CREATE_HOT_SPOT:
                if (resultCode == RESULT_OK){
                    mLocationButton.callOnClick();
                }
            default:
                break;
        }
    }

    private void resetPeriod() {
        mHour.setText("00");
        mMinute.setText("00");
        mSecond.setText("00");
    }

    private void resetDistance() {
        mDistanceKM.setText("0.0 KM");
    }

    private void resetRunningRoute() {
        mRouteData = null;
    }

    /**
     * Asks the server for hot spots around the given position with the login token; the answer is
     * handled by mQueryHotSpotResponseHandler, which also closes the loading dialog.
     */
    private void sendQueryHotSpotRequest(Location location) {
        mQueryHotSpotRequest = new QueryHotSpotRequest(mQueryHotSpotResponseHandler,
                0,
                location.getLatitude(),
                location.getLongitude(),
                30, null, getLoginToken(this));
        mQueryHotSpotRequest.sendRequest();
    }

    /**
     * Replaces Global.myHotSpotArray through mQueryMyHotSpotResponseHandler when the answer
     * succeeds.
     */
    private void sendQueryMyHotSpotRequest() {
        mQueryMyHotSpotRequest = new QueryMyHotSpotRequest(mQueryMyHotSpotResponseHandler, getLoginToken(this));
        mQueryMyHotSpotRequest.sendRequest();

    }

    /**
     * Runs only from the idle state; the receiver is registered before the service starts so that
     * early broadcasts are not missed.
     */
    private void startJogging() {
        if (mStartEndButton.isSelected() == false) {
            registerReceiver();
            runForegroundService(this, JoggingLocationService.class, "run_jogging");
        }
    }

    /**
     * Toggles the run state and the stopwatch; this is the only place the start/end button's
     * selected flag changes.
     */
    private void startStopWatch() {
        if (mStartEndButton.isSelected() == true) {
            // A run with no recorded point cannot end: the button stays selected and the stopwatch
            // keeps going.
            if (mRouteData == null || mRouteData.getJoggingLocations().size() == 0) {
                return;
            }
            mStartEndButton.setSelected(false);
            mStartEndButton.setText(R.string.start);
            mStopwatchHandler.removeCallbacks(mStopwatchRunnable);
        } else {
            mStartEndButton.setSelected(true);
            mStartEndButton.setText(R.string.end);

            // The start time is kept for both the stopwatch display and the elapsed seconds sent
            // when the run ends.
            mStartMilliSecond = System.currentTimeMillis();
            mStopwatchHandler.post(mStopwatchRunnable);

            // Seeds the route with the current last known location, so later fixes measure
            // distance and draw lines from there; without a known location the first broadcast fix
            // becomes the starting point instead.
            Location location = getLastKnownLocation();
            if (location != null) {
                newRouteData();
                mRouteData.addOneWalkingLocation(location);
            }
        }
    }

    /**
     * Runs only once startStopWatch has deselected the button, which it does only when mRouteData
     * holds at least one point, so mRouteData is not null here.
     */
    private void endJogging() {
        if (mStartEndButton.isSelected() == false) {
            unregisterReceiver();
            stopService(this, JoggingLocationService.class);

            //Show input garbage amount activity
            Bundle bundle = new Bundle();
            // Elapsed whole seconds, e.g. a run of 125,400 ms gives 125.
            bundle.putInt("time", (int)(((System.currentTimeMillis() - mStartMilliSecond) / 1000)));
            bundle.putString("city", mTempCity);
            bundle.putString("country", mTempCountry);
            bundle.putString("state", mTempState);
            // The route goes as two parallel arrays, lat[i] and lng[i], so the receiver must read
            // both at the same index.
            putLatLngToBundle(bundle, mRouteData.getJoggingLocations());
            putDistanceMeterToBundle(bundle, mRouteData.getTotalDistance());
            Log.d("Plogging_debug", "MAP ACTIVITY bundle size " + new BundleSizeCalculator().getBundleSizeInBytes(bundle));
            // The route is dropped once its data is in the bundle, so the next run starts a new
            // RouteData.
            resetRunningRoute();
            nextActivityWithRequest(this, InputGarbageAmountActivity.class, Constants.REQUEST_CLEAR_MAP, bundle);
        }
    }

    /**
     * Copies each location's latitude and longitude into same-index slots; an empty list gives two
     * empty arrays.
     */
    private void putLatLngToBundle(Bundle bundle, List<Location> locationInfoList) {
        final int arraySize = locationInfoList.size();
        double[] mLatArray = new double[arraySize];
        double[] mLngArray = new double[arraySize];

        for(int i = 0; i < arraySize; i++) {
            Location location = locationInfoList.get(i);
            mLatArray[i] = location.getLatitude();
            mLngArray[i] = location.getLongitude();
        }
        bundle.putDoubleArray("lat", mLatArray);
        bundle.putDoubleArray("lng", mLngArray);
    }

    /**
     * Total route distance in meters, under the key distance_m.
     */
    private void putDistanceMeterToBundle(Bundle bundle, double distance) {
        bundle.putDouble("distance_m", distance);
    }

    /**
     * Logging out clears the stored token, stops the stopwatch updates and drops the route before
     * returning to FirstLaunchActivity.
     */
    private void quitJogging() {
        setToken(this, null);
        mStopwatchHandler.removeCallbacks(mStopwatchRunnable);
        resetRunningRoute();
        finish();
        nextActivityWithoutRequest(this, FirstLaunchActivity.class);
    }

    /**
     * Toggles the hidden part of the panel with an animated transition and flips the arrow image
     * to match.
     */
    private void setCardViewCollapseExpand() {
        if (hiddenView.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(floatingPanel, new AutoTransition());
            hiddenView.setVisibility(View.GONE);
            buttonCollapseExpand.setBackgroundResource(R.drawable.main_btn_up);
        } else {
            TransitionManager.beginDelayedTransition(floatingPanel, new AutoTransition());
            hiddenView.setVisibility(View.VISIBLE);
            buttonCollapseExpand.setBackgroundResource(R.drawable.main_btn_down);
        }
    }

    /**
     * Removes every marker, circle and polyline, including hot spots and any drawn route.
     */
    private void clearMap() {
        if (getGoogleMap() != null) {
            getGoogleMap().clear();
        }
    }

    /**
     * Clears the map and then shows the user's marker; callers query hot spots after this, so new
     * hot-spot markers are not wiped.
     */
    private void moveLastKnownLocation(Location lastKnownLocation) {
        if (lastKnownLocation != null) {
            clearMap();

            LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            // The zoom is set instantly and only the move is animated, so the camera ends at zoom
            // 18 on the new position.
            getGoogleMap().moveCamera(CameraUpdateFactory.zoomTo(18.0F));
            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(latLng), ANIM_MILLI_SECONDS, null);
            addLocationMarker(lastKnownLocation);
        }
    }

    /**
     * Draws the user's position as a centered running-man icon inside a shaded circle.
     */
    private void addLocationMarker(Location location) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor((float)0.5, (float)0.5);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                new ImageManager().resizeImageResourceWithDp(this,
                        getWindowManager(),
                        R.drawable.running_man_empty,
                        ICON_WIDTH, ICON_HEIGHT)));
        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));

        // The built-in my-location layer is turned off so only this custom icon marks the user.
        getGoogleMap().setMyLocationEnabled(false);
        drawCircle(location);
        getGoogleMap().addMarker(markerOptions);
    }

    /**
     * Shades a 30 m radius around the position with a translucent fill and no visible outline.
     */
    private void drawCircle(Location location) {
        LatLng centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(centerLatLng);
        // ICON_WIDTH is reused here as a radius in meters, not in dp.
        circleOptions.radius(ICON_WIDTH); //m
        circleOptions.strokeColor(0); //transparent
        circleOptions.fillColor(0x100000ff); //translucent blue
        circleOptions.strokeWidth(2);
        getGoogleMap().addCircle(circleOptions);
    }

    /**
     * Reverse-geocodes the position to one address, shows it in the location label and stores its
     * parts for the end-of-run bundle.
     */
    private void invertLatLng2Address(Location location) {
        if (location != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> AddressList = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                // With no address found, the label, the stored parts and the button state are all
                // left unchanged.
                if (AddressList != null && AddressList.size() != 0) {
                    String city = AddressList.get(0).getLocality();
                    String state = AddressList.get(0).getAdminArea();
                    String country = AddressList.get(0).getCountryName();
                    Log.d("Plogging_debug", "Geocoder " + city + " " + state + " " + country);
                    // Locale.TAIWAN has the language "zh", so every Chinese default locale uses
                    // the one-line format; other languages put the city on a second line.
                    if (Locale.TAIWAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
                        mLocation.setText(country + ", " + state + "(" + city + ")");
                    } else {
                        mLocation.setText(country + ", " + state + "\n" + city);
                    }
                    mTempCity = city;
                    mTempState = state;
                    mTempCountry = country;
                    // A successful geocode passes true to Global.setBtnSendStatus for the
                    // start/end button; an IOException or a null location passes false.
                    Global.setBtnSendStatus(act, true, mStartEndButton);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Global.setBtnSendStatus(act, false, mStartEndButton);
            }
        } else {
            Global.setBtnSendStatus(act, false, mStartEndButton);
        }
    }

    /**
     * Treats a null location, or one within 0.001 degrees of both 0 latitude and 0 longitude, as
     * unknown; for example (0.0005, -0.0009) counts as unknown.
     */
    private boolean checkLocationNull(Location location) {
        if (location == null) {
            return true;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // A location at (0, 0) is treated as unknown
        return Math.abs(latLng.latitude) <= 0.001 && Math.abs(latLng.longitude) <= 0.001;
    }

    /**
     * Shared reload path for onResume and onMapReady; it shows the loading dialog, centers on the
     * last known location, geocodes it and sends both hot-spot queries.
     */
    private void refreshMap() {
        // A call that comes too soon after the previous one is skipped entirely, so onResume and
        // onMapReady firing close together load only once.
        if (AvoidFastDoubleClick.isFastDoubleClick() == true) {
            return;
        } else {
            mCustomDialog.createWaitingMessageDialog(this, R.string.loading);
            mCustomDialog.show();
        }
        Location lastKnownLocation = getLastKnownLocation();
        Log.d("Plogging_debug", "OnMapReady lastKnownLocation is null=" + (lastKnownLocation == null));
        // Without a usable location no query is sent, so the dialog is dismissed here.
        if (checkLocationNull(lastKnownLocation) == true) {
            Toast.makeText(JoggingMapActivity.this, R.string.unknown, Toast.LENGTH_SHORT).show();
            // No query is sent, so no answer would close the dialog.
            mCustomDialog.dismiss();
        } else {
            moveLastKnownLocation(lastKnownLocation);

            invertLatLng2Address(lastKnownLocation);
            //get my hot spot first
            sendQueryMyHotSpotRequest();

            sendQueryHotSpotRequest(lastKnownLocation);
        }
    }

    /**
     * The first refresh happens here because the map object only exists after this callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        refreshMap();
    }

    /**
     * Adds one hot-spot marker: type 0 gets the garbage icon and text, and every other type gets
     * the recycle-station icon and text.
     */
    private void addHotSpotMarker(int type, double lat, double lng, int index, String note, String img, String thumb) {
        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap bitmap;
        String icon_title;
        String icon_hint;
        if (type == 0) {
            bitmap = new ImageManager().resizeImageResourceWithDp(JoggingMapActivity.this,
                    getWindowManager(),
                    R.drawable.speaker_n,
                    Global.MARKER_W, Global.MARKER_H);

            icon_title = act.getString(R.string.hot_spot_of_garbage);
            icon_hint = act.getString(R.string.hot_spot_of_garbage_hint);
        } else {
            bitmap = new ImageManager().resizeImageResourceWithDp(JoggingMapActivity.this,
                    getWindowManager(),
                    R.drawable.recycle_n,
                    Global.MARKER_W, Global.MARKER_H);

            icon_title = act.getString(R.string.recycle_station);
            icon_hint = act.getString(R.string.recycle_station_hint);
        }
        // When neither URL is valid, both are set to empty strings; if only one is valid, both are
        // kept as they came.
        if(!Global.checkStringIsValid(img) && !Global.checkStringIsValid(thumb)) {
            img = "";
            thumb = "";
        }

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Global.resizeMapIcons(bitmap)));
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.title(icon_title);
        markerOptions.snippet(icon_hint);

        Marker marker = getGoogleMap().addMarker(markerOptions);
        // The MarkerInfo tag carries the index and details the click listener needs; markers
        // without a tag, such as the user's own marker, are ignored on click.
        MarkerInfo markerInfo = new MarkerInfo(index, type, note, img, thumb);
        marker.setTag(markerInfo);
    }

    /**
     * Hides the marker's info window and clears the open-window state; the work is posted to the
     * UI thread because the auto-close timer calls this from its own thread.
     */
    private void dismissInfoWindow(final Marker marker) {
        if (marker == null) {
            return;
        }
        // The state is cleared only if the window is actually shown, so a window that is already
        // closed leaves lastMarker untouched.
        act.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    lastMarkerIndex = -1;
                    lastMarker = null;
                }
            }
        });
    }

    /**
     * Any earlier auto-close is cancelled first, so at most one is pending.
     */
    private void startTimerForCloseInfoWindow() {
        stopTimerForCloseInfoWindow();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                stopTimerForCloseInfoWindow();
                dismissInfoWindow(lastMarker);
            }
        };
        // One-shot timer: after TIMEOUT it cancels itself and hides whichever marker is in
        // lastMarker at that moment.
        timer = new Timer();
        timer.schedule(timerTask ,TIMEOUT);
    }

    /**
     * Cancels and drops the pending auto-close; calling it with none pending does nothing.
     */
    private void stopTimerForCloseInfoWindow() {
        if(timer == null) {
            return;
        }
        timer.cancel();
        timer.purge();
        timer = null;
    }

    /**
     * One-shot close of the saved-file dialog after TIMEOUT; the timer cancels itself before
     * dismissing.
     */
    private void startTimerForCloseSavedFileDialog() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                stopTimerForCloseSavedFileDialog();
                mCustomDialogForSuccess.dismiss();
            }
        };
        timerForSaveFile = new Timer();
        timerForSaveFile.schedule(timerTask ,TIMEOUT);
    }

    private void stopTimerForCloseSavedFileDialog() {
        if(timerForSaveFile == null) {
            return;
        }
        timerForSaveFile.cancel();
        timerForSaveFile.purge();
        timerForSaveFile = null;
    }

    /**
     * Created with the activity, so the stopwatch runnable runs on the main thread and can update
     * the labels.
     */
    private Handler     mStopwatchHandler = new Handler();
    /**
     * Redraws the stopwatch from mStartMilliSecond and reschedules itself every second until
     * removeCallbacks stops it.
     */
    private Runnable    mStopwatchRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 3725 s gives hour 1, minute (3725 - 3600) / 60 = 2, second 5, shown as
            // 01:02:05.
            int time = (int)((System.currentTimeMillis() - mStartMilliSecond) / 1000);
            int hour = time / 3600;
            int minute = (time - 3600 * hour) / 60;
            int second = (time - 3600 * hour - 60 * minute);

            NumberFormat formatter = new DecimalFormat("00");
            mHour.setText(formatter.format(hour));
            mMinute.setText(formatter.format(minute));
            mSecond.setText(formatter.format(second));

            // The delay is counted from each run, so ticks can drift slightly, but the shown time
            // is always recomputed from the start time.
            mStopwatchHandler.postDelayed(mStopwatchRunnable, 1000);
        }

    };

    /**
     * One-shot fix handler: it unregisters itself on the first update and then redraws the
     * position, geocodes it and queries hot spots.
     */
    private LocationListener mGetLastKnownLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing the listener first keeps later fixes from clearing the map again.
            getLocationManager().removeUpdates(this);

            moveLastKnownLocation(location);

            invertLatLng2Address(location);
            //Query my hot spot first
            sendQueryMyHotSpotRequest();

            sendQueryHotSpotRequest(location);

            Log.d("Plogging_debug", "GetLastKnownLocation DONE");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    //Server Request & Response Handler
    private ServerResponseHandler mQueryHotSpotResponseHandler = new ServerResponseHandler() {
        // Parses the hot-spot list, installs the marker click behavior and adds one marker per
        // entry; any answer, whether success, failure or error, closes the loading dialog.
        @Override
        public void responseSuccess(int resCode, String msg) {
            mCustomDialog.dismiss();
            String responseArray = mQueryHotSpotRequest.getResponseArrayString(msg, "data");
            JSONArray jsonArray = mQueryHotSpotRequest.invertString2JSONArray(responseArray);

            // The click listener is set again on each successful answer; returning true stops the
            // map's default click handling.
            getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    MarkerInfo markerInfo = (MarkerInfo)marker.getTag();
                    if (markerInfo == null) {
                        return true;
                    }
                    int index = markerInfo.getIdx();
                    Log.d("Plogging_debug", "Clicked on " + index + "!");

                    LatLng position = marker.getPosition();
                    boolean isImgUrlValid = Global.checkStringIsValid(markerInfo.getImgArray());
                    boolean isImgThumbUrlValid = Global.checkStringIsValid(markerInfo.getImgThumbArray());
                    // A hot spot with both image URLs opens its description screen; one without
                    // them just toggles its info window.
                    if(isImgUrlValid && isImgThumbUrlValid) {
                        Bundle bundle = new Bundle();
                        // The id found for this position is sent along with the details; MyHotSpot
                        // is true only for an id above 0.
                        int id = Global.getHotSpotIdByLatLng(position.latitude, position.longitude);
                        bundle.putBoolean("modeTag", false);
                        bundle.putBoolean("MyHotSpot", id > 0? true:false);
                        bundle.putInt("type", markerInfo.getType());
                        bundle.putInt("HotSpotId", id);
                        bundle.putDouble("lat", position.latitude);
                        bundle.putDouble("lng", position.longitude);
                        bundle.putString("note", markerInfo.getMessage());
                        bundle.putString("img_url", markerInfo.getImgArray());
                        bundle.putString("thumb_url", markerInfo.getImgThumbArray());
                        nextActivityWithoutRequest(JoggingMapActivity.this, HotSpotDescriptionActivity.class, bundle);
                        stopTimerForCloseInfoWindow();
                        dismissInfoWindow(lastMarker);
                    } else {
                        // A click on a different hot spot closes the previous window, opens this
                        // one and starts the 3-second auto-close.
                        if (lastMarkerIndex != index) {
                            if (lastMarker != null) {
                                lastMarker.hideInfoWindow();
                            }
                            lastMarker = marker;
                            marker.showInfoWindow();
                            //set timer for close
                            startTimerForCloseInfoWindow();
                            lastMarkerIndex = index;
                        } else {
                            //same marker clicked again
                            stopTimerForCloseInfoWindow();
                            // A second click on the open hot spot closes it at once, and the
                            // pending auto-close was cancelled before that.
                            marker.hideInfoWindow();
                            lastMarkerIndex = -1;
                            lastMarker = null;
                        }
                    }
                    return true;
                }
            });

            // Markers get their position in the answer as index; a non-numeric type, lat or lng
            // makes Integer.valueOf or Double.valueOf throw before that marker is added.
            for(int i = 0; i < jsonArray.length(); i++) {
                String element = mQueryHotSpotRequest.getResponseArrayStringElement(jsonArray.toString(), i);    //array index
                int type = Integer.valueOf(mQueryHotSpotRequest.getResponseValue(element, "type"));
                double lat = Double.valueOf(mQueryHotSpotRequest.getResponseValue(element, "lat"));
                double lng = Double.valueOf(mQueryHotSpotRequest.getResponseValue(element, "lng"));
                String note = mQueryHotSpotRequest.getResponseValue(element, "note");
                String img = mQueryHotSpotRequest.getResponseValue(element, "img_url");
                String thumb = mQueryHotSpotRequest.getResponseValue(element, "thumb_url");
                addHotSpotMarker(type, lat, lng, i, note, img, thumb);
            }
            // A click on an info window just closes it.
            getGoogleMap().setOnInfoWindowClickListener(infoWindowClickListener);
        }

        @Override
        public void responseFailed(int resCode, String msg) {
            mCustomDialog.dismiss();
            Log.d("Plogging_debug", "Add hot spot failed " + msg);
        }

        @Override
        public void unknownError(String message) {
            mCustomDialog.dismiss();
            Log.d("Plogging_debug", "Add hot spot failed " + message);
        }
    };

    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            dismissInfoWindow(marker);
        }
    };

    //Server Request & Response Handler
    private ServerResponseHandler mQueryMyHotSpotResponseHandler = new ServerResponseHandler() {
        // Rebuilds Global.myHotSpotArray from the answer; entries that fail
        // Global.checkStringIsValid are skipped.
        @Override
        public void responseSuccess(int resCode, String msg) {
            String responseArray = mQueryMyHotSpotRequest.getResponseArrayString(msg, "data");
            JSONArray jsonArray = mQueryMyHotSpotRequest.invertString2JSONArray(responseArray);

            // Clearing comes first so a repeated query does not duplicate entries; failed or
            // errored queries leave the previous list in place.
            Global.myHotSpotArray.clear();
            for(int i = 0; i < jsonArray.length(); i++) {
                String one = mQueryMyHotSpotRequest.getResponseArrayStringElement(jsonArray.toString(), i);    //array index
                if (Global.checkStringIsValid(one)) {
                    int id = Integer.valueOf(mQueryMyHotSpotRequest.getResponseValue(one, "id"));
                    int type = Integer.valueOf(mQueryMyHotSpotRequest.getResponseValue(one, "type"));
                    double lat = Double.valueOf(mQueryMyHotSpotRequest.getResponseValue(one, "lat"));
                    double lng = Double.valueOf(mQueryMyHotSpotRequest.getResponseValue(one, "lng"));
                    String note = mQueryMyHotSpotRequest.getResponseValue(one, "note");
                    String img = mQueryMyHotSpotRequest.getResponseValue(one, "img_url");
                    String thumb = mQueryMyHotSpotRequest.getResponseValue(one, "thumb_url");

                    HotSpotInfo hotSpotInfo = new HotSpotInfo(id, type, lat, lng, note, img, thumb);
                    Global.myHotSpotArray.add(hotSpotInfo);
                }
            }
        }

        @Override
        public void responseFailed(int resCode, String msg) {
        }

        @Override
        public void unknownError(String message) {
        }
    };


    //*** New Jogging System ***
    private void registerReceiver() {
        // Listens only for local broadcasts with the action run_jogging, the same name given to
        // the service when it starts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("run_jogging");
        LocalBroadcastManager.getInstance(this).registerReceiver(mJoggingBroadcastReceiver, intentFilter);
    }

    /**
     * Called both when a run ends and in onDestroy.
     */
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mJoggingBroadcastReceiver);
    }

    /**
     * Takes each location the service sends in the bundle extra bundle under the key location, and
     * follows it with the camera only when locationProcess accepts it.
     */
    private BroadcastReceiver mJoggingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            Bundle bundle = intent.getBundleExtra("bundle");
            Location location = bundle.getParcelable("location");
            if (location == null) {
                return;
            }

            if (locationProcess(location) == true) {
                moveMapCamera(location);
            } else {
                Log.d("Plogging_debug", "location is failed");
            }
        }
    };

    /**
     * Filters a fix and, if it passes, adds it to the route; it returns false for inaccurate,
     * out-of-order or too-fast fixes, which are then not stored.
     */
    private boolean locationProcess(Location location) {
        if (isSignificantLocationAccuracy(location) == false) {
            return false;
        }
        // Makes sure a route exists even when the run started without a known location.
        newRouteData();

        // The first stored point only gets a start marker; no distance or line is added for it.
        if (mRouteData.getJoggingLocations().size() == 0) {
            addFirstMark(location);
        } else {
            int prevIndex = mRouteData.getJoggingLocations().size() - 1;
            Location prevLocationInfo = mRouteData.getJoggingLocations().get(prevIndex);
            // Distance and line are added before the point is appended, so the last stored point
            // is still the previous one when drawRoute runs.
            if (isSignificantNewerTime(prevLocationInfo, location) == false) {
                return false;
            }

            if (isSignificantSpeed(prevLocationInfo, location) == false) {
                return false;
            }
            mRouteData.addTotalDistance(location);

            showDistance(mRouteData.getTotalDistance());
            drawRoute(location);
        }
        // Both the first point and each accepted later point are appended here.
        mRouteData.addOneWalkingLocation(location);

        return true;
    }

    /**
     * Strictly below 25 m passes; exactly 25 m is rejected.
     */
    private boolean isSignificantLocationAccuracy(Location location) {
        if (location.getAccuracy() < ACCURACY_THRESHOLD) {
            return true;
        }
        return false;
    }

    /**
     * Creates the route only when none exists, so an ongoing route is never replaced.
     */
    private void newRouteData() {
        if (mRouteData == null) {
            mRouteData = new RouteData();
        }
    }

    /**
     * Only a strictly later timestamp passes; a repeated or older fix is rejected.
     */
    private boolean isSignificantNewerTime(Location prevLocationInfo, Location location) {
        if (location.getTime() - prevLocationInfo.getTime() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Rejects a fix whose implied speed from the last stored point is above SPEED_THRESHOLD.
     */
    private boolean isSignificantSpeed(Location prevLocationInfo, Location location) {
        // The millisecond gap is divided as whole numbers, so a gap under 1000 ms gives 0 and the
        // fix is rejected, and 2500 ms counts as 2 s.
        double second = (location.getTime() - prevLocationInfo.getTime()) / 1000;
        if (second <= 0) {
            return false;
        }
        // Example: 20 m over 2 s is 10 m/s and passes; 30 m over 2 s is 15 m/s and is rejected.
        double speed = mRouteData.getDistanceBetweenPreviousLocation(location) / second;
        if (speed > SPEED_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Marks where the recorded route begins, using the same running-man icon as the position
     * marker.
     */
    private void addFirstMark(Location location) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                new ImageManager().resizeImageResourceWithDp(this,
                        getWindowManager(),
                        R.drawable.running_man_empty,
                        ICON_WIDTH, ICON_HEIGHT)));
        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        getGoogleMap().addMarker(markerOptions);
    }

    /**
     * Shows the route length in kilometers with one decimal, e.g. 1234 m as 1.2 followed by the km
     * string.
     */
    private void showDistance(double mDistance) {
        double km = mDistance / 1000;

        // Below 10 m the label keeps its old text, such as the reset 0.0 KM.
        if (km < 0.01) { //show 10 meter
            return;
        }
        mDistanceKM.setText(String.format("%.1f", km) + getResources().getString(R.string.km));
    }

    /**
     * Draws one blue segment from the last stored route point to the new fix, so the full route is
     * built up as separate short polylines.
     */
    private void drawRoute(Location location) {
        PolylineOptions options = new PolylineOptions();

        // With no stored point there is no start for a segment, so nothing is drawn.
        int drawIndex = mRouteData.getJoggingLocations().size();
        if (drawIndex < 1) {
            return;
        }
        Location startLocation = mRouteData.getJoggingLocations().get(drawIndex - 1);
        LatLng startLatLng = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
        LatLng endLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // The line width is 5, converted to pixels by ImageManager for the screen.
        final int lineWidth = new ImageManager().calculateWidthInPixel(getWindowManager(), 5);
        options.add(startLatLng, endLatLng).width(lineWidth).color(Color.BLUE);
        getGoogleMap().addPolyline(options);
    }

    /**
     * Pans the camera to the accepted fix and keeps the current zoom.
     */
    private void moveMapCamera(Location location) {
        getGoogleMap().animateCamera(
                CameraUpdateFactory.newLatLng(
                        new LatLng(location.getLatitude(), location.getLongitude())),
                        ANIM_MILLI_SECONDS, null);
    }

    /**
     * Number of lines appended to the debug view since it was last reset.
     */
    private int mLogCount;
    /**
     * Logs the fix with the route's total distance and appends a short line to the debug view; it
     * needs mRouteData to be set.
     */
    private void showDebugLog(int visibility, Location location) {
        mDebugView.setVisibility(visibility);
        Log.d("Plogging_debug", "Time " + location.getTime() + " ms"
                + " accuracy " + location.getAccuracy() + " m"
                + " totalDistance " + mRouteData.getTotalDistance() + " m" +
                " provider " + location.getProvider());
        // After 25 appended lines the view is restarted with only the newest line, so the text
        // does not grow without limit.
        if (mLogCount == 25) {
            mLogCount = 0;
            mDebugView.setText("t " + location.getTime() + " ms "
                    + " a " + location.getAccuracy() + " m" + "\n");
        } else {
            String oldText = mDebugView.getText().toString();
            String newText = oldText + "t " + location.getTime() + " ms "
                    + " a " + location.getAccuracy() + " m" + " \n";
            mDebugView.setText(newText);
            mLogCount++;
        }
    }
}

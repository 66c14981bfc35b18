/*
 * Lets the user report a litter spot or a recycling station. The user picks a point on a map, adds
 * a note through a separate form, and uploads it with the shared list of attached photos; a second
 * tab lists the user's own reports fetched from the server. The chosen point lives in mTempLatLng,
 * which the first location fix or a map tap sets, and it is drawn as a single marker whose icon
 * follows the selected type. An upload runs a confirm dialog, reverse geocoding of the point, then
 * background shrinking of any photo over 2 MB; the request leaves once every photo is counted
 * ready. Server replies come back through responseSuccess, which tells the list query from the
 * upload by its Command value.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyratro.plogging.commands.HotSpotUpdateRequest;
import com.cyratro.plogging.commands.QueryMyHotSpotRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.ApplicationContextProvider;
import com.cyratro.plogging.utils.AvoidFastDoubleClick;
import com.cyratro.plogging.utils.DisplayUtil;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.HotSpotInfo;
import com.cyratro.plogging.utils.ImageManager;
import com.marwia.android_image_resizing.ImageResizingAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class LocationReportActivity extends BaseMapViewActivity implements ServerResponseHandler, ImageResizingAsyncTask.ImageResizingAsyncResponse {

    /**
     * Tag for debug logs, taken from the runtime class name so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Size limit per photo in bytes, 2 × 1024 × 1024; larger files are shrunk before upload.
     */
    public static final long IMAGE_SIZE_MAX = 2097152; // byte=2M
    /**
     * Size target in megabytes that is handed to the resize task.
     */
    private static final int IMAGE_SIZE_MB = 2;
    /**
     * Target pixel sizes in landscape order (width, height); portrait photos use them swapped.
     */
    private final int[] IMAGE_RES_4x3_BASE = {1600, 1200};
    private final int[] IMAGE_RES_16x9_BASE = {1920, 1080};

    /**
     * Static, so other screens can reach the current report screen; onCreate sets it and onDestroy
     * releases it.
     */
    public static BaseMapViewActivity act;

    private ConstraintLayout viewOfMap;
    private ConstraintLayout viewOfHotspotOption;
    private ConstraintLayout viewOfTabRight;
    private Button tabLeft;
    private Button tabRight;
    private TextView mBackButton;

    private TextView mHotSpotButton;
    private TextView mHotSpotText;
    private TextView mRecycleStationButton;
    private TextView mRecycleStationText;
    private ImageView mLocationButton;
    private TextView mAddHotSpotDescriptionButton;
    private TextView mUploadButton;
    private ImageView mDescriptionReady;
    private ListView listviewOfMyHotSpot;
    private MyCustomAdapter adapterMyHotSpot;

    /**
     * Label text sizes in pixels for the unselected and selected type, computed in
     * initialViewStatus.
     */
    private float normalText;
    private float boldText;

    /**
     * Note text returned by the description form; its validity and the photo count decide whether
     * upload is enabled.
     */
    private String hotSpotMessage = "";
    /**
     * The point being reported. It is null until the first location fix or a map tap. The marker
     * redraw on a type switch, the description form and the upload all read it.
     */
    private LatLng mTempLatLng;

    /**
     * Place names filled by reverse geocoding just before upload; they stay empty, or keep earlier
     * values, when the lookup finds nothing.
     */
    private String mTempCity = "";
    private String mTempCountry = "";
    private String mTempState = "";
    /**
     * Number of photos ready to upload in the current attempt; the request goes out only when it
     * equals the photo count.
     */
    private int scaleDownCounter = 0;

    /**
     * The latest list query. responseSuccess also uses it as the parser for every reply, including
     * the upload's.
     */
    private ServerRequest mQueryMyHotSpotRequest;

    /**
     * sendUploadRequest overwrites this with Global.TYPE_GARBAGE or Global.TYPE_RECYCLE from the
     * selected button, so the initial value is not what gets sent.
     */
    private int hotSpotType = 1;      // 0->hotspot    1->recycle station
    /**
     * True while the map tab is shown; onResume reads it to reload the list when the list tab is
     * open.
     */
    private boolean isTabLeftSelected = true;

    /**
     * One dialog object serves the waiting, warning and confirm dialogs; each caller dismisses the
     * previous one before building its own.
     */
    CustomDialog mCustomDialog;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Static reference to the most recently created instance, released when it is destroyed.
        act = this;
        mCustomDialog = new CustomDialog();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has replaced it, so closing an
        // older screen does not drop the live one.
        if (act == this) act = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches the user's list without a waiting dialog when the shared list is empty.
        initMyHotSpot();

        // Re-checked on every resume, because the note and the shared photo count it reads can
        // change while another screen is in front.
        updateBtnDoneStatus();

        // If the list tab is open on return, the list is reloaded behind a waiting dialog, which
        // the reply handlers dismiss.
        if (!isTabLeftSelected) {
            // to send request on server
            showWaitingDialog();
            sendQueryMyHotSpotRequest();
        }
    }

    @Override
    protected void assignViewId() {
        // The layout must be set before any lookup below; the list view is found inside its own
        // container.
        setContentView(R.layout.activity_location_report);

        tabLeft = findViewById(R.id.button_left);
        tabRight = findViewById(R.id.button_right);
        viewOfMap = findViewById(R.id.map_container);
        viewOfHotspotOption = findViewById(R.id.option_container);
        viewOfTabRight = findViewById(R.id.my_hot_spot_view);
        listviewOfMyHotSpot = viewOfTabRight.findViewById(R.id.listview);

        mBackButton = findViewById(R.id.back_button);

        mHotSpotButton = findViewById(R.id.hot_button);
        mHotSpotText = findViewById(R.id.hot_spot);
        mRecycleStationButton = findViewById(R.id.recycle_station_button);
        mRecycleStationText = findViewById(R.id.recycle_station);

        setMapView(findViewById(R.id.location_map));

        mLocationButton = findViewById(R.id.location_button);
        mAddHotSpotDescriptionButton = findViewById(R.id.hot_spot_form_button);
        mUploadButton = findViewById(R.id.upload_button);
        mDescriptionReady = findViewById(R.id.ok_icon);
    }

    @Override
    protected void initialViewStatus() {
        // initial control value
        normalText = DisplayUtil.sp2px(ApplicationContextProvider.getContext(), 6);
        // Both sizes are sp2px results, for 6 and 7; the selected type label uses the larger one.
        boldText = DisplayUtil.sp2px(ApplicationContextProvider.getContext(), 7);

        // set listener
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attached photo list is static and shared, so it is emptied on leaving to
                // keep the next report from starting with these photos.
                finish();
                if (Global.attachedPhotos.size()> 0)
                    Global.attachedPhotos.clear();
            }
        });

        tabLeft.setOnClickListener(buttonHandler);
        tabRight.setOnClickListener(buttonHandler);

        // The adapter reads Global.myHotSpotArray directly, so refilling that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapterMyHotSpot = new MyCustomAdapter();
        listviewOfMyHotSpot.setFooterDividersEnabled(false);
        listviewOfMyHotSpot.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listviewOfMyHotSpot.setAdapter(adapterMyHotSpot);
        // An empty footer cell that takes the position right after the last item; the click
        // listener below ignores it.
        TextView footerView = new TextView(this);
        listviewOfMyHotSpot.addFooterView(footerView);
        listviewOfMyHotSpot.setFooterDividersEnabled(true);

        listviewOfMyHotSpot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the footer. With 3 items the footer sits at position 3 and fails this
                // check.
                if (position < Global.myHotSpotArray.size()) {
                    HotSpotInfo info = Global.myHotSpotArray.get(position);
                    Bundle bundle = new Bundle();
                    // Opens the form in view mode for an existing report. The id is looked up from
                    // the report's coordinates, not read from the item.
                    bundle.putBoolean("modeTag", false);
                    bundle.putBoolean("MyHotSpot", true);
                    bundle.putInt("type", info.getType());
                    bundle.putInt("HotSpotId", Global.getHotSpotIdByLatLng(info.getLat(),info.getLng()));
                    bundle.putDouble("lat", info.getLat());
                    bundle.putDouble("lng", info.getLng());
                    bundle.putString("note", info.getNote());
                    bundle.putString("img_url", info.getImgArray());
                    bundle.putString("thumb_url", info.getImgThumbArray());
                    nextActivityWithoutRequest(LocationReportActivity.this, HotSpotDescriptionActivity.class, bundle);
                }
            }
        });

        // The garbage spot type starts selected, bold and colored; the recycle label starts in the
        // normal size and black.
        mHotSpotButton.setSelected(true);
        mHotSpotText.setTextSize(boldText);
        mHotSpotText.setTypeface(mHotSpotText.getTypeface(), Typeface.BOLD);
        mHotSpotText.setTextColor(getResources().getColor(R.color.text_color_hot_spot));
        mHotSpotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches only when this button is not yet selected, so a second tap does not
                // flip back. The marker is redrawn either way so its icon matches.
                if (!mHotSpotButton.isSelected()) {
                    switchHotSpotRecycleStation();
                }
                addLocationMarker(mTempLatLng);
            }
        });

        mRecycleStationButton.setSelected(false);
        mRecycleStationText.setTextSize(normalText);
        mRecycleStationText.setTypeface(mHotSpotText.getTypeface(), Typeface.NORMAL);
        mRecycleStationText.setTextColor(getResources().getColor(R.color.black));
        mRecycleStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mRecycleStationButton.isSelected()) {
                    switchHotSpotRecycleStation();
                }
                addLocationMarker(mTempLatLng);
            }
        });

        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up a child of the map view by a fixed id and clicks it if it exists.
                ImageView zoomIn = (ImageView) getMapView().findViewById(Integer.parseInt("2"));
                if(zoomIn != null) {
                    zoomIn.callOnClick();
                }

                // With no cached fix, location updates are requested; the listener places the
                // marker once and then unregisters itself.
                if (getLastKnownLocation()==null) {
                    requestUpdateLocation(mGetLastKnownLocationListener);
                }
            }
        });

        mAddHotSpotDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("modeTag", true);
                // The type follows the selected button: recycle station unless the garbage button
                // is selected.
                bundle.putInt("type", (!mHotSpotButton.isSelected() ? Global.TYPE_RECYCLE : Global.TYPE_GARBAGE));
                // Before any fix or map tap there is no point yet; the form then shows the last
                // known location, and the upload still asks for a point.
                if (mTempLatLng != null) {
                    bundle.putDouble("lat", mTempLatLng.latitude);
                    bundle.putDouble("lng", mTempLatLng.longitude);
                }
                bundle.putString("note", hotSpotMessage);
                // Started for a result; the note comes back through onActivityResult.
                nextActivityWithRequest(LocationReportActivity.this, HotSpotDescriptionActivity.class, Global.REQUEST_HOT_SPOT_DESCRIPTION, bundle);
            }
        });

        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap within the guard's interval, so only one confirm dialog
                // opens.
                if (AvoidFastDoubleClick.isFastDoubleClick())
                return;
                showUploadConfirmDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled form leaves the current note unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Global.REQUEST_HOT_SPOT_DESCRIPTION:
                    afterAddHotSpotDescription(data);
                    break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The camera moves before the marker is placed, because moveLastKnownLocation clears the
        // map and would remove an earlier marker.
        moveLastKnownLocation();
        // Also seeds mTempLatLng from the cached fix; nothing is placed when there is no fix.
        addFirstLocationMarker( getLastKnownLocation() );
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // addLocationMarker draws at its argument, so storing the point after it still
                // draws at the tapped place.
                addLocationMarker(latLng);
                mTempLatLng = latLng;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the back button's handler, so the attached photos are cleared on this
        // path too.
        mBackButton.callOnClick();
    }

    private void initMyHotSpot() {
        // Fetches only when the shared list is empty; a list filled on an earlier visit is shown
        // as it is until the list tab is opened.
        if (Global.myHotSpotArray.size() < 1) {
            sendQueryMyHotSpotRequest();
        }
    }

    private void setTabSelection (boolean isTabLeft) {
        // Stored first, because the colors, the visibility and the request below all read it.
        isTabLeftSelected = isTabLeft;
        int colorTabSelect = getResources().getColor(R.color.text_color_2);
        int colorTabNoSelect = getResources().getColor(R.color.text_color_3);

        tabLeft.setTextColor((isTabLeftSelected)? colorTabSelect : colorTabNoSelect);
        tabRight.setTextColor((isTabLeftSelected)? colorTabNoSelect : colorTabSelect);

        // The map and the type options belong to the left tab; the list container belongs to the
        // right tab.
        viewOfMap.setVisibility((isTabLeftSelected)? View.VISIBLE : View.GONE);
        viewOfHotspotOption.setVisibility((isTabLeftSelected)? View.VISIBLE : View.GONE);
        viewOfTabRight.setVisibility((!isTabLeftSelected)? View.VISIBLE : View.GONE);

        if (isTabLeftSelected) {
            tabLeft.setBackgroundResource(R.drawable.tab_button_left);
            tabRight.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Every switch to the list tab refetches from the server behind a waiting dialog.
            tabRight.setBackgroundResource(R.drawable.tab_button_right);
            tabLeft.setBackgroundColor(Color.TRANSPARENT);

            // to send request on server
            showWaitingDialog();
            sendQueryMyHotSpotRequest();
        }
    }

    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both tabs share this handler; any other view id falls through with no effect.
            switch (v.getId()) {
                case R.id.button_left:
                    setTabSelection(true);
                    break;
                case R.id.button_right:
                    setTabSelection(false);
                    break;
                default:
                    break;
            }
        }
    };

    private void afterAddHotSpotDescription(Intent data) {
        // Replaces the stored note with the form's result, then re-checks whether upload can be
        // enabled.
        hotSpotMessage = data.getStringExtra("note");
        if (Global.D) Log.d(LOG_TAG, "hotSpotMessage＝" + hotSpotMessage);
        updateBtnDoneStatus();
    }

    private void switchHotSpotRecycleStation() {
        // Flips both buttons together, so one of them stays selected at any time. The label that
        // loses the selection returns to the normal size and black.
        if (mHotSpotButton.isSelected()) {
            mHotSpotButton.setSelected(false);
            mHotSpotText.setTextSize(normalText);
            mHotSpotText.setTypeface(mHotSpotText.getTypeface(), Typeface.NORMAL);
            mHotSpotText.setTextColor(getResources().getColor(R.color.black));

            mRecycleStationButton.setSelected(true);
            mRecycleStationText.setTextSize(boldText);
            mRecycleStationText.setTypeface(mHotSpotText.getTypeface(), Typeface.BOLD);
            mRecycleStationText.setTextColor(getResources().getColor(R.color.text_color_recycle_station));
        } else {
            mHotSpotButton.setSelected(true);
            mHotSpotText.setTextSize(boldText);
            mHotSpotText.setTypeface(mHotSpotText.getTypeface(), Typeface.BOLD);
            mHotSpotText.setTextColor(getResources().getColor(R.color.text_color_hot_spot));

            mRecycleStationButton.setSelected(false);
            mRecycleStationText.setTextSize(normalText);
            mRecycleStationText.setTypeface(mHotSpotText.getTypeface(), Typeface.NORMAL);
            mRecycleStationText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void removeMarker() {
        // Clears every overlay on the map, not only the marker; it does nothing before the map is
        // ready.
        if (getGoogleMap() != null) {
            getGoogleMap().clear();
        }
    }

    private void initializeTempLatLng(Location location) {
        // Expects a non-null location; its caller checks for null first.
        mTempLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    private void sendUploadRequest() {
        // Closes the confirm dialog before the warning or the waiting dialog takes its place.
        mCustomDialog.dismiss();

        // Reached when neither a location fix nor a map tap has set a point yet.
        if (mTempLatLng == null) {
            mCustomDialog.createOneMessageOneButtonDialog(LocationReportActivity.this, R.string.select_a_location_first_please, R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomDialog.dismiss();
                }
            });
            mCustomDialog.show();
            return;
        }

        // The type is read now, at upload time, from whichever button is selected.
        hotSpotType = mHotSpotButton.isSelected() ? Global.TYPE_GARBAGE : Global.TYPE_RECYCLE;
        mCustomDialog.createWaitingMessageDialog(LocationReportActivity.this, R.string.uploading);
        mCustomDialog.show();

        // Wraps the chosen point in a Location only to feed the geocoder; the provider name is
        // just a label.
        Location toLocation = new Location("TempProvider");
        toLocation.setLatitude(mTempLatLng.latitude);
        toLocation.setLongitude(mTempLatLng.longitude);

        // Runs on this thread and fills mTempCountry, mTempState and mTempCity before
        // uploadHotSpot builds the request.
        invertLatLng2Address(toLocation);

        //STEP 1: image scale down and upload to api server
        imageScaleDownAndUploadToAPIServer();
    }

    private void showSuccess() {
        // Shows the completion page with a success title and message, then closes this screen with
        // RESULT_OK for the screen that started it.
        Bundle bundle = new Bundle();
        bundle.putString("titleName", getString(R.string.success));
        bundle.putString("msg", getString(R.string.msg_2));
        Global.goNextPage(this, CommandCompletedActivity.class, bundle);
        setResult(RESULT_OK);
        finish();
    }

    private void uploadHotSpot()
    {
        // Called once after the size loop and again after each finished resize; only the call that
        // finds every photo counted sends the request. With 3 photos and 1 over 2 MB, the loop
        // counts 2 and this returns; when the resize finishes the count is 3 and the request goes
        // out.
        Log.d(LOG_TAG, "uploadHotSpot=>scaleDownCounter=" + scaleDownCounter);
        if (scaleDownCounter!=Global.attachedPhotos.size())
        {
            return;
        }
        // Sends the type, point, place names, note, shared photo list and login token; the reply
        // reaches responseSuccess or responseFailed.
        HotSpotUpdateRequest mHotSpotUpdateRequest = new HotSpotUpdateRequest(LocationReportActivity.this, hotSpotType, mTempLatLng.latitude, mTempLatLng.longitude, mTempCountry, mTempState, mTempCity, hotSpotMessage, Global.attachedPhotos, getLoginToken(this));
        mHotSpotUpdateRequest.sendRequest(true);
    }

    private void imageScaleDownAndUploadToAPIServer() {
        // Reset for each attempt, so counts from an earlier upload do not carry over.
        scaleDownCounter = 0;

        for (int i = 0; i < Global.attachedPhotos.size(); i++) {
            String path = Global.attachedPhotos.get(i).getBmFilePath();
            // images that need no scale down count as done right away
            if (doImageScaleDownProcess(path) == false) {
                scaleDownCounter++;
            }
        }
        // Sends at once when no photo needed a resize, including when there are no photos, because
        // 0 equals 0.
        uploadHotSpot();
    }

    /**
     * Returns true when the file is larger than IMAGE_SIZE_MAX and its resize was started. The
     * caller then leaves this photo uncounted and expects imageResizingFinish to count it. A photo
     * whose resize could not be started returns false and goes up as it is.
     */
    private boolean doImageScaleDownProcess(String fullFileName)
    {
        boolean result = false;

        File imgFile = new File(fullFileName);
        Log.d(LOG_TAG, "doImageScaleDownProcess=>Img.length=" + imgFile.length());

        // Files of 2097152 bytes or less skip the resize and go up untouched.
        if (imgFile.length()> IMAGE_SIZE_MAX)
        {
            result = true;
            try
            {
                //1. get image file size
                ImageInfo imgInfo = Global.getImageInfoFromExifInterface(fullFileName);
                // The size comes from the file on disk, not from the EXIF data; the default case
                // in doImageScaleDown divides it.
                imgInfo.setFileSize(imgFile.length());

                //2. calc and get image scale down size
                //3. image scale down

                doImageScaleDown(imgInfo, imgFile);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // An exception while reading the image info or starting the task lands here. The
                // caller then counts the photo and uploads it at its original size.
                result = false;
            }
        }

        return result;
    }

    /**
     * Picks the target size from the ratio class. Class 1 gives 1600×1200, or 1200×1600 in
     * portrait; class 2 gives 1920×1080 or 1080×1920. Any other class keeps the ratio and divides
     * both sides by a factor derived from how many times the file exceeds the limit.
     */
    private void doImageScaleDown(ImageInfo imgInfo, File fileCanBeReplaced) throws Exception
    {
        int oldWidth = imgInfo.width;
        int oldHeight = imgInfo.height;

        int newWidth = oldWidth;
        int newHeight = oldHeight;

        switch (imgInfo.typeRatio)
        {
            case 1: // 4:3
                newWidth = (imgInfo.isLandscape)? IMAGE_RES_4x3_BASE[0] : IMAGE_RES_4x3_BASE[1];
                newHeight = (imgInfo.isLandscape)? IMAGE_RES_4x3_BASE[1] : IMAGE_RES_4x3_BASE[0];
                break;
            case 2: // 16:9
                newWidth = (imgInfo.isLandscape)? IMAGE_RES_16x9_BASE[0] : IMAGE_RES_16x9_BASE[1];
                newHeight = (imgInfo.isLandscape)? IMAGE_RES_16x9_BASE[1] : IMAGE_RES_16x9_BASE[0];
                break;
            default:
                // Integer division: a 5,242,880-byte file gives 5242880 / 2097152 = 2, and
                // Global.getScaleNumber turns that into the divisor.
                int scaleSize = (int) (imgInfo.fileSize / IMAGE_SIZE_MAX);
                scaleSize = Global.getScaleNumber(scaleSize);
                newWidth = oldWidth / scaleSize;
                newHeight = oldHeight / scaleSize;
                break;
        }

        // The task runs in the background and hands the same file back to imageResizingFinish
        // together with the resized bytes.
        new ImageResizingAsyncTask(this, newWidth, newHeight, IMAGE_SIZE_MB, 100).execute(fileCanBeReplaced);
    }

    /**
     * Writes the resized bytes to a fixed file in the public DCIM folder, then renames that file
     * onto the original path. The path already stored in the photo list then points at the smaller
     * image.
     */
    @Override
    public void imageResizingFinish(byte[] byteArrayImage, File fileCanBeReplaced)
    {
        Log.d(LOG_TAG, "imageResizingFinish");

        // Replace image file.
        File imageTempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "1111" + ".jpg");
        try{
            try (FileOutputStream tempFileOutputStream = new FileOutputStream(imageTempFile)) {
                tempFileOutputStream.write(byteArrayImage);
                tempFileOutputStream.flush();
            }

            imageTempFile.renameTo(fileCanBeReplaced);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Counted even when writing or renaming failed, so the upload is not held back; that photo
        // goes up as whatever file sits at its path.
        scaleDownCounter++;

        uploadHotSpot();
    }

    private void addFirstLocationMarker(Location location) {
        if (location == null) {
            return;
        }

        // Only one marker is shown at a time; placing a new one clears the map first.
        removeMarker();

        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap bitmap;
        // The icon follows the selected type.
        if (mHotSpotButton.isSelected()) {
            bitmap = selectImage(R.drawable.speaker_n);
        }else {
            bitmap = selectImage(R.drawable.recycle_n);
        }
        bitmap = Global.resizeMapIcons(bitmap);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        getGoogleMap().addMarker(markerOptions);
        // Returning true consumes marker taps, so the map neither opens an info window nor moves
        // the camera.
        getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        // Unlike addLocationMarker, this also sets the point that gets reported.
        initializeTempLatLng(location);
    }

    /**
     * Redraws the single marker at latLng with the icon of the selected type and ignores null. It
     * does not change mTempLatLng, so a caller that moves the point sets it itself.
     */
    private void addLocationMarker(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        removeMarker();

        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap bitmap;
        if (mHotSpotButton.isSelected()) {
            bitmap = selectImage(R.drawable.speaker_n);
        }else {
            bitmap = selectImage(R.drawable.recycle_n);
        }
        bitmap = Global.resizeMapIcons(bitmap);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(latLng);
        getGoogleMap().addMarker(markerOptions);

        getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
    }

    /**
     * Loads a drawable scaled to the marker size in dp; Global.resizeMapIcons resizes the result
     * again before it becomes an icon.
     */
    private Bitmap selectImage(int drawable) {
        ImageManager imageManager = new ImageManager();
        return imageManager.resizeImageResourceWithDp(this, getWindowManager(), drawable, Global.MARKER_W, Global.MARKER_H);
    }

    /**
     * A blocking lookup for at most one address at the point; on IOException or no result, the
     * three place fields keep their earlier values.
     */
    private void invertLatLng2Address(Location toLocation) {
        if (toLocation != null) {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());

            try {
                addresses = geocoder.getFromLocation(toLocation.getLatitude(), toLocation.getLongitude(), 1);
                if (addresses == null || addresses.size() == 0) {
                    return;
                }
                // The first match's locality, admin area and country name fill city, state and
                // country.
                mTempCity = addresses.get(0).getLocality();
                mTempState = addresses.get(0).getAdminArea();
                mTempCountry = addresses.get(0).getCountryName();

                Log.d("Plogging_debug", "Geocoder " + mTempCity + " " + mTempState + " " + mTempCountry);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upload is enabled only with a valid note and at least Global.MIN_ATTACHED_COUNT photos; the
     * check mark shows under the same condition.
     */
    private boolean updateBtnDoneStatus() {
        boolean canDoneClick = (Global.checkStringIsValid(hotSpotMessage) && Global.attachedPhotos.size() >= Global.MIN_ATTACHED_COUNT);
        Global.setBtnSendStatus(this,canDoneClick, mUploadButton);
        mDescriptionReady.setVisibility( canDoneClick? View.VISIBLE : View.INVISIBLE );
        return canDoneClick;
    }

    /**
     * Replaces any open dialog with a one-button message whose button only closes it.
     */
    private void showWarningDialog(final int warningMessageResId) {
        mCustomDialog.dismiss();
        mCustomDialog.createOneMessageOneButtonDialog(LocationReportActivity.this, warningMessageResId, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    /**
     * Asks for confirmation and names the selected type in the title; only Confirm goes on to
     * sendUploadRequest.
     */
    private void showUploadConfirmDialog() {
        mCustomDialog.dismiss();

        String hotSpotTypeName = mHotSpotButton.isSelected() ? getString(R.string.hot_spot_of_garbage) : getString(R.string.recycle_station);
        String dialogTitle = String.format(getResources().getString(R.string.make_sure_to_upload_this_hotspot_information),
                hotSpotTypeName);

        mCustomDialog.createTitleMessageStringButtonDialog(LocationReportActivity.this,
                R.string.hot_spot_adding,
                dialogTitle,
                R.string.confirm,
                R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmClick();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismiss();
                    }
                }
        );
        mCustomDialog.show();
    }

    /**
     * Shown before list queries; responseSuccess, responseFailed or unknownError dismisses it.
     */
    private void showWaitingDialog() {
        mCustomDialog.dismiss();
        mCustomDialog.createWaitingMessageDialog(LocationReportActivity.this, R.string.loading);
        mCustomDialog.show();
    }

    private void confirmClick() {
        sendUploadRequest();
    }

    //==============================================================================================
    //===== NETWORK ================================================================================
    private void sendQueryMyHotSpotRequest() {
        // A new request is built for each fetch; the field then also serves as the parser in
        // responseSuccess.
        mQueryMyHotSpotRequest = new QueryMyHotSpotRequest(this, getLoginToken(this));
        mQueryMyHotSpotRequest.sendRequest();
    }
    //==============================================================================================

    private LocationListener mGetLastKnownLocationListener = new LocationListener() {
        // On the first update, moves the camera, places the marker and sets the point from the
        // delivered fix, then removes itself from the location manager.
        @Override
        public void onLocationChanged(Location locationResult) {
            // Update last known location via selected location provider.
            moveLastKnownLocation();
            // Uses the delivered fix for the marker, because the camera step reads the cached
            // location and skips the move when none exists.
            addFirstLocationMarker(locationResult);
            getLocationManager().removeUpdates(mGetLastKnownLocationListener);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    };

    private void moveLastKnownLocation() {
        // No camera change when no fix is cached.
        Location location = getLastKnownLocation();
        if (location != null) {
            // Remove all markers from map.
            getGoogleMap().clear();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Sets zoom level 18 at once, then pans the camera to the fix over 200 ms.
            getGoogleMap().moveCamera(CameraUpdateFactory.zoomTo(18));
            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, null);
       }
    }

    //***********************************************************************************************
    //*** Server response ***************************************************************************
    //***********************************************************************************************
    @Override
    public void responseSuccess(int requestCode, String response) {
        // Closes the waiting or uploading dialog before any reply is handled.
        mCustomDialog.dismiss();

        try {

            // A query reply refills the list and returns here. Any other command, such as the
            // upload reply, falls through to showSuccess.
            if (mQueryMyHotSpotRequest.getResponseValue(response, "Command").equalsIgnoreCase("queryMyHotspot")) {
                String data = mQueryMyHotSpotRequest.getResponseArrayString(response, "data");
                JSONArray dataArray = mQueryMyHotSpotRequest.invertString2JSONArray(data);
                // The list is cleared only after the data array has been parsed, so a failure
                // before this point keeps the old entries.
                Global.myHotSpotArray.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    String detailData = mQueryMyHotSpotRequest.getResponseArrayStringElement(dataArray.toString(), i);
                    // Entries that fail the string check are skipped; a number that fails to parse
                    // throws and ends the whole refill.
                    if (Global.checkStringIsValid(detailData)) {
                        int id = Integer.valueOf( mQueryMyHotSpotRequest.getResponseValue(detailData, "id") );
                        int type = Integer.valueOf( mQueryMyHotSpotRequest.getResponseValue(detailData, "type") );
                        double lat = Double.valueOf( mQueryMyHotSpotRequest.getResponseValue(detailData, "lat") );
                        double lng = Double.valueOf( mQueryMyHotSpotRequest.getResponseValue(detailData, "lng") );
                        String note = mQueryMyHotSpotRequest.getResponseValue(detailData, "note");
                        String img_url = mQueryMyHotSpotRequest.getResponseValue(detailData, "img_url");
                        String thumb_url = mQueryMyHotSpotRequest.getResponseValue(detailData, "thumb_url");
                        HotSpotInfo info = new HotSpotInfo(id, type, lat, lng, note, img_url, thumb_url);
                        Global.myHotSpotArray.add(info);
                    }
                }
                adapterMyHotSpot.notifyDataSetChanged();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A hot spot query that fails to parse uploaded nothing: it shows the failure, not the
            // completion page.
            if ("queryMyHotspot".equalsIgnoreCase(Global.getResponseValue(response, "Command"))) {
                adapterMyHotSpot.notifyDataSetChanged();
                showWarningDialog(R.string.fail);
                return;
            }
        }
        // Reached by every reply that is not a query, including one whose parsing threw.
        showSuccess();
    }

    @Override
    public void responseFailed(int requestCode, String response) {
        // Any failed request, query or upload, ends in the same fail warning.
        mCustomDialog.dismiss();
        Log.d("Plogging_debug", response);
        showWarningDialog(R.string.fail);
    }

    @Override
    public void unknownError(String response) {
        // Closes the dialog and logs the reply; no message is shown.
        mCustomDialog.dismiss();
        Log.d("Plogging_debug", response);
    }

    /**
     * Adapter over Global.myHotSpotArray; each row shows a type icon and the note as its title.
     */
    private class MyCustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //return list count
        public int getCount() {
            return Global.myHotSpotArray.size();
        }

        /**
         * Rows read the shared list by position, so no item object is returned here.
         */
        public String getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return i;
        }

        //return the listview's cell view
        public View getView(int position, View convertView, ViewGroup parent) {
            return setupCellItemforConnect(position, convertView,parent);
        }

        public void notifyUpdate() {
            notifyDataSetChanged();
        }

        //get the object from index position
        private HotSpotInfo getHotSpotInByAdapterIdx(int pos) {
            return Global.myHotSpotArray.get(pos);
        }

        //init the listview cell's resource and setting
        private View setupCellItemforConnect(int pos, View convertView, ViewGroup parent) {
            HotSpotInfo hotSpot = getHotSpotInByAdapterIdx(pos);
            // A new cell is inflated for every row; the passed-in view is not reused.
            convertView = mInflater.inflate(R.layout.item_hot_spot, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            if (hotSpot != null) {
                int type = hotSpot.getType();
                // Garbage spots get the speaker icon; every other type gets the recycle icon.
                int ident = (type == Global.TYPE_GARBAGE) ? R.drawable.speaker_n_btn : R.drawable.recycle_n_btn;
                holder.icon.setImageResource(ident);
                int color = getResources().getColor(R.color.text_color_2);
                // strip markup tags from the note
                String name = hotSpot.getNote().replaceAll("\\<.*?>", "");
                // The non-greedy pattern removes each tag separately, so "<b>Park</b> area"
                // becomes "Park area".
                holder.title.setText(name);
                holder.title.setTextColor(color);
            }

            convertView.setBackgroundColor(Color.TRANSPARENT);

            return convertView;
        }
    }

    // views of one list cell
    private class ViewHolder {
        private ImageView icon;
        private TextView title;
    }

}

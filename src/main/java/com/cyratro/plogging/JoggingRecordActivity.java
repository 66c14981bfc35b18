/*
 * Shows the summary of a finished plogging run from the launching intent's "bundle" extra:
 * distance, elapsed time, place, the four largest trash counts, and the route drawn on a map with
 * all gestures turned off. The share and finish buttons both lead to SelectGroupIconActivity,
 * unless finish is declined in its dialog. When that activity returns OK, onActivityResult
 * requests a map snapshot, and mSnapshotReadyCallback builds an image through ImageManager.
 * mShareOrFinish, set by the button that was pressed, chooses what happens next: sharing from
 * private storage through a FileProvider chooser, or saving to the public Pictures folder and
 * finishing with saveFile=true. Declining the finish dialog finishes at once with saveFile=false.
 */
package com.cyratro.plogging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.ImageManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class JoggingRecordActivity extends BaseMapViewActivity {
    private static final String FILE_MIME = "image/jpeg";
    private final String LOG_TAG = getClass().getSimpleName();
    private static final int PRESS_SHARE = 0;
    private static final int PRESS_FINISH = 1;
    /**
     * Holds -1 until a button is pressed; the snapshot callback's switch has no case for -1, so a
     * snapshot taken then writes nothing.
     */
    private int mShareOrFinish = -1;

    private CustomDialog mCustomDialog;
    private TextView mLocation;
    private TextView mHour;
    private TextView mMinute;
    private TextView mSecond;
    private TextView mDistanceKM;
    private TextView mShareButton;
    private TextView mFinishButton;
    private String mSelectGroupIconFileName;
    private TextView mPet;
    private TextView mCan;
    private TextView mStraw;
    private TextView mCiga;
    /**
     * Filled once by createTrashItemArrayAndSort and sorted by count, largest first; positions 0
     * to 3 feed the four summary slots.
     */
    private ArrayList<TrashItem> trashItemArrayList = new ArrayList<>();
    /**
     * Index-aligned with tag: entry i is the icon for tag[i], and getImageViewSrcIdByName depends
     * on this order. Both arrays hold 15 entries.
     */
    private int[] iconResId = {
            R.drawable.pet,
            R.drawable.can,
            R.drawable.straw,
            R.drawable.ciga,
            R.drawable.tableware_icon,
            R.drawable.drinkcup_icon,
            R.drawable.winebottle_icon,
            R.drawable.smokebox_icon,
            R.drawable.crab_icon,
            R.drawable.lighter_icon,
            R.drawable.zhejiang_icon,
            R.drawable.float_icon,
            R.drawable.betelnut_bag_icon,
            R.drawable.foodbag_icon,
            R.drawable.mask_icon,
    };
    /**
     * Each string is both the bundle key read for that item's count and the key
     * getImageViewSrcIdByName maps back to an icon.
     */
    private String[] tag = {
            "pet",
            "can",
            "straw",
            "ciga",
            "disposableTableware",
            "takeawayDrinkCup",
            "glassBottle",
            "cigaretteCase",
            "crabBaitBox",
            "lighter",
            "zhejiangBuoy",
            "Floating",
            "betelnut_bag",
            "food_bag",
            "mask"
    };
    private ImageView mPetIcon;
    private ImageView mCanIcon;
    private ImageView mStrawIcon;
    private ImageView mCigaIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCustomDialog = new CustomDialog();
    }

    @Override
    protected void assignViewId() {
        /*
         * set main content
         */
        setContentView(R.layout.activity_jogging_record);

        mLocation = (TextView) findViewById(R.id.location_text);

        mHour = (TextView) findViewById(R.id.hour);
        mMinute = (TextView) findViewById(R.id.minute);
        mSecond = (TextView) findViewById(R.id.second);

        mDistanceKM = (TextView) findViewById(R.id.odometer);

        mPet = (TextView) findViewById(R.id.pet_data);
        mCan = (TextView) findViewById(R.id.can_data);
        mStraw = (TextView) findViewById(R.id.straw_data);
        mCiga = (TextView) findViewById(R.id.ciga_data);

        mPetIcon = (ImageView) findViewById(R.id.pet_icon);
        mCanIcon = (ImageView) findViewById(R.id.can_icon);
        mStrawIcon = (ImageView) findViewById(R.id.straw_icon);
        mCigaIcon = (ImageView) findViewById(R.id.ciga_icon);

        mShareButton = (TextView) findViewById(R.id.share_button);
        mFinishButton = (TextView) findViewById(R.id.finish_button);

        // Maps
        setMapView((MapView) findViewById(R.id.jogging_map));
    }

    @Override
    protected void initialViewStatus() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        double distance_m;

        // Prepare data (sort data from big number to small number)
        createTrashItemArrayAndSort(bundle);
        // Update the view
        updateTop4TrashItem();

        // A missing bundle gives 0, and a missing key also yields 0.0 from getDouble.
        distance_m = (bundle != null ? bundle.getDouble("distance_m") : 0);
        double distance = distance_m / 1000;

        // Distances under 10 m show the fixed text "0.0 KM" instead of the R.string.km suffix. For
        // example, 5 m becomes 0.005 km and shows "0.0 KM", while 1234 m becomes 1.234 and shows
        // "1.2" followed by the km string.
        if (distance < 0.01) {
            mDistanceKM.setText("0.0 KM");
        } else {
            mDistanceKM.setText(String.format("%.1f", distance) + getResources().getString(R.string.km));
        }

        // Update address
        final String city = (bundle != null ? bundle.getString("city") : "");
        final String country = (bundle != null ? bundle.getString("country") : "");
        final String state = (bundle != null ? bundle.getString("state") : "");
        // Locale.TAIWAN's language is "zh", so any device whose default language is Chinese uses
        // the one-line form with the city in parentheses. Other languages put the city on a second
        // line.
        if (Locale.TAIWAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
            mLocation.setText(country + ", " + state + "(" + city + ")");
        } else {
            mLocation.setText(country + ", " + state + "\n" + city);
        }

        // Example: 3725 s gives hours 1, remainder 125, minutes 2 and seconds 5, shown as "01",
        // "02", "05".
        int timeCounts = (bundle != null ? bundle.getInt("time", 0) : 0);
        // Split total seconds into hours, minutes and seconds
        int hours = timeCounts / 3600;
        int remainder = timeCounts - hours * 3600;
        int minutes = remainder / 60;
        DecimalFormat formatter = new DecimalFormat("00");
        mHour.setText(formatter.format(hours));
        mMinute.setText(formatter.format(minutes));
        mSecond.setText(formatter.format(remainder - minutes * 60));

        // Finish asks first through a dialog, while share goes straight to icon selection. Both
        // set mShareOrFinish, which the snapshot callback reads later.
        mFinishButton.setOnClickListener(v -> {
            mShareOrFinish = PRESS_FINISH;
            showFinishDialog();
        });

        mShareButton.setOnClickListener(v -> {
            mShareOrFinish = PRESS_SHARE;
            saveScreenShotAndExit(true);
        });
    }

    /**
     * With a null bundle every count is 0. The loop bound comes from iconResId, but it also
     * indexes tag, so the two arrays must stay the same length.
     */
    private void createTrashItemArrayAndSort(Bundle bundle) {
        for(int i=0; i<iconResId.length; i++) {
            int tempData = (bundle != null ? bundle.getInt(tag[i], 0) : 0);
            trashItemArrayList.add(new TrashItem(tag[i], tempData));
        }
        // Collections.sort is stable, so items with equal counts keep their tag order. With all
        // counts at 0, the top four stay pet, can, straw and ciga.
        Collections.sort(trashItemArrayList, new TrashItemSort());
    }

    /**
     * Subtracting counts orders them largest first; this relies on counts staying small enough
     * that the difference cannot overflow.
     */
    class TrashItemSort implements Comparator<TrashItem> {
        @Override
        public int compare(TrashItem o1, TrashItem o2) {
            // descending
            return o2.getCount() - o1.getCount();
        }
    }

    /**
     * Despite the field names, slot 0 shows the highest-ranked item and slot 3 the fourth. Each
     * slot gets both the count and the matching icon, so the fixed layout can show any item type.
     */
    private void updateTop4TrashItem() {
        updateText(0, mPet);
        updateText(1, mCan);
        updateText(2, mStraw);
        updateText(3, mCiga);

        updateIcon(0, mPetIcon);
        updateIcon(1, mCanIcon);
        updateIcon(2, mStrawIcon);
        updateIcon(3, mCigaIcon);
    }

    /**
     * The index guard leaves the layout's default text in place if the list has fewer items than
     * the slot index.
     */
    private void updateText(int i, TextView textView) {
        if(i >= 0 && i < trashItemArrayList.size()) {
            String value = String.valueOf(trashItemArrayList.get(i).getCount());
            textView.setText(value);
        }
    }

    /**
     * The icon is looked up from the item's tag rather than its position, because sorting has
     * moved items away from their iconResId index.
     */
    private void updateIcon(int i, ImageView imageView) {
        if(i >= 0 && i < trashItemArrayList.size()) {
            String tag = trashItemArrayList.get(i).getTag();
            int src = getImageViewSrcIdByName(tag);
            if(src > -1) {
                imageView.setImageResource(src);
            }
        }
    }

    /**
     * Both buttons go through saveScreenShotAndExit, which dismisses this dialog before anything
     * else. OK leads to icon selection, and No finishes without saving.
     */
    private void showFinishDialog() {
        mCustomDialog.createOneMessageTwoButtonDialog(this,
                R.string.would_you_like_to_save_screenshot_before_back_to_main_page,
                R.string.ok,
                R.string.no,
                v -> saveScreenShotAndExit(true),
                v -> saveScreenShotAndExit(false));
        mCustomDialog.show();
    }

    private void doNoShareProcess() {
        try {
            if (!Global.checkStringIsValid(mSelectGroupIconFileName)) {
                mSelectGroupIconFileName = "assets:///stamp_0.png";
            }
            Log.d(LOG_TAG, "mSelectGroupIconFileName=" + mSelectGroupIconFileName);

            getGoogleMap().snapshot(mSnapshotReadyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a tag back into its iconResId index and then into the drawable id. A name not in the
     * switch stays -1, and updateIcon skips it.
     */
    private int getImageViewSrcIdByName(String name) {
        int srcId = -1;

        switch(name) {
            case "pet":
                srcId = 0;
                break;
            case "can":
                srcId = 1;
                break;
            case "straw":
                srcId = 2;
                break;
            case "ciga":
                srcId = 3;
                break;
            case "disposableTableware":
                srcId = 4;
                break;
            case "takeawayDrinkCup":
                srcId = 5;
                break;
            case "glassBottle":
                srcId = 6;
                break;
            case "cigaretteCase":
                srcId = 7;
                break;
            case "crabBaitBox":
                srcId = 8;
                break;
            case "lighter":
                srcId = 9;
                break;
            case "zhejiangBuoy":
                srcId = 10;
                break;
            case "Floating":
                srcId = 11;
                break;
            case "betelnut_bag":
                srcId = 12;
                break;
            case "food_bag":
                srcId = 13;
                break;
            case "mask":
                srcId = 14;
                break;
        }

        if(srcId > -1) {
            srcId =  iconResId[srcId];
        }
        return srcId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked group icon starts the save or share: a waiting dialog is shown, the icon file
        // name is stored for createIGLayout, and a snapshot is requested. The callback later
        // dismisses the dialog. If the picker is cancelled, nothing happens and this screen stays
        // open.
        if (Constants.REQUEST_GROUP_ICON == requestCode &&
                RESULT_OK == resultCode) {
            mCustomDialog.createWaitingMessageDialog(this, R.string.saving);
            mCustomDialog.show();

            mSelectGroupIconFileName = data.getStringExtra("group_icon_file");
            Log.d(LOG_TAG, "mSelectGroupIconFileName=" + mSelectGroupIconFileName);

            getGoogleMap().snapshot(mSnapshotReadyCallback);
        }

        // The share outcome is only logged, and the activity stays open after sharing.
        if (Constants.REQUEST_SHARE == requestCode) {
            if (RESULT_OK == resultCode) {
                Log.d(LOG_TAG, "Shared success!!!");
            } else if(RESULT_CANCELED == resultCode) {
                Log.d(LOG_TAG, "Shared cancel!!!");
            }
        }
    }

    /**
     * With true, the result comes back through onActivityResult with REQUEST_GROUP_ICON. With
     * false, ok is false, so setOKAndFinish reports saveFile=false.
     */
    private void saveScreenShotAndExit(boolean ok) {
        mCustomDialog.dismiss();
        if(ok) {
            nextActivityWithRequest(this, SelectGroupIconActivity.class, Constants.REQUEST_GROUP_ICON);
        } else {
            setOKAndFinish(ok);
        }
    }

    /**
     * The caller receives RESULT_OK in every case, and the "saveFile" extra tells it whether an
     * image was written to public storage.
     */
    private void setOKAndFinish(boolean saveFile) {
        // Return the result to the caller and close
        Intent intent = new Intent();
        intent.putExtra("saveFile", saveFile);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Receives the map bitmap requested in onActivityResult. It combines the bitmap with the
     * bundle data and the selected icon, then branches on the button that started the flow.
     */
    private GoogleMap.SnapshotReadyCallback mSnapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            View jpgView = createIGLayout(bitmap, mSelectGroupIconFileName);
            File file;

            switch(mShareOrFinish) {
                case PRESS_SHARE:
                    // The share image always goes to the same fixed path, so each share overwrites
                    // the previous one.
                    file = outputView2InternalFile(jpgView);
                    mCustomDialog.dismiss();
                    showShareAction(file);
                    break;
                case PRESS_FINISH:
                    outputView2ExternalFile(jpgView);
                    mCustomDialog.dismiss();
                    // Return the result to the caller and close
                    setOKAndFinish(true);
                    break;
            }
        }
    };

    /*
     * Create IG picture layout and set content with bundle data.
     */
    private View createIGLayout(Bitmap map, String groupIconFile) {
        // Reads the same intent bundle as initialViewStatus, so the image shows the same figures
        // as the screen.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ImageManager imageManager = new ImageManager();
        return imageManager.createIGLayout(this, bundle, groupIconFile, map);
    }

    /*
     * For pass to other application's, need to put in internal storage.
     */
    private File outputView2InternalFile(View view) {
        // mkdir's result is ignored; an existing directory is reused. The FileProvider authority
        // in showShareAction must map a path that covers this folder, or getUriForFile throws.
        File dir = new File(this.getFilesDir(), "secrets");
        dir.mkdir();
        File file = new File(dir, "your_jogging_record.jpg");

        ImageManager imageManager = new ImageManager();
        imageManager.outputView2File(file.toString(), view);

        return file;
    }

    /*
     * Share the record image through a chooser.
     */
    private void showShareAction(File file) {
        // A content Uri is used because other apps cannot open a path inside this app's private
        // files directory.
        Uri imageUri = FileProvider.getUriForFile(this,
                "com.cyratro.plogging.SecretFileProvider",
                file);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(FILE_MIME);
        // The chooser's result comes back to onActivityResult under REQUEST_SHARE.
        startActivityForResult(Intent.createChooser(shareIntent, getResources().getText(R.string.share_your_jogging_record)), Constants.REQUEST_SHARE);
    }

    /*
     * Output JPG view to external storage.
     */
    private void outputView2ExternalFile(View view) {
        // The timestamp has one-second resolution, so two saves within the same second get the
        // same name.
        String name = "/Plogging_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Calendar.getInstance().getTime())
                + ".jpg";
        String file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                + name;

        ImageManager imageManager = new ImageManager();
        imageManager.outputView2File(file, view);
        // Tells the gallery about the new file so the image shows up there without a rescan.
        imageManager.refreshGalleryWithFile(this, file, FILE_MIME);
    }

    /*
     * From here, below is Implement for MAP handle.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The map only displays the finished route, so the location dot, gestures and toolbar are
        // all turned off.
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        drawOurRunningRoute();
    }

    private void drawOurRunningRoute() {
        // Get data
        Bundle bundle = getIntent().getBundleExtra("bundle");
        List<LatLng> latlngList = getLatLngDataFromBundle(bundle);
        // With no points there is nothing to draw. This also avoids LatLngBounds.Builder.build,
        // which throws when no point has been included.
        if(latlngList.size() < 1) return;

        /*
         * Add Marker
         */
        // start of route
        drawEndPointOfRoute(latlngList.get(0),
                R.drawable.running_man_empty);

        /*
         * Polyline on the map
         */
        drawRoutePolyLine(latlngList);

        /*
         * Add Marker
         */
        // end of route
        drawEndPointOfRoute(latlngList.get(latlngList.size() - 1),
                R.drawable.running_man_full);

        moveAndAdjustCamera(latlngList);
    }

    private List<LatLng> getLatLngDataFromBundle(Bundle bundle) {
        List<LatLng> latlngList = new ArrayList<>();

        if(bundle == null) return latlngList;

        double latitudeData[] = bundle.getDoubleArray("lat");
        double longitudeData[] = bundle.getDoubleArray("lng");

        // Without latitudes the route is empty. Longitudes are read by the same index, so they are
        // expected to match the latitudes one for one.
        if(latitudeData == null) return latlngList;

        for (int i = 0; i < latitudeData.length; i++) {
            latlngList.add(new LatLng(latitudeData[i], longitudeData[i]));
        }

        return latlngList;
    }

    private void drawEndPointOfRoute(LatLng end, int markerId) {
        MarkerOptions markerOptions = new MarkerOptions();
        ImageManager imageManager = new ImageManager();
        // Both route end markers are scaled to 30 by 30 dp before being used as marker icons.
        Bitmap original = imageManager.resizeImageResourceWithDp(this,
                getWindowManager(),
                markerId,
                30,
                30);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(original));
        markerOptions.position(end);

        getGoogleMap().addMarker(markerOptions);
    }

    private void drawRoutePolyLine(List<LatLng> latlngs) {
        PolylineOptions lineOptions = new PolylineOptions();
        ImageManager imageManager = new ImageManager();
        // calculateWidthInPixel converts the value 5 into the line width in pixels.
        int thickness = imageManager.calculateWidthInPixel(getWindowManager(), 5);

        // Adds each consecutive pair, so inner points appear twice in the point list; A, B, C
        // becomes A, B, B, C. The drawn path is the same as passing each point once.
        for(int i=1; i<latlngs.size(); i++) {
            lineOptions.add(latlngs.get(i-1), latlngs.get(i));
        }
        lineOptions.width(thickness);
        lineOptions.color(Color.BLUE);
        getGoogleMap().addPolyline(lineOptions);
    }

    private void moveAndAdjustCamera(List<LatLng> latlngs) {
        final LatLngBounds bounds;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < latlngs.size(); i++) {
            builder.include(latlngs.get(i));
        }

        bounds = builder.build();

        ImageManager imageManager = new ImageManager();
        final int padding = imageManager.calculateWidthInPixel(getWindowManager(), 60);

        // The zoom is capped because a route with one point, or very close points, gives tiny
        // bounds that would otherwise zoom in as far as the map allows.
        getGoogleMap().setMaxZoomPreference(18.0f);
        // The camera move waits for the map to finish loading, because newLatLngBounds with
        // padding needs the map view to have its size, and moving earlier can throw.
        getGoogleMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        });
    }
}

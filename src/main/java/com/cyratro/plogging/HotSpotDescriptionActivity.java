/*
 * Shows or edits a single map hot spot: a fixed, non-interactive map centered on its position with
 * a marker for its type, a description field, and a grid of photo slots. The Intent's "bundle"
 * extra sets the mode and the starting data. In edit mode the text and photos can change, and
 * upload returns the note as the activity result and the photos through Global.attachedPhotos. In
 * view mode the text is locked, and the owner may delete the spot through a server request whose
 * callbacks close the screen or show a warning. Photos come from gallery or camera results,
 * background thumbnail downloads, or local files. One CustomDialog field is rebuilt for every
 * confirmation, warning or waiting message, and the worker threads and server callbacks dismiss it
 * when they finish.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jsibbold.zoomage.ZoomageView;
import com.libizo.CustomEditText;
import com.cyratro.plogging.commands.DeleteMyHotspotRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.FileUtils;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.HlLayoutResizer;
import com.cyratro.plogging.utils.ImageManager;
import com.cyratro.plogging.utils.StringLengthFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Implements the grid adapter callback, whose showBigImage opens a tapped photo, and the server
 * response handler for the delete request.
 */
public class HotSpotDescriptionActivity extends BaseMapViewActivity implements
        CustomGridViewAdapter.ApiCallback, ServerResponseHandler {
    private final static String LOG_TAG = HotSpotDescriptionActivity.class.getSimpleName();
    public static final int TIME_OUT_MILLI_SECOND = 5000;
    /**
     * Holds the latest instance until it is destroyed. The Global helpers here go through it; the
     * UI-thread posts go to their own instance.
     */
    public static AppCompatActivity act;

    private ConstraintLayout layoutBody;
    private TextView topTitle;
    private TextView backButton;
    private TextView uploadButton;
    private TextView deleteButton;
    private CustomEditText editTextMessage;
    private GridView gridViewAttachedPhotos;
    private ConstraintLayout viewOfBigImage;
    private ZoomageView bigImage;
    private Button buttonClose;

    /**
     * Photo slots shown by the grid; slot Global.ATTACH_PHOTO_IDX is the one that picked images
     * replace and that the full-size viewer caches into. Without a bundle, or when the list is
     * empty on resume, it holds two empty placeholders.
     */
    private ArrayList<AttachedPhoto> attachedPhotos = new ArrayList<>();
    private Context mContext;
    private CustomGridViewAdapter mAdapter;
    /**
     * True means edit mode: the text is editable, the upload button can be shown and the delete
     * button is hidden. False means read-only viewing. Only the Intent bundle sets it.
     */
    private Boolean displayMode = false;
    private CustomDialog mCustomDialog;
    /**
     * Set in edit mode when the screen starts with a non-empty note or restored photos, so
     * pressing back asks before discarding even before the user changes anything.
     */
    private boolean isDataReady = false;
    /**
     * Raised when any thumbnail must be downloaded, so onResume shows a waiting dialog; cleared on
     * the UI thread when a download ends, successfully or not.
     */
    private boolean isNeedWaiting = false;
    /**
     * JPEG quality, 0 to 100, used when a picked image is compressed in storageImageFilePath.
     */
    public static int JPG_QUALITY = 90;
    private boolean isMyHotSpot = false;
    /**
     * Server id of the hot spot from the bundle; 0 when absent, and the delete dialog only sends a
     * request for values above 0.
     */
    private int hotSpotId = 0;

    /**
     * Compared with Global.TYPE_GARBAGE to choose the title, the marker icon and the delete text;
     * any other value is treated as a recycle station.
     */
    private int type;

    /**
     * Position from the bundle; onMapReady uses it only when both values are non-zero, and
     * otherwise falls back to the last known device location.
     */
    private double lat, lng;
    private ServerRequest mDeleteMyHotSpotRequest;

    /**
     * Added to the text field only in edit mode, so each finished edit re-checks whether upload
     * may be enabled.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBtnDoneStatus();
        }
    };

    /**
     * Passes every focus change of the description field to Global, which adjusts the multi-line
     * field for focused and unfocused states.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Global.setFocusUnFocusForMultiLines(act, v, hasFocus);
        }
    };

    /**
     * act is assigned before the bundle is read, because the Global helpers called later reach the
     * activity through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        act = this;
        mCustomDialog = new CustomDialog();
        getIntentFromPrevious();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points here, so destroying an older
        // instance does not wipe a newer one's.
        if (act == this) act = null;
        super.onDestroy();
    }

    @Override
    public void assignViewId() {
        setContentView(R.layout.activity_hot_spot_description);
        layoutBody = findViewById(R.id.layoutRoot);
        topTitle = findViewById(R.id.top_title);
        backButton = findViewById(R.id.back_button);
        editTextMessage = findViewById(R.id.EditTextMessage);
        gridViewAttachedPhotos = findViewById(R.id.gridView_attached_photos);
        uploadButton = findViewById(R.id.upload_button);
        deleteButton = findViewById(R.id.delete_button);
        viewOfBigImage = findViewById(R.id.viewOfBigImage);
        bigImage = findViewById(R.id.big_image);
        buttonClose = findViewById(R.id.button_close);

        // Hands the map view to the base class, which sets it up and later calls onMapReady.
        setMapView((MapView)findViewById(R.id.jogging_map));
    }

    /**
     * Wires the buttons and configures the description field; much of its behavior depends on
     * displayMode read from the Intent.
     */
    @Override
    public void initialViewStatus() {
        layoutBody.setBackground(Global.createFormGradientBG());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks before leaving if edit mode started with data or the user entered text or a
                // photo path. In view mode isDataNotEmpty is always false, so back simply
                // finishes.
                if(displayMode && isDataReady){
                    showDropDataDialog();
                }else if(isDataNotEmpty()){
                    showDropDataDialog();
                }else{
                    finish();
                }
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOfBigImage.setVisibility(View.GONE);
            }
        });

        // Tapping the dark backdrop around the enlarged photo closes it, as the close button does.
        viewOfBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOfBigImage.setVisibility(View.GONE);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHotSpotDataToPreviousPage(true);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteHotSpotDialog();
            }
        });

        editTextMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editTextMessage.isClearIconVisible = false;
        // IME Done hides the keyboard, recomputes the upload state, and triggers upload only if
        // text and at least one loaded photo are present.
        editTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Global.hideKeyboard(act);
                    boolean isSendBtnEnabled = updateBtnDoneStatus();
                    if(isSendBtnEnabled) {
                        uploadButton.callOnClick();
                    }
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });

        editTextMessage.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocusForMultiLines(act, editTextMessage, false);

        // Caps the description at Global.MAX_DESC_LEN through the app's own length filter,
        // replacing any filters the layout set.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new StringLengthFilter(Global.MAX_DESC_LEN);
        editTextMessage.setFilters(FilterArray);

        // Edit mode uses the regular rounded border and view mode the thin one.
        int drawable = (displayMode)?R.drawable.bg_roundcorner:R.drawable.bg_roundcorner_thin;
        editTextMessage.setBackgroundResource(drawable);
        editTextMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * The resizer is reset and scaled from a 1080x1920 reference layout on every resume, before
     * the mode-specific size changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HlLayoutResizer.fn_initLayoutSelection(act);
        HlLayoutResizer.fn_initWithRefSize(1080f, 1920f, this, 0);
        createEmptyAttachPhotos();//不管有沒有照片，GridView有兩格
        if(!displayMode){
            //在描述文字狀況,點不到 editTextMessage
            editTextMessage.setFocusable(false);
            editTextMessage.setLongClickable(false);
            editTextMessage.setCompoundDrawables(editTextMessage.getCompoundDrawables()[0],
                    editTextMessage.getCompoundDrawables()[1], null,
                    editTextMessage.getCompoundDrawables()[3]);

            String title = type == Global.TYPE_GARBAGE ? getString(R.string.hot_spot_of_garbage) : getString(R.string.recycle_station);
            topTitle.setText(title);
        }else{
            //在調整map大小狀況
            HlLayoutResizer.fn_resizeObjectSize(new float[]{1080f, 0.1f}, R.id.jogging_map);
            // Edit mode re-enables focus and long-press and starts watching text changes to update
            // the upload button.
            editTextMessage.setLongClickable(true);
            editTextMessage.setFocusable(true);
            editTextMessage.addTextChangedListener(mTextWatcher);
        }
        setBtnDeleteHotSpotStatus();
        // A new adapter is built on each resume from the current list, so slots that changed while
        // paused are displayed.
        mAdapter = new CustomGridViewAdapter(
                act, attachedPhotos, displayMode);
        gridViewAttachedPhotos.setAdapter(mAdapter);
        updateBtnDoneStatus();
        // A thumbnail download is still running, so a loading dialog stays up until
        // updateThumbImageToUI or the download failure path dismisses it.
        if(isNeedWaiting){
            mCustomDialog.createWaitingMessageDialog(this, R.string.loading);
            mCustomDialog.show();
        }
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);
    }

    /**
     * Only successful results are handled; a cancelled picker or camera leaves the slots
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Global.REQUEST_GALLERY) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == Global.REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * On a touch-down outside the focused EditText's on-screen bounds, focus is cleared and the
     * soft keyboard hidden. The event is still passed on, so the touched view also receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing when slots already exist, so a list filled from the bundle or from Global is
     * never padded.
     */
    private void createEmptyAttachPhotos() {
        if (attachedPhotos.size() > 0) {
            return;
        }

        AttachedPhoto tmp = new AttachedPhoto(null, "", null, "");
        attachedPhotos.add(tmp);

        tmp = new AttachedPhoto(null, "", null, "");
        attachedPhotos.add(tmp);
    }

    /**
     * Null data is ignored. Any failure in loading, resolving the path or rotating shows the
     * generic failure dialog.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                Uri selectedPicture = data.getData();
                Log.d(LOG_TAG, "selectedPicture=" + selectedPicture.toString());

                Bitmap bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), selectedPicture);
                // original measurements
                int origWidth = bm.getWidth();
                int origHeight = bm.getHeight();

                // The real file path is needed both to read the orientation and as the slot's file
                // path, which later serves as the key for the full-size viewer.
                String picRealPathName = FileUtils.getFilePathByUri(act, selectedPicture);
                bm = Global.modifyOrientation(bm, picRealPathName);
                storageImageFilePath(bm, picRealPathName);
            } catch (Exception e) {
                e.printStackTrace();
                showWarningDialog(R.string.fail);
            }
        }
    }

    /**
     * The camera writes to DCIM/temp.jpg; the file is found, renamed to a timestamped name so the
     * next capture cannot overwrite it, then decoded and stored.
     */
    private void onCaptureImageResult(Intent data) {
        if(Global.D) Log.d(LOG_TAG, "onCaptureImageResult=>");
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = dir;
            // listFiles returns null on an I/O error, which throws here and ends in the failure
            // dialog. If temp.jpg is missing, file stays as the directory itself.
            for (File temp : dir.listFiles()) {
                if (temp.getName().equals("temp.jpg")) {
                    file = temp;
                    break;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            if(Global.D) Log.d(LOG_TAG, "onCaptureImageResult=>path="+path);

            // Named by the current time in milliseconds, for example "<millis>.jpg", in the same
            // DCIM folder.
            File dest = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
            if(Global.D) Log.d(LOG_TAG, "onCaptureImageResult=>file.getAbsolutePath="+dest.getAbsolutePath());
            // only rename the captured temp file, never the DCIM directory itself
            if (file.exists() && file.isFile()) {
                file.renameTo(dest);
            }

            // The orientation is read from the renamed path, so the rename has to happen first.
            thumbnail = Global.modifyOrientation(thumbnail, dest.getAbsolutePath());
            storageImageFilePath(thumbnail, dest.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            showWarningDialog(R.string.fail);
        }
    }

    /**
     * Stores a picked image in the active slot: the full bitmap, its path and a mutable copy as
     * the thumbnail; the copy is also compressed to JPEG in memory.
     */
    private void storageImageFilePath(Bitmap bm, String imgPath) {
        if(Global.D) Log.d(LOG_TAG, "storageImageFilePath=>imgPath="+imgPath);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap thumbBmp = bm.copy(bm.getConfig(), true);
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, JPG_QUALITY, bos);

        AttachedPhoto tmp = new AttachedPhoto(bm, imgPath, thumbBmp, "");
        // set needs Global.ATTACH_PHOTO_IDX to be a valid index in the list, otherwise it throws
        // IndexOutOfBoundsException.
        attachedPhotos.set(Global.ATTACH_PHOTO_IDX, tmp);
        // The upload state is re-checked before the grid refresh, because the slot now has both a
        // path and a bitmap.
        updateBtnDoneStatus();
        mAdapter.notifyDataChanged();
    }

    /**
     * True as soon as one slot has a valid file path and a loaded full bitmap; slots holding only
     * a thumbnail or a URL do not count.
     */
    private boolean checkAttachedPhotoValid() {
        boolean ret = false;
        for (int i = 0; i < attachedPhotos.size(); i++) {
            AttachedPhoto photo = attachedPhotos.get(i);
            if (Global.checkStringIsValid(photo.getBmFilePath()) && photo.getBmImg() != null) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Delete is offered only in read-only mode and only for the user's own hot spot.
     */
    private void setBtnDeleteHotSpotStatus(){
        if(displayMode){
            deleteButton.setVisibility(View.GONE);
            return;
        }
        deleteButton.setVisibility(isMyHotSpot?View.VISIBLE:View.GONE);
    }

    /**
     * Returns whether upload may proceed. Read-only mode always hides and disables it. In edit
     * mode both a valid note and a valid photo are needed, so "abc" with no loaded photo gives
     * false, and "abc" with a picked image gives true.
     */
    private boolean updateBtnDoneStatus() {
        if (!displayMode) {
            uploadButton.setVisibility(View.GONE);
            Global.setBtnSendStatus(act, false, uploadButton);
            return false;
        }

        String msgText = editTextMessage.getText().toString();
        boolean isMsgTextOK = Global.checkStringIsValid(msgText);
        boolean isAttachedPhotoOK = checkAttachedPhotoValid();
        boolean isBtnEnable = isMsgTextOK && isAttachedPhotoOK;
        Global.setBtnSendStatus(act, isBtnEnable, uploadButton);

        return isBtnEnable;
    }

    /**
     * Reads mode, type, position, ownership, id, note and photo URLs from the "bundle" extra. With
     * no bundle it only creates the two empty slots.
     */
    private void getIntentFromPrevious(){
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle!=null){
            displayMode = bundle.getBoolean("modeTag");
            if(Global.D) Log.d(LOG_TAG, "displayMode＝"+displayMode);
            type = bundle.getInt("type", 0);
            lat = bundle.getDouble("lat");
            lng = bundle.getDouble("lng");
            isMyHotSpot = bundle.getBoolean("MyHotSpot", false);
            hotSpotId = bundle.getInt("HotSpotId");

            // A note that is the literal text "null", in any letter case, is treated as empty.
            String note = bundle.getString("note", "");
            if(note.equalsIgnoreCase("null")){
                note = "";
            }
            editTextMessage.setText(note);
            // img_url and thumb_url are JSON arrays read as parallel lists; entry i of each
            // belongs to the same photo, and at most Global.MAX_ATTACHED_COUNT photos are taken.
            String imgUrlJsonArray = bundle.getString("img_url", "");
            boolean isSetPhotoByURL = false;
            if(Global.checkStringIsValid(imgUrlJsonArray)){
                isSetPhotoByURL = true;
                JSONArray url_array = Global.parseString2JSONArray(imgUrlJsonArray);
                ArrayList<String> imgUrls = new ArrayList<String>(Global.invertJSONArray2List(url_array));
                imgUrlJsonArray = bundle.getString("thumb_url", "");
                JSONArray thumb_url_array = Global.parseString2JSONArray(imgUrlJsonArray);
                ArrayList<String> thumbImgUrls = new ArrayList<String>(Global.invertJSONArray2List(thumb_url_array));
                for(int i=0;i<Global.MAX_ATTACHED_COUNT;i++){
                    if(imgUrls.size()<=i){
                        break;
                    }
                    AttachedPhoto tmp;
                    String thumbURL = thumbImgUrls.get(i);
                    // a thumbnail URL containing "http" has to be downloaded
                    if(thumbURL.contains("http")){
                        // The download runs on its own thread, and the slot is added now without a
                        // thumbnail; the thread fills it in later by index.
                        getImgBitmapFromInternet(thumbURL, i);
                        tmp = new AttachedPhoto(null, imgUrls.get(i), null, thumbURL);
                        isNeedWaiting = true;
                    }else{
                        // Any other thumbnail value is treated as a local location and decoded at
                        // once.
                        Bitmap thumb_bmp = Global.getBitmapFromLocalSite(thumbURL);
                        tmp = new AttachedPhoto(null, imgUrls.get(i), thumb_bmp, thumbURL);
                    }
                    attachedPhotos.add(tmp);
                }
            }
            // Without URLs the slots come from Global.attachedPhotos. The list object is shared
            // rather than copied, so clearing the global list also clears these slots.
            if(!isSetPhotoByURL){
                attachedPhotos = Global.attachedPhotos;
                if(attachedPhotos.size()<1) isSetPhotoByURL = true;
            }
            // Example: edit mode, empty note, no URLs and one photo restored from Global leaves
            // isSetPhotoByURL false, so isDataReady becomes true. An empty global list counts as
            // no data.
            if(displayMode && (Global.checkStringIsValid(note) || !isSetPhotoByURL)){
                isDataReady = true;
            }
        }else{
            AttachedPhoto tmp = new AttachedPhoto(null, "", null, "");
            attachedPhotos.add(tmp);
            tmp = new AttachedPhoto(null, "", null, "");
            attachedPhotos.add(tmp);
        }
    }

    /**
     * Runs on the download thread. The thumbnail is set there, and only the refresh is posted to
     * the UI thread. A null bitmap leaves the slot without a thumbnail, but still ends the wait.
     */
    private void updateThumbImageToUI(Bitmap bm, int idx){
        // The index is the one captured when the download started, so it must still address the
        // same slot in the list.
        AttachedPhoto photo = attachedPhotos.get(idx);
        if (bm != null) {
            photo.setBmThumbnail(bm);
        }
        // The grid refresh, dialog dismissal and flag reset must run on the UI thread because they
        // touch views and state read by onResume.
        runOnUiThread(new Runnable(){
            public void run() {
                mAdapter.notifyDataChanged();
                mCustomDialog.dismiss();
                isNeedWaiting = false;
            }
        });
    }

    /**
     * Parameters are copied to finals so the anonymous thread can capture them. The bypass loader
     * is tried first and the OkHttp3 loader only if it throws.
     */
    private void getImgBitmapFromInternet(String thumbImgUrl, int idx) {
        final String thumbURL = thumbImgUrl;
        final int index = idx;
        new Thread() {
            public void run() {
                try {
                    Bitmap bm = Global.getBitmapByRemoteUrlBypass(thumbURL, true, true);
                    updateThumbImageToUI(bm, index);
                } catch (Exception e1) {
                    /*for OKhttp3*/
                    try {
                        Bitmap bm = Global.getBitmapByRemoteUrlUsedOKhttp3Bypass(thumbURL, true, true);
                        updateThumbImageToUI(bm, index);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If both loaders throw, only the waiting state is ended; the slot keeps
                        // its URL and no thumbnail.
                        runOnUiThread(new Runnable(){
                            public void run() {
                                mCustomDialog.dismiss();
                                isNeedWaiting = false;
                            }
                        });
                    }
                }
            }
        }.start();
    }

    public ByteArrayOutputStream parse(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
            out.write(b);
        return out;
    }

    public ByteArrayInputStream copyInputStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = parse(in);
        return new ByteArrayInputStream(out.toByteArray()); //可以从新获取inputStream了
    }

    /**
     * With true, the note goes back as an extra and a shallow clone of the slot list is published
     * to Global.attachedPhotos before RESULT_OK. With false, the global photos are cleared and the
     * activity ends with no result set.
     */
    private void sendHotSpotDataToPreviousPage(boolean isWantToReturnBack) {
        mCustomDialog.dismiss();
        if (isWantToReturnBack) {
            Intent intent = new Intent();
            String edMessage = editTextMessage.getText().toString();
            intent.putExtra("note", edMessage);
            // ArrayList.clone copies the list but shares the AttachedPhoto objects, so later
            // changes to the list here do not reach Global.
            Global.attachedPhotos = (ArrayList<AttachedPhoto>) attachedPhotos.clone();
            setResult(RESULT_OK, intent);
        } else {
            Global.attachedPhotos.clear();
        }
        finish();
    }

    /**
     * Only edit mode can hold unsaved input: a valid note, or any slot with a valid file path,
     * counts as data.
     */
    private boolean isDataNotEmpty(){
        if(displayMode){
            String edMessage = editTextMessage.getText().toString();
            if(Global.checkStringIsValid(edMessage)) return true;
            for (int i = 0; i < attachedPhotos.size(); i++) {
                AttachedPhoto photo = attachedPhotos.get(i);
                if (Global.checkStringIsValid(photo.getBmFilePath()) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called with true for the dialog's cancel, which only closes the dialog and stays on the
     * page.
     */
    private void dropHotSpotDataBackToPreviousPage(boolean isWantToRestoreData) {
        mCustomDialog.dismiss();
        // Discarding returns RESULT_OK with an empty note and cleared global photos, so the caller
        // sees the description reset.
        if(!isWantToRestoreData){
            Intent intent = new Intent();
            intent.putExtra("note", "");
            Global.attachedPhotos.clear();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Left empty so the system back key does nothing; leaving goes through the on-screen back
     * button and its discard check.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The response arrives through responseSuccess, responseFailed or unknownError on this
     * activity.
     */
    private void sendDeleteMyHotSpotRequest(){
        mDeleteMyHotSpotRequest = new DeleteMyHotspotRequest(
                this,
                getLoginToken(this),
                hotSpotId
        );
        mDeleteMyHotSpotRequest.sendRequest();
    }

    /**
     * Scales to fit inside the target box while keeping the aspect ratio.
     */
    private Bitmap createScaledBitmap(Bitmap bm, float targetImgWidth, float targetImgHeight) {
        // Get current dimensions
        float width = bm.getWidth();
        float height = bm.getHeight();

        // Determine how much to scale: the dimension requiring less scaling is closer to the its side.
        // This way the image always stays inside your bounding box AND either x/y axis touches it.
        float xScale = targetImgWidth / width;
        float yScale = targetImgHeight / height;
        // Example: a 4000x3000 image in a 1080x1920 box gives xScale 0.27 and yScale 0.64; the
        // smaller, 0.27, is used, giving 1080x810.
        float imgScale = (xScale <= yScale) ? xScale : yScale;
        if(Global.D) Log.d(LOG_TAG, "getBitmapScale=>imgScale＝"+imgScale);

        return Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*imgScale), (int)(bm.getHeight()*imgScale), true);
    }

    /**
     * Run from the download thread: the full bitmap is cached in the active slot, so the next
     * request for this photo skips the network.
     */
    private void updateImageToUI(final Bitmap showBm){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AttachedPhoto photo = attachedPhotos.get(Global.ATTACH_PHOTO_IDX);
                photo.setBmImg(showBm);
                bigImage.setImageBitmap(showBm);
                viewOfBigImage.setVisibility(View.VISIBLE);
                mCustomDialog.dismiss();
            }
        });
    }

    /**
     * Opens a tapped photo full-screen. An invalid URL shows a failure dialog; a bitmap already
     * cached in the active slot is shown at once; otherwise it is loaded remotely or from a file.
     */
    @Override
    public void showBigImage(final String photoUrl) {
        if(Global.D) Log.d(LOG_TAG, "showBigImage=>imgUrl＝"+photoUrl);
        if (!Global.checkStringIsValid(photoUrl)) {
            showEmptyDialog();
            return;
        }
        // A negative active index skips the cache and always loads.
        if (Global.ATTACH_PHOTO_IDX >= 0) {
            AttachedPhoto photo = attachedPhotos.get(Global.ATTACH_PHOTO_IDX);
            if (photo.getBmImg() != null) {
                bigImage.setImageBitmap(photo.getBmImg());
                viewOfBigImage.setVisibility(View.VISIBLE);
                return;
            }
        }

        // The screen size is read before branching and is used only to scale local files; remote
        // images are shown at the size the loader returns.
        mCustomDialog.createWaitingMessageDialog(this, R.string.loading);
        mCustomDialog.show();
        Log.d(LOG_TAG, "attachedPhotos.size=" + attachedPhotos.size());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final float screenWidth = dm.widthPixels;
        final float screenHeight = dm.heightPixels;
        // Remote loading runs on a thread with the same two-loader fallback as thumbnails. On
        // double failure only the waiting dialog is dismissed.
        if(photoUrl.contains("http")){
            new Thread() {
                public void run() {
                    try {
                        Bitmap bm = Global.getBitmapByRemoteUrl(photoUrl, false);
                        updateImageToUI(bm);
                    } catch (Exception e){
                        try {
                            Bitmap bm = Global.getBitmapByRemoteUrlUsedOKhttp3(photoUrl, false);
                            updateImageToUI(bm);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            runOnUiThread(new Runnable(){
                                public void run() {
                                    mCustomDialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }.start();
        }else{
            // The local file is decoded on the UI thread, scaled to fit the screen, then rotated
            // by its stored orientation. Errors are only logged, and the dialog is dismissed
            // either way.
            try {
                File imgFile = new File(photoUrl);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap roomBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                roomBitmap = createScaledBitmap(roomBitmap, screenWidth, screenHeight);
                roomBitmap = Global.modifyOrientation(roomBitmap, photoUrl);
                bigImage.setImageBitmap(roomBitmap);
                viewOfBigImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCustomDialog.dismiss();
        }
    }

    private void showEmptyDialog() {
        mCustomDialog.createOneMessageOneButtonDialog(
                this,
                R.string.fail,
                R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismiss();
                    }
                });
        mCustomDialog.show();
    }

    private void showConfirmDialog() {
        mCustomDialog.createOneMessageTwoButtonDialog(
                act,
                R.string.would_you_like_to_keep_hot_spot_description_before_back_to_previous_page,
                R.string.ok, R.string.no,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendHotSpotDataToPreviousPage(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendHotSpotDataToPreviousPage(false);
                    }
                });
        mCustomDialog.show();
    }

    /**
     * Confirm discards the data and returns to the caller; cancel keeps the user on the page.
     */
    private void showDropDataDialog() {
        mCustomDialog.createOneMessageTwoButtonDialog(
                act,
                R.string.would_you_like_to_restore_hot_spot_description_before_back_to_previous_page,
                R.string.confirm, R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropHotSpotDataBackToPreviousPage(false);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropHotSpotDataBackToPreviousPage(true);
                    }
                });
        mCustomDialog.show();
    }

    /**
     * The message is built by formatting the hot spot type name into the delete_hotspot_confirm
     * template.
     */
    private void showDeleteHotSpotDialog() {
        Resources res = getResources();
        String typeStr = type == Global.TYPE_GARBAGE ? getString(R.string.hot_spot_of_garbage) : getString(R.string.recycle_station);
        String description = String.format(res.getString(R.string.delete_hotspot_confirm), typeStr);
        mCustomDialog.createTitleMessageStringButtonDialog(
                act,
                R.string.delete_hotspot,
                description,
                R.string.confirm, R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismiss();
                        // A request is only sent for a known id. The waiting dialog is shown after
                        // sending and is dismissed by whichever response callback runs.
                        if(hotSpotId > 0) {
                            sendDeleteMyHotSpotRequest();
                            mCustomDialog.createWaitingMessageDialog(act, R.string.loading);
                            mCustomDialog.show();
                        }else{
                            showWarningDialog(R.string.hotspot_not_existed);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismiss();
                    }
                });
        mCustomDialog.show();
    }

    /**
     * Builds a one-button dialog on the shared CustomDialog; OK only dismisses it.
     */
    private void showWarningDialog(int string_id) {
        mCustomDialog.createOneMessageOneButtonDialog(
                this,
                string_id,
                R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomDialog.dismiss();
                    }
                });
        mCustomDialog.show();
    }

    /**
     * Loads a drawable resized to the marker size from Global, using the window manager for the
     * screen density.
     */
    private Bitmap selectImage(int drawable) {
        return new ImageManager().resizeImageResourceWithDp(mContext, getWindowManager(), drawable, Global.MARKER_W, Global.MARKER_H);
    }

    /**
     * clear removes every marker and shape on the map, not just the hot spot marker.
     */
    private void removeMarker() {
        if (getGoogleMap() != null) {
            getGoogleMap().clear();
        }
    }

    /**
     * Nothing is drawn for a null location. The map is cleared first so only one marker stays.
     */
    private void addFirstLocationMarker(Location location) {
        if(location==null) return;
        removeMarker();

        MarkerOptions markerOpt = new MarkerOptions();
        // Garbage spots use the speaker icon and all other types the recycle icon, resized through
        // Global.
        markerOpt.icon(BitmapDescriptorFactory.fromBitmap(
                Global.resizeMapIcons(
                        (type == Global.TYPE_GARBAGE) ?selectImage(R.drawable.speaker_n):selectImage(R.drawable.recycle_n))));
        markerOpt.position(new LatLng(location.getLatitude(), location.getLongitude()));
        getGoogleMap().addMarker(markerOpt);
        // Returning true consumes marker taps, so the map does not apply its default tap behavior
        // such as moving the camera.
        getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                return true;
            }
        });
    }

    /**
     * The map is display-only: the my-location layer, all gestures and the map toolbar are turned
     * off before positioning.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        map.setMyLocationEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        // A spot with either coordinate exactly 0 falls back to the last known device location,
        // which may be null; both later steps then do nothing.
        if(lat!=0 && lng!=0){
            location.setLatitude(lat);
            location.setLongitude(lng);
        }else{
            location = getLastKnownLocation();
        }

        moveToCurrentPosition(location);
        addFirstLocationMarker(location);
    }

    /**
     * Clears the map, sets zoom 18 at once, then pans to the position over 200 ms. The marker is
     * added after this call, so this clear does not remove it.
     */
    private void moveToCurrentPosition(Location location){
        if(location!=null) {
            getGoogleMap().clear();
            LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
            getGoogleMap().moveCamera(CameraUpdateFactory.zoomTo(18f));
            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(currentPosition), 200, null);
        }
    }

    /**
     * A successful delete closes the screen without setting a result.
     */
    @Override
    public void responseSuccess(int mCode, String mData) {
        Global.dismissCustomDialog(mCustomDialog);
        if (Global.D) Log.d(LOG_TAG, "responseSuccess=>response=" + mData);
        finish();
    }

    /**
     * Any failure code is reported with the same "hot spot not existed" warning.
     */
    @Override
    public void responseFailed(int mCode, String mData) {
        if (Global.D) Log.d(LOG_TAG, "responseFailed=>" + mData);
        Global.dismissCustomDialog(mCustomDialog);
        showWarningDialog(R.string.hotspot_not_existed);
    }

    /**
     * An unknown error only ends the waiting state; the screen stays open with no message.
     */
    @Override
    public void unknownError(String mData) {
        if (Global.D) Log.d(LOG_TAG, "unknownError=>" + mData);
        Global.dismissCustomDialog(mCustomDialog);
    }
}

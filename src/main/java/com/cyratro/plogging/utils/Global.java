/*
 * Static helpers shared by the app's screens: input checks, dialogs and soft-keyboard handling,
 * bitmap loading from local paths, HTTPS or OkHttp downloads, JSON conversions and navigation
 * between activities. Shared state lives in static fields: the single internet-warning dialog, the
 * dp-to-pixel factor, and the lists of attached photos and saved hotspots. Downloads pass through
 * translateInputStreamToBitmapBypass. On its file path, modifyOrientation caps the longer side at
 * 1920 px through scaleDown and applies the EXIF orientation; on its in-memory path the image is
 * decoded as is. getDip2PX must run before setTextDrawable for the drawable padding to be nonzero.
 */
package com.cyratro.plogging.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.cyratro.plogging.AttachedPhoto;
import com.cyratro.plogging.BuildConfig;
import com.cyratro.plogging.Constants;
import com.cyratro.plogging.ImageInfo;
import com.cyratro.plogging.R;
import com.cyratro.plogging.dialogs.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {
	private static final String LOG_TAG = "Global";
	public static final boolean D = BuildConfig.DEBUG_MODE;
	public static final String TAG = Global.class.getSimpleName();
	public final static String SHOW_MSG = "msg";
	public final static String SHOW_TITLE_NAME = "titleName";
	public final static String HOT_SPOT_ID = "HotSpotId";
	public final static String CODE_RESULT = "codeResult";
	public final static String BACK_TO_PREVIOUS_PAGE = "backToPreviousPage";
	public final static String GO_TO_MAP_PAGE = "goToMapPage";
	/**
	 * Inclusive password length bounds used by CheckPassword: 6 to 12 characters.
	 */
	public final static int PSWD_LEN_VALID_MIN = 6;
	public final static int PSWD_LEN_VALID_MAX = 12;
	public static final int MIN_ATTACHED_COUNT = 1;
	public static final int MAX_ATTACHED_COUNT = 2;
	public final static String MODE_TAG = "modeTag";
	public final static boolean EDIT_MODE = true;      // true => edit/add mode
	public final static boolean VIEW_MODE = false;     // false => view mode
	public static final String MY_HOT_SPOT = "MyHotSpot";
	public static final int TYPE_GARBAGE = 0;
	public static final int TYPE_RECYCLE = 1;
	public static final int MAX_DESC_LEN = 500;
	private static final int MAX_WWW_DURATION = 2000;
	/**
	 * Holds the one internet-warning dialog while it is shown; null means none is open, and only
	 * then will showInternetNotReadydialog build another.
	 */
	public static AlertDialog dialogForInternetNotReady = null;
	private static final int PICK_FROM_GALLERY = 1000;
	/**
	 * Map marker size in dp; resizeMapIcons converts both values to pixels for the current screen
	 * density.
	 */
	public static final int MARKER_W = 35;
	public static final int MARKER_H = 53;

	public static final String HOTSPOT_NOT_FOUND = "hotspot not found";
	public static final String SAVE_FILE = "saveFile";

	public static final int REQUEST_HOT_SPOT_DESCRIPTION = 2000;

	/**
	 * Request codes passed to startActivityForResult by createChooseImageSourceAlertDialog;
	 * results come back to the calling activity's onActivityResult under these values.
	 */
	public static final int REQUEST_CAMERA = 12345;
	public static final int REQUEST_GALLERY = 54321;

	/**
	 * Connect and read timeouts in milliseconds for getBitmapByRemoteUrlBypass; each phase fails
	 * on its own after 2 s instead of blocking.
	 */
	public static final int TIME_OUT_MILLI_SECOND = 2000;
	public static final int TIMEOUT_PORTAL = 3000;

	public static int ATTACH_PHOTO_IDX = -1;

	/**
	 * Pixels per one dp, filled by getDip2PX; it stays 0 until then, which makes setTextDrawable's
	 * padding 0.
	 */
	public static int dp2Px = 0;

	/**
	 * Process-wide lists shared between screens; myHotSpotArray is what getHotSpotIdByLatLng and
	 * isMyHotSpot search.
	 */
	public static ArrayList<AttachedPhoto> attachedPhotos = new ArrayList<AttachedPhoto>();
	public static ArrayList<HotSpotInfo> myHotSpotArray = new ArrayList<HotSpotInfo>();

	public static String tempImgUrlArray = "";
	public static String tempImgThumbArray = "";

	/**
	 * Null, the empty string and the literal text "null" count as missing; any other string, even
	 * one made only of spaces, counts as valid.
	 */
	public static boolean checkStringIsValid(String stringToCheck) {
		if(stringToCheck == null) {
			return false;
		} else if(stringToCheck.equals("") || stringToCheck.length() <= 0 ||
			stringToCheck.equals("null")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Current local time as year, month, day, hour and minute with no separators, so two calls in
	 * the same minute return the same text.
	 */
	public static String getDateTimeStrWoSymbol() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
		return dateFormat.format(new Date());
	}

	/**
	 * Null or empty input fails before the pattern runs; otherwise the whole string must match
	 * Android's built-in email pattern.
	 */
	public static boolean isValidEmail(String target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Accepts only ASCII letters and digits. Because checkStringIsValid runs first, empty text and
	 * "null" fail, although the pattern alone would accept both.
	 */
	public static boolean isAlphaNumeric(String toCheckStr) {
		final String pattern = "^[a-zA-Z0-9]*$";
		if(!checkStringIsValid(toCheckStr)) {
			return false;
		}

		if(toCheckStr.matches(pattern)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Passes when the text has at least one digit, at least one ASCII letter of either case, and 6
	 * to 12 characters. For example, "abc123" passes, "123456" fails, and "ab1" is too short.
	 * Password must be non-null because length() is called on it.
	 */
	public static boolean CheckPassword(String Password) {
		boolean ok_number = false;
		boolean ok_upper = false;
		boolean ok_lower = false;
		int len = Password.length();
		char ch[] = Password.substring(0, len).toCharArray();

		int count = 0;
		int count_char_upper = 0;
		int count_char_lower = 0;
		for (int i = 0; i < Password.length(); i++) {
			if (ch[i] >= '0' && ch[i] <= '9') {
				count++;
			}
			if (ch[i] >= 'A' && ch[i] <= 'Z') {
				count_char_upper++;
			}
			if (ch[i] >= 'a' && ch[i] <= 'z') {
				count_char_lower++;
			}
		}

		if (count != 0) {
			ok_number = true;
		}

		if (count_char_upper != 0 || count_char_lower != 0) {
			ok_lower = true;
			ok_upper = true;
		}

		if (ok_number && ok_lower && ok_upper && (Password.length() <= PSWD_LEN_VALID_MAX && Password.length() >= PSWD_LEN_VALID_MIN)) {
			return true;
		} else {
			return false;
		}
	}

	public void appExit(AppCompatActivity act) {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		act.finishAffinity();
		System.exit(0);
	}

	/**
	 * Absolute tolerance of 0.00001: 1.0f and 1.000001f compare equal, 1.0f and 1.0001f do not.
	 * Near 1000 adjacent floats are already about 0.00006 apart, so there only identical values
	 * match.
	 */
	public static boolean floatEqual(float f1, float f2) {
		float d = f1 - f2;
		double EPS = 0.00001;
		if (Math.abs(d) < EPS)
			return true;
		else
			return false;
	}

	/**
	 * Requires the 8-4-4-4-12 layout of hex digits in either case, separated by dashes. matches()
	 * covers the whole string, so braces or surrounding text fail; version and variant digits are
	 * not checked.
	 */
	public static boolean isValidUUID (String toCheckStr) {
		final String pattern = "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}";
		if(!checkStringIsValid(toCheckStr)) {
			return false;
		}

		if(toCheckStr.matches(pattern)) {
			return true;
		} else {
			return false;
		}
	}

	// gcd
	public static int find_greatest_common_divisor_of_two_number (int m , int n){
		if (n == 0) {
			return m;
		}
		return find_greatest_common_divisor_of_two_number (n, m % n);
	}

	/**
	 * Largest power of two not above a positive size. For 100, the first halving gives 50 and is
	 * not counted; then 25, 12, 6, 3, 1, 0 count k to 6, giving 1<<6 = 64. Size 1 gives 1 and size
	 * 0 gives 0.
	 */
	public static int getScaleNumber(int size){
		if(size == 0)
		{
			return 0;
		}
		size = size / 2;
		int k = 0;
		while(size !=0)
		{
			size = size/2;
			k++;
		}
		return 1<<k;
	}

	/**
	 * Title and message come from string resources. The dialog is built and shown inside
	 * runOnUiThread, so callers on background threads can use this method.
	 */
	public static void showInternetNotReadydialog(final Activity act) {
		// Only one dialog is held at a time. The field is cleared in
		// dismissInternetNotReadydialog or when the dialog is cancelled, which lets a later call
		// show it again.
		if(dialogForInternetNotReady != null) {
			return ;                // don't create too many dialog
		}
		act.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.d(LOG_TAG, "showNoInternetDialog");
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(act.getString(R.string.internet_connect_fail));
				builder.setMessage(act.getString(R.string.please_open_your_wifi_or_cellular));

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Going through dismissInternetNotReadydialog instead of dialog.dismiss()
						// also nulls the shared field.
						Global.dismissInternetNotReadydialog(act);
					}
				};
				builder.setNegativeButton(act.getString(R.string.ok), listener);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Closed with the back button: cleared as the OK button does.
						dialogForInternetNotReady = null;
					}
				});
				dialogForInternetNotReady = builder.create();
				dialogForInternetNotReady.show();
			}

		});
	}

	/**
	 * Runs on the UI thread like the show call, so calls made from the same thread take effect in
	 * call order. Does nothing when no dialog is held.
	 */
	public static void dismissInternetNotReadydialog(final Activity act) {
		act.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.d(LOG_TAG, "dismissInternetNotReadydialog");
				if(dialogForInternetNotReady != null)    {
					dialogForInternetNotReady.dismiss();
					dialogForInternetNotReady = null;
				}
			}
		});
	}

	/**
	 * Seconds since the Unix epoch; integer division drops the milliseconds, so 5,999 ms gives 5.
	 */
	public static long getCurrentTimeStamp() {
		long timestamp;
		Date now = new Date();
		timestamp = now.getTime() / 1000;
		return timestamp;
	}

	/**
	 * Checks only the active network: a link still connecting counts as available, and no active
	 * network gives false. It does not test whether a server can actually be reached.
	 */
	public static boolean isInternetAvailable(Activity act) {
		ConnectivityManager connManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
		return isConnected;
	}

	/**
	 * Call after show(). Each view is looked up in the dialog's content, and any that is missing
	 * is skipped; createNoticeAlertDialog calls this right after showing.
	 */
	public static void setAlertDialogTextSize(AlertDialog alert, float textsize) {
		Window window = alert.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		//set size for the message text
		TextView txtMsg = (TextView) alert.findViewById(android.R.id.message);
		if(txtMsg != null)  {
			txtMsg.setTextSize(textsize);
		}

		//set size for the positive button
		Button btnLeft = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		if(btnLeft != null)     {
			btnLeft.setTextSize(textsize);
		}

		//set size for the negative button
		Button btnRight = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(btnRight != null)    {
			btnRight.setTextSize(textsize);
		}

		//set size for the neutral button
		Button btnNeutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
		if(btnNeutral != null)  {
			btnNeutral.setTextSize(textsize);
		}
	}

	/**
	 * When the title is missing by checkStringIsValid's rules, the text becomes the title and no
	 * message is set; otherwise both are used. The dialog is shown before it is returned, with
	 * text at getFontSizeByResolution's size.
	 */
	public static AlertDialog createNoticeAlertDialog(Activity act,String displayTitle, String displayText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		if(!Global.checkStringIsValid(displayTitle)) {
			builder.setTitle(displayText);
		} else {
			builder.setTitle(displayTitle);
			builder.setMessage(displayText);
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(act.getString(R.string.ok), listener);
		AlertDialog alert = builder.create();
		alert.show();
		setAlertDialogTextSize(alert, Global.getFontSizeByResolution());
		return alert;
	}

	/**
	 * Facebook sign-out runs only when the stored login type is Facebook. The stored type, email,
	 * password and third-party token are then reset for every login type, so later reads see a
	 * logged-out state.
	 */
	public static void resetLoginInfo() {
		int loginStatus = Preferences.getSettingValueOfLoginType();
		if (loginStatus == Constants.FACEBOOK_LOGIN) {
			AccessToken.setCurrentAccessToken(null);
			if(LoginManager.getInstance() != null) {
				LoginManager.getInstance().logOut();
			}
		}

		// 將狀態清除
		Preferences.setSettingValueOfLoginType(Preferences.LOGIN_TYPE_DEFAULT);
		Preferences.setSettingValueOfEmail("");
		Preferences.setSettingValueOfPSWD("");
		Preferences.setSettingValueOf3rdToken("");
	}

	/**
	 * Needs a view with id layoutRoot in the current layout; otherwise findViewById gives null and
	 * setOnTouchListener throws. Returning false leaves the touch unconsumed, so normal handling
	 * still runs after the keyboard is hidden.
	 */
	public static void setLayoutRootTouchEventForOutSideEditTextToHideKB(final AppCompatActivity act) {
		View v = act.findViewById(R.id.layoutRoot);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				Global.hideKeyboard(act);
				return false;
			}
		});
	}

	/**
	 * Acts only on ACTION_DOWN while an EditText has focus. A press outside that field's on-screen
	 * rectangle clears its focus and hides the keyboard; a press inside leaves both alone.
	 */
	public static void clickOutsideToHideKB(AppCompatActivity act, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = act.getCurrentFocus();
			if(view instanceof EditText) {
				Rect outRect = new Rect();
				view.getGlobalVisibleRect(outRect);
				if(!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
					view.clearFocus();
					InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public static void hideKeyboard(AppCompatActivity act) {
		View view = act.getCurrentFocus();
		if(view != null)    {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The tapped row is recognised by comparing its label with the same string resources, so the
	 * three labels must differ. A failure to launch either picker is printed, and no request is
	 * started.
	 */
	public static void createChooseImageSourceAlertDialog(final AppCompatActivity act) {
		final CharSequence[] items = {act.getString(R.string.gallery), act.getString(R.string.camera), act.getString(R.string.cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.select_image_source);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(act.getString(R.string.camera))) {
					try {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the photo to temp.jpg in the public DCIM folder,
						// exposed through the app's FileProvider authority, so each capture
						// replaces the previous file.
						File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp.jpg");
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(act, "com.cyratro.plogging.fileprovider", f));
						act.startActivityForResult(cameraIntent, REQUEST_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (items[item].equals(act.getString(R.string.gallery))) {
					try {
						// open Gallery and select Image to import
						Intent intent = new Intent();
						intent.setType("image/*");
						// setType allows any image, while EXTRA_MIME_TYPES narrows pickers that
						// honour it to JPEG; EXTRA_LOCAL_ONLY asks for files already on the
						// device.
						String[] mimetypes = {"image/jpeg", "image/jpg"};
						intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
						String title = act.getString(R.string.select_file);
						Intent chooser = Intent.createChooser(intent, title);
						act.startActivityForResult(chooser, REQUEST_GALLERY);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (items[item].equals(act.getString(R.string.cancel))) {
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		setAlertDialogTextSize(alert, Global.getFontSizeByResolution());
	}

	public static void dismissCustomDialog(CustomDialog mCustomDialog)  {
		if(mCustomDialog != null)   {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * ShaderFactory.resize receives the drawable's current size, so the gradient always runs from
	 * top-left white to bottom-right gray across the whole shape. Its stops sit at 0, 67, 82 and
	 * 100 percent of that diagonal.
	 */
	public static Drawable createFormGradientBG() {
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return new LinearGradient(0, 0, width, height, new int[]{0xFFFFFFFF, 0xFFF6F6F6, 0xFFEBEBEB, 0xFFD0D0D0},
					new float[]{0f, 0.67f, 0.82f, 1f}, Shader.TileMode.REPEAT);
			}
		};
		PaintDrawable paint = new PaintDrawable();
		paint.setShape(new RectShape());
		paint.setShaderFactory(sf);
		return paint;
	}

	// resize the bitmap so that its longer side fits maxImageSize
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
		// A zero side would give a zero target size for createScaledBitmap, so such bitmaps are
		// returned unchanged.
		if(realImage.getWidth() == 0 || realImage.getHeight() == 0)
			return realImage;
		// Takes the tighter of the two ratios. For 4000×3000 with a limit of 1920, min(0.48, 0.64)
		// = 0.48, which gives 1920×1440 and keeps the aspect ratio.
		float ratio = Math.min(
			maxImageSize / realImage.getWidth(),
			maxImageSize / realImage.getHeight());
		// A ratio of 1 or more means the image already fits, so the original is returned and never
		// enlarged.
		if(ratio >= 1)
			return realImage;
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
			height, filter);
		return newBitmap;
	}

	/**
	 * Scales to MARKER_W×MARKER_H dp converted to pixels, ignoring the source aspect ratio; filter
	 * false uses nearest-neighbour sampling.
	 */
	public static Bitmap resizeMapIcons(Bitmap markerBitmap){
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(markerBitmap,
			DisplayUtil.dip2px(ApplicationContextProvider.getContext(), MARKER_W),
			DisplayUtil.dip2px(ApplicationContextProvider.getContext(), MARKER_H),
			false);
		return resizedBitmap;
	}

	// 使用 ExifInterface 來讀取圖片資訊
	public static ImageInfo getImageInfoFromExifInterface(String image_absolute_path) throws IOException {
		ExifInterface exif = new ExifInterface(image_absolute_path);
		ImageInfo image_info = new ImageInfo();

		int width = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
		int height = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
		image_info = new ImageInfo(width, height);
		return image_info;
	}

	/**
	 * If the file cannot be read, orientation stays 0, which ExifInterface defines as undefined.
	 * The bitmap is then only scaled down, not turned.
	 */
	public static Bitmap modifyOrientation(Bitmap bitmap, String image_absolute_path) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(image_absolute_path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {

		}

		return modifyOrientation(bitmap, orientation, true);
	}

	/**
	 * Scaling first, when asked, means the rotate or flip works on the smaller bitmap. Only the
	 * two mirror cases and the 90, 180 and 270 rotations are transformed; transpose, transverse
	 * and every other value come back untransformed.
	 */
	public static Bitmap modifyOrientation(Bitmap bitmap, int orientation, boolean isWantToScaleDown) {
		if(isWantToScaleDown) {
			bitmap = scaleDown(bitmap, 1920, true);
		}
		switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				return flip(bitmap, true, false);
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotate(bitmap, 180);
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				return flip(bitmap, false, true);
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotate(bitmap, 90);
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotate(bitmap, 270);
			case ExifInterface.ORIENTATION_TRANSPOSE:
			case ExifInterface.ORIENTATION_TRANSVERSE:
			case ExifInterface.ORIENTATION_NORMAL:
			case ExifInterface.ORIENTATION_UNDEFINED:
			default:
				return bitmap;
		}
	}

	/**
	 * Changes only how the view draws its image, rotating about the view's top-left corner, so 90
	 * degrees swings the image out to the left. The MATRIX scale type is needed for setImageMatrix
	 * to take effect.
	 */
	public static void rotate(ImageView im, int d) {
		Matrix matrix = new Matrix();
		im.setScaleType(ImageView.ScaleType.MATRIX);
		matrix.postRotate(d);
		im.setImageMatrix(matrix);
	}

	/**
	 * createBitmap sizes the result to the rotated bounds, so 90 or 270 swaps width and height;
	 * filter true smooths the resampling.
	 */
	public static Bitmap rotate (Bitmap original, float d ) {
		Matrix matrix = new Matrix();
		matrix.postRotate(d);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	}

	/**
	 * A factor of -1 mirrors that axis; createBitmap shifts the mirrored result back into positive
	 * coordinates, so the size stays the same.
	 */
	public static Bitmap flip (Bitmap original, boolean horizontal, boolean vertical) {
		float w = horizontal?-1:1, h = vertical?-1:1;
		Matrix matrix = new Matrix();
		matrix.preScale(w, h);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	}

	/**
	 * Handles local file paths only: invalid text, or any text containing "http", gives null. If
	 * decoding yields null, the orientation step throws and the catch keeps null as the result.
	 */
	public static Bitmap getBitmapFromLocalSite(String imgUrl)   {
		if(!checkStringIsValid(imgUrl)) {
			return null;
		}
		Bitmap resultMap = null;
		if(imgUrl.contains("http")) {
			return resultMap;
		}
		try {
			File file = new File(imgUrl);
			BitmapFactory.Options options = new BitmapFactory.Options();
			resultMap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			resultMap = modifyOrientation(resultMap, file.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Same as the bypass variant with orientation handling on, except that names containing .png
	 * are always decoded in memory by that method.
	 */
	public static Bitmap getBitmapByRemoteUrlUsedOKhttp3(String remoteSite, boolean isGetThumbnail) throws Exception {
		return getBitmapByRemoteUrlUsedOKhttp3Bypass( remoteSite,  isGetThumbnail, false);
	}

	/**
	 * Synchronous OkHttp call, so it must run off the main thread. Only status 200 is decoded; any
	 * other status returns null. A file name containing .png forces the in-memory decode. The
	 * response is closed after its body stream has been read.
	 */
	public static Bitmap getBitmapByRemoteUrlUsedOKhttp3Bypass(String remoteSite, boolean isGetThumbnail, boolean isBypassModifyOrientation) throws Exception {
		Bitmap bitmap = null;
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(remoteSite).build();
		Response response = client.newCall(request).execute();
		int ResponseCode = response.networkResponse().code();
		if(ResponseCode == HttpURLConnection.HTTP_OK)  {
			String filename = findFilenameInUrl(remoteSite);
			isBypassModifyOrientation = filename.toLowerCase().contains(".png")?true:isBypassModifyOrientation;
			bitmap = translateInputStreamToBitmapBypass (response.body().byteStream(), isGetThumbnail, isBypassModifyOrientation);
		}
		response.close();
		return bitmap;
	}

	public static Bitmap getBitmapByRemoteUrl(String remoteSite, boolean isGetThumbnail)    throws Exception  {
		return getBitmapByRemoteUrlBypass( remoteSite,  isGetThumbnail, false  );
	}

	/**
	 * The cast to HttpsURLConnection needs an https URL; a plain http URL throws
	 * ClassCastException. Only status 200 is decoded, otherwise null is returned, and the
	 * connection is disconnected after the stream is read.
	 */
	public static Bitmap getBitmapByRemoteUrlBypass(String remoteSite, boolean isGetThumbnail, boolean isBypassModifyOrientation)    throws Exception  {
		Bitmap bitmap          = null;
		URL urlCon             = new URL(remoteSite);
		HttpsURLConnection con = (HttpsURLConnection)urlCon.openConnection();
		con.setConnectTimeout(TIME_OUT_MILLI_SECOND);
		con.setReadTimeout(TIME_OUT_MILLI_SECOND);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		con.connect();
		int ResponseCode;
		ResponseCode = con.getResponseCode();
		if (ResponseCode == HttpURLConnection.HTTP_OK) {
			String filename = findFilenameInUrl(remoteSite);
			isBypassModifyOrientation = filename.toLowerCase().contains(".png")?true:isBypassModifyOrientation;
			bitmap = translateInputStreamToBitmapBypass (con.getInputStream(), isGetThumbnail, isBypassModifyOrientation);
		}
		con.disconnect();
		return bitmap;
	}

	/**
	 * Decodes in one of two ways. Normally the stream is written to a file so the EXIF orientation
	 * can be read by path; the image is then decoded, capped at 1920 px and turned upright. With
	 * the bypass flag the bytes are collected in memory and decoded as is, with no scaling or
	 * rotation. Either way the result is null when the bytes are not an image.
	 */
	public static Bitmap translateInputStreamToBitmapBypass  (InputStream inputStream,boolean isGetThumbnail, boolean isBypassModifyOrientation) throws Exception {
		Context cont = ApplicationContextProvider.getContext();

		if(!isBypassModifyOrientation) {
			// Thumbnails and full images use separate fixed names, so each call overwrites the
			// last file of its kind.
			String tempUrl = isGetThumbnail?"tempqwerty.jpg":"tempasdfgh.jpg";
			File remoteFile = new File(cont.getFilesDir() + tempUrl);
			OutputStream output = new FileOutputStream(remoteFile);

			byte[] buffer = new byte[10 * 1024]; // or other buffer size
			int read;

			// finally closes both streams even when copying fails; the output must be closed
			// before decodeFile reads the file.
			try {
				while ((read = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
			} finally {
				output.close();
				inputStream.close();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();

			Bitmap bitmap = BitmapFactory.decodeFile(remoteFile.getAbsolutePath(), options);
			bitmap = modifyOrientation(bitmap, remoteFile.getAbsolutePath());
			return bitmap;
		} else {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024*4;
			byte[] buffer = new byte[bufferSize];

			// Read bytes from the input stream and store them in buffer
			int len = 0;
			while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
				byteBuffer.write(buffer, 0, len);
				byteBuffer.flush();
			}
			byte[] imgBytes = byteBuffer.toByteArray();
			Bitmap bitmap   = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
			return bitmap;
		}
	}

	/**
	 * Keeps the look and the clickable state in step: the active shape goes with enabled, the
	 * disabled shape with disabled.
	 */
	public static void setBtnSendStatus(AppCompatActivity act, boolean isSendable, View btnSend) {
		if(isSendable) {
			btnSend.setBackground(act.getDrawable(R.drawable.login_button_shape));
			btnSend.setEnabled(true);
		} else {
			btnSend.setBackground(act.getDrawable(R.drawable.login_disable_shape));
			btnSend.setEnabled(false);
		}
	}

	/**
	 * context must be an Activity, since any other Context fails the cast. Extras are copied only
	 * when a bundle is given.
	 */
	public static void goNextPage(Context context, Class<?> cls, Bundle content) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		Activity act = (Activity)context;
		if(content != null)     {
			intent.putExtras(content);
		}
		act.startActivity(intent);
	}

	/**
	 * The value named resultCode is passed as the request code, so it comes back as requestCode in
	 * the caller's onActivityResult.
	 */
	public static void goNextPageForResult(Context context, Class<?> cls, Bundle content, int resultCode) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		Activity act = (Activity)context;
		if(content != null)     {
			intent.putExtras(content);
		}
		act.startActivityForResult(intent, resultCode);
	}

	/**
	 * With true, returns everything before the last '/', so a/b/c.jpg gives a/b; with no '/' the
	 * index is -1 and substring throws. With false, returns the last segment without its final
	 * extension, so a/b/photo.v2.jpg gives photo.v2. Invalid input, null included, comes back as
	 * given.
	 */
	public static String findStringAtLastIndexOf(String url, boolean isNeededBeforeLastStr) {
		if(!Global.checkStringIsValid(url)) {
			return url;
		}
		String result = "";
		if(isNeededBeforeLastStr) {
			int idx = url.lastIndexOf('/');
			result = url.substring(0, idx);
		} else {
			result = url.substring(url.lastIndexOf('/')+1);
			if(result.contains(".")) {
				result = result.substring(0, result.lastIndexOf("."));
			}
		}
		return result;
	}

	/**
	 * For example, a/b/img.png?size=1 gives img.png. With no '/' the whole string is used, and a
	 * null url throws.
	 */
	public static String findFilenameInUrl(String url)  {
		String filename = url.substring(url.lastIndexOf('/')+1);                      // 找到 filename
		int queryIdx = filename.indexOf('?');
		String result = queryIdx >= 0 ? filename.substring(0, queryIdx) : filename;   // 去除 ？後的參數
		Log.d(LOG_TAG, "findFilenameInUrl=>result=" + result);
		return result;
	}

	/**
	 * Index 0, 1 or 2 picks the gold, silver or copper name and colour; any other value falls back
	 * to 0. For a 4-letter name, the cup colour covers 0–4, the space at 4 is left uncoloured, and
	 * text_color_5 covers 5 to the end.
	 */
	public static SpannableString setTextInSpannable(Activity act, int typeOfCup, String info) {
		int[] crownColor = new int[] {
			R.color.colorGold, R.color.colorSilver, R.color.colorCopper};
		int[] crownName = new int[] {
			R.string.golden_cup, R.string.silver_cup, R.string.copper_cup};
		if(typeOfCup >= 3 || typeOfCup < 0) {
			typeOfCup = 0;
		}
		String originalCupName = act.getResources().getString(crownName[typeOfCup]);
		int cupNameLength = originalCupName.length();
		String combineTxt = originalCupName + " " + info;

		SpannableString spannableString = new SpannableString(combineTxt);
		spannableString.setSpan(new ForegroundColorSpan(act.getResources().getColor(crownColor[typeOfCup])),0,cupNameLength,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.text_color_5)),cupNameLength + 1,combineTxt.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return spannableString;
	}

	/**
	 * v must be an EditText. Setting a background replaces the padding with the new drawable's own
	 * padding, so the four values are saved first and restored afterwards. Gaining focus also asks
	 * for the soft keyboard.
	 */
	public static void setFocusUnFocus(AppCompatActivity act, View v, boolean hasFocus) {
		EditText ed = (EditText)v;
		int paddingLeft = ed.getPaddingLeft();
		int paddingTop = ed.getPaddingTop();
		int paddingRight = ed.getPaddingRight();
		int paddingBottom = ed.getPaddingBottom();

		setEditTextColorByMode(ed, hasFocus);

		ed.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if(hasFocus)    {
			Log.d(LOG_TAG, "setFocusUnFocus");
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void setEditTextColorByMode(EditText edittext, boolean isEditMode)	{
		int[] edittextBG = new int[] {R.drawable.bg_roundcorner_garbage, R.drawable.bg_roundcorner_garbage_editing};
		edittext.setBackgroundResource(isEditMode?edittextBG[1]:edittextBG[0]);
	}

	/**
	 * Same steps as setFocusUnFocus, but with the thin and regular round-corner backgrounds used
	 * for multi-line fields.
	 */
	public static void setFocusUnFocusForMultiLines(AppCompatActivity act, View v, boolean hasFocus) {
		EditText ed = (EditText)v;
		int paddingLeft = ed.getPaddingLeft();
		int paddingTop = ed.getPaddingTop();
		int paddingRight = ed.getPaddingRight();
		int paddingBottom = ed.getPaddingBottom();

		int[] edittextBG = new int[] {R.drawable.bg_roundcorner_thin, R.drawable.bg_roundcorner};
		ed.setBackgroundResource(hasFocus?edittextBG[1]:edittextBG[0]);

		ed.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if(hasFocus)    {
			Log.d(LOG_TAG, "setFocusUnFocus");
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Keeps list order. With isNeedShortName, each path becomes its file name without extension
	 * through findStringAtLastIndexOf, so /x/y/p1.jpg gives p1; otherwise the full path is stored.
	 */
	public static JSONArray translatePhotoArrayToJsonArray(ArrayList<AttachedPhoto> listAttachedPhotos, boolean isNeedShortName)   {
		JSONArray jsonArray = new JSONArray();
		for(int i = 0; i < listAttachedPhotos.size(); i++) {
			AttachedPhoto attachedPhoto = listAttachedPhotos.get(i);
			if(isNeedShortName) {
				String imgFileName = findStringAtLastIndexOf(attachedPhoto.getBmFilePath(), false);
				Log.d(LOG_TAG, "@imgFileName=" + imgFileName);
				jsonArray.put(imgFileName);
			} else {
				jsonArray.put(attachedPhoto.getBmFilePath());
			}
		}
		return jsonArray;
	}

	public static JSONArray translateImgURLArrayToJsonArray(ArrayList<String> listImages)   {
		JSONArray jsonArray = new JSONArray();
		for(int i = 0; i < listImages.size(); i++) {
			String url = listImages.get(i);
			jsonArray.put(url);
		}
		return jsonArray;
	}

	// input: JSON object string and the key
	public static String getResponseValue(String content, String idx) {
		String result = null;
		try {
			JSONObject jobj = new JSONObject(content);
			result = jobj.getString(idx);
		} catch (JSONException e) {
		}
		return result;
	}

	// invert: String to JSONArray
	public static JSONArray invertString2JSONArray(String content)  {
		JSONArray jsonArray = new JSONArray();
		if(!checkStringIsValid(content)) {
			return jsonArray;
		}

		try {
			jsonArray = new JSONArray(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	// invert: JSONArray to List<String>
	public static List<String> invertJSONArray2List(JSONArray jsonArray)  {
		List<String> resultArray = new ArrayList<String>();
		try {
			for (int i = 0; i < jsonArray.length(); i ++) {
				resultArray.add(i, jsonArray.getString(i));
				Log.d(LOG_TAG, "array["+i+"]=" + jsonArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}

	/**
	 * Not a JSON parser: it deletes every '[', ']', '"' and '/' and splits on commas without
	 * trimming. ["a","b"] gives a and b, ["a", "b"] keeps a leading space on b, and x/y.jpg
	 * becomes xy.jpg.
	 */
	public static JSONArray parseString2JSONArray(String strInArray)  {
		JSONArray jsonArray = new JSONArray();
		if(!checkStringIsValid(strInArray)) {
			return jsonArray;
		}
		strInArray = strInArray.replace("[", "");
		strInArray = strInArray.replace("]", "");
		strInArray = strInArray.replace("\"", "");
		strInArray = strInArray.replace("/", "");
		String[] sArray = strInArray.split(",");
		for(int i = 0; i < sArray.length; i++ ) {
			jsonArray.put(sArray[i]);
		}
		return jsonArray;
	}

	// generate full path name of Icon of Groupie
	public static File generateGroupIconPathName(Context context, String groupIcon)  {
		File groupIconPath = null;
		if(!checkStringIsValid(groupIcon))    {
			return groupIconPath;
		}
		String[] tmpURL = groupIcon.split("\\?");
		String fileName = tmpURL[0];
		int fileIdx = fileName.lastIndexOf("/");
		fileName = tmpURL[0].substring(fileIdx);
		groupIconPath = new File(context.getFilesDir() + fileName);
		Log.d(LOG_TAG, "generateGroupIconPathName=" + groupIconPath.getAbsolutePath());
		return groupIconPath;
	}

	/**
	 * Caches the pixel size of 1 dp in dp2Px; call it before setTextDrawable, which multiplies it
	 * by 6 for the padding.
	 */
	public static void getDip2PX()   {
		dp2Px = DisplayUtil.dip2px (ApplicationContextProvider.getContext(), 1.0f);
	}

	/**
	 * The drawable is drawn at a third of its intrinsic size: 90×60 becomes 29×19 after
	 * truncation. setCompoundDrawables uses the bounds as they are set, which is why they are
	 * fixed first. Direction 1 puts the drawable above the text, 2 to the right, 3 below, and any
	 * other value to the left.
	 */
	public static void setTextDrawable(TextView viewText, int id, int Direction) {
		Drawable drawableImage = ApplicationContextProvider.getContext().getResources().getDrawable(id);
		if(drawableImage == null)   {
			return ;
		}

		int imgW = (int)( drawableImage.getIntrinsicWidth()  * 0.33);
		int imgH = (int)( drawableImage.getIntrinsicHeight() * 0.33);
		drawableImage.setBounds(0, 0, imgW, imgH);
		viewText.setCompoundDrawablePadding(dp2Px * 6);             // padding between img and text
		switch (Direction) {
			case 1:
				viewText.setCompoundDrawables(null, drawableImage, null, null);
				break;
			case 2:
				viewText.setCompoundDrawables(null, null, drawableImage, null);
				break;
			case 3:
				viewText.setCompoundDrawables(null, null, null, drawableImage);
				break;
			default:
				viewText.setCompoundDrawables(drawableImage, null, null, null);
				break;
		}
	}

	/**
	 * Maps an achievement title to a drawable base name. Status 0 appends d to choose the other
	 * variant, so the title mapped to medal_02 gives medal_02d. An unmatched title yields an empty
	 * string with no suffix, and a null title throws in the switch.
	 */
	public static String getAchievementIconByName(String iconText, int iconStatus) {
		String rtnIcon = "";
		switch (iconText) {
			case "拾荒者中的霸主":
				rtnIcon = "medal_02";
				break;
			case "人中赤兔":
				rtnIcon = "medal_05";
				break;
			case "今年會瘦":
				rtnIcon = "medal_08";
				break;
			case "你樂跑系":
				rtnIcon = "medal_06";
				break;
			case "仮面賴打":
				rtnIcon = "medal_35";
				break;
			case "勿吸為貴":
				rtnIcon = "medal_30";
				break;
			case "含菸得雪":
				rtnIcon = "medal_18";
				break;
			case "天下太瓶":
				rtnIcon = "medal_26";
				break;
			case "帽子戲法":
				rtnIcon = "medal_28";
				break;
			case "打寶不瓶":
				rtnIcon = "medal_34";
				break;
			case "抓寶大師":
				rtnIcon = "medal_20";
				break;
			case "杯具人生":
				rtnIcon = "medal_15";
				break;
			case "檳榔滿目":
				rtnIcon = "medal_10";
				break;
			case "步拾之需":
				rtnIcon = "medal_33";
				break;
			case "樂跑無距":
				rtnIcon = "medal_14";
				break;
			case "永續鐵粉":
				rtnIcon = "medal_04";
				break;
			case "清瓶世界":
				rtnIcon = "medal_23";
				break;
			case "漂浮浪子":
				rtnIcon = "medal_25";
				break;
			case "滯球多浮":
				rtnIcon = "medal_19";
				break;
			case "火機大餐":
				rtnIcon = "medal_07";
				break;
			case "熱點巡長":
				rtnIcon = "medal_13";
				break;
			case "熱點探員":
				rtnIcon = "medal_24";
				break;
			case "熱點部長":
				rtnIcon = "medal_01";
				break;
			case "網上浮物":
				rtnIcon = "medal_17";
				break;
			case "菸粉出征":
				rtnIcon = "medal_29";
				break;
			case "菸菸相抱":
				rtnIcon = "medal_22";
				break;
			case "袋袋相傳":
				rtnIcon = "medal_27";
				break;
			case "進擊跑者":
				rtnIcon = "medal_32";
				break;
			case "酩蟹惠顧":
				rtnIcon = "medal_21";
				break;
			case "鋼鐵罐軍":
				rtnIcon = "medal_12";
				break;
			case "隨食隨地":
				rtnIcon = "medal_31";
				break;
			case "餐存末路":
				rtnIcon = "medal_11";
				break;
			case "飆汗管長":
				rtnIcon = "medal_09";
				break;
			case "食袋力量":
				rtnIcon = "medal_16";
				break;
			case "3Q9527":
				rtnIcon = "medal_03";
				break;
			default:
				break;
		}
		if(Global.checkStringIsValid(rtnIcon) && iconStatus == 0) {
			rtnIcon = rtnIcon + "d";
		}

		return rtnIcon;
	}

	/**
	 * Looks the name up among this package's drawables at run time; 0 means none exists, as
	 * happens with the empty name from getAchievementIconByName.
	 */
	public static int getImageResIdByDrawableName(Context context, String iconNameInImg) {
		int id = context.getResources().getIdentifier(iconNameInImg, "drawable", context.getPackageName());
		return id;
	}

	/**
	 * A null activity skips the request. The delayed task is posted on the EditText itself, so it
	 * runs on the UI thread.
	 */
	public static void setEditTextAsDefaultItem(final AppCompatActivity act, final EditText ed) {
		if(act == null) {
			return ;
		}

		// wait until the layout is ready, then open the keypad window
		ed.postDelayed(new Runnable() {
			public void run() {
				ed.requestFocus();
				InputMethodManager inputMgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
				Log.d(LOG_TAG, "setEditTextAsDefaultItem");
			}}, 100);
	}

	/**
	 * From API 24 the first entry of the default locale list is used, otherwise the default
	 * locale. With wiCountry the region follows a dash, as in en-US, or just en- when the locale
	 * has no country.
	 */
	public static String getCurrentLocaleLanguage(boolean wiCountry) {
		// get current locale
		Locale current = null;
		if (Build.VERSION.SDK_INT >= 24) {
			current = LocaleList.getDefault().get(0);
		} else {
			current = Locale.getDefault();
		}

		String strLanguage = current.getLanguage();
		if(wiCountry) {
			strLanguage = strLanguage.concat("-" + current.getCountry());
		}

		return strLanguage;
	}

	// Is the HotSpot exists in My Favorite Places ?
	public static int getHotSpotIdByLatLng(double lat, double lng)  {
		int hotspotID = 0;
		HotSpotInfo spotInfo;
		for(int i = 0; i < Global.myHotSpotArray.size(); i++) {
			spotInfo = Global.myHotSpotArray.get(i);
			if(lat == spotInfo.getLat() && lng == spotInfo.getLng()) {
				hotspotID = spotInfo.getId();
				break;
			}
		}
		return hotspotID;
	}

	// 是否為我的最愛
	public static boolean isMyHotSpot(double lat, double lng)   {
		boolean bRet = false;
		int spotID = getHotSpotIdByLatLng(lat, lng);
		if(spotID > 0) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Fixed at 16 whatever the screen; setAlertDialogTextSize passes it to setTextSize, which
	 * reads it as sp.
	 */
	public static float getFontSizeByResolution() {
		return 16.0f;
	}
}

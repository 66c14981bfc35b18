/*
 * Provides helpers for a shareable activity card. They convert dp to pixels, inflate the card
 * layout and fill it from a stats Bundle plus an icon and map bitmap, render a view to a JPEG
 * file, and ask the media scanner to index a file. outputView2File works on any view, such as the
 * one createIGLayout returns, and refreshGalleryWithFile takes the written path.
 */
package com.cyratro.plogging.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratro.plogging.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ImageManager {

	public Bitmap resizeImageResourceWithDp(Context aContext, WindowManager wm,
			int aResourceID, int width /* dp */, int length /* dp */) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		int currentDPI = displaymetrics.densityDpi;
		Resources resources = aContext.getResources();

		BitmapDrawable bitmapDrawable = (BitmapDrawable) resources
				.getDrawable(aResourceID);

		// px = dp * dpi / 160 with integer division. For example, 50 dp at 420 dpi is 21000 / 160
		// = 131.25, truncated to 131.
		int newWidth = width * currentDPI / 160;
		int newLength = length * currentDPI / 160;
		Bitmap iconSource = bitmapDrawable.getBitmap();

		// With filtering off, scaling samples nearest pixels instead of smoothing.
		return Bitmap.createScaledBitmap(iconSource, newWidth, newLength,
				false);
	}

	public int calculateWidthInPixel(WindowManager wm, int aDpLength) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		int currentDPI = displaymetrics.densityDpi;

		return aDpLength * currentDPI / 160;
	}

	public View createIGLayout(Context aContext, Bundle statsBundle,
			String iconFile, Bitmap mapThumbnail) {
		View viewIG = LayoutInflater.from(aContext).inflate(
				R.layout.view_share_to_ig, null);

		TextView locationOutput = (TextView) viewIG.findViewById(R.id.location);
		// The text reads "country, state(city)". A missing key yields null, which concatenation
		// prints as "null".
		String cityName = statsBundle.getString("city");

		String countryName = statsBundle.getString("country");

		String provinceName = statsBundle.getString("state");

		locationOutput.setText(countryName + ", " + provinceName + "("
				+ cityName + ")");

		ImageView iconOutput = (ImageView) viewIG.findViewById(R.id.icon);

		Log.d("ImageManager", "createIGLayout@iconFile=" + iconFile);
		Bitmap bm = null;

		if (iconFile.startsWith("assets:///")) {
			
			iconFile = iconFile.replace("assets:///", "");
			// assets/
			try (InputStream ims = aContext.getAssets().open(iconFile)) {
				bm = BitmapFactory.decodeStream(ims);
				if(bm == null)Log.d("ImageManager", "assets image read failed!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			File imageFile = new File(iconFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		}
		if (bm != null)
			iconOutput.setImageBitmap(bm);

		TextView distanceOutput = (TextView) viewIG
				.findViewById(R.id.distance);
		// Converts metres to kilometres with one decimal in the default locale. For example, 2345
		// m shows as "2.3".
		double dist = statsBundle.getDouble("distance_m") / 1000;
		distanceOutput.setText(String.format("%.1f", dist));

		TextView periodOutput = (TextView) viewIG.findViewById(R.id.period);
		// Splits seconds into hours, minutes and seconds: 3725 becomes 1, 2 and 5, shown as "01 :
		// 02 : 05". Hours above 99 show more digits.
		int period = statsBundle.getInt("time", 0);
		int hour = period / 3600;
		int min = (period - hour * 3600) / 60;
		int sec = period - hour * 3600 - min * 60;
		DecimalFormat decimalFormat = new DecimalFormat("00");
		periodOutput.setText(decimalFormat.format(hour) + " : "
				+ decimalFormat.format(min) + " : "
				+ decimalFormat.format(sec));

		TextView ciga = (TextView) viewIG.findViewById(R.id.ciga_counter);
		TextView can = (TextView) viewIG.findViewById(R.id.can_counter);
		TextView straw = (TextView) viewIG.findViewById(R.id.straw_counter);
		TextView pet = (TextView) viewIG.findViewById(R.id.pet_counter);

		// getInt returns 0 for missing keys, so absent counters show "0".
		pet.setText(String.valueOf(statsBundle
				.getInt("pet")));
		can.setText(String.valueOf(statsBundle
				.getInt("can")));
		straw.setText(String.valueOf(statsBundle
				.getInt("straw")));
		ciga.setText(String.valueOf(statsBundle.getInt("ciga")));

		((ImageView) viewIG.findViewById(R.id.map_image))
				.setImageBitmap(mapThumbnail);

		return viewIG;
	}

	public void outputView2File(String fileNameWithDirectory, View viewToBeSaved) {
		// The view is not attached to a window, so it must be measured with UNSPECIFIED on both
		// axes and laid out at the origin before anything can be drawn. Otherwise it has zero
		// size.
		int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		viewToBeSaved.measure(specWidth, specWidth);
		viewToBeSaved.layout(0, 0, viewToBeSaved.getMeasuredWidth(),
				viewToBeSaved.getMeasuredHeight());
		viewToBeSaved.setDrawingCacheEnabled(true);
		viewToBeSaved.buildDrawingCache();
		// Copies the cache, so the bitmap survives when the cache is destroyed in the finally
		// block.
		Bitmap bitmapOfView = Bitmap
				.createBitmap(viewToBeSaved.getDrawingCache());

		try (FileOutputStream fileOutputStream = new FileOutputStream(
					fileNameWithDirectory)) {

			// Writes JPEG at quality 100 and logs whether compress succeeded. A failure to open
			// the file goes to the catch block instead.
			Log.d("Plogging_debug", fileNameWithDirectory
					+ " is done "
					+ bitmapOfView.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream));

		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Plogging_debug", "outputView2ExternalFile failed");
		} finally {
			// Releases the drawing cache whether or not the write succeeded.
			viewToBeSaved.destroyDrawingCache();
			viewToBeSaved.setDrawingCacheEnabled(false);
		}

	}

	public void refreshGalleryWithFile(Context aContext,
			String fileWithAbsolutePath, String mimeType) {
		MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.d("Plogging_debug", "Scanned " + path + "-> uri=" + uri + " done");

			}
		};

		// The scan runs asynchronously, and the listener only logs the resulting path and uri.
		MediaScannerConnection.scanFile(aContext,
				new String[] { fileWithAbsolutePath },
				new String[] { mimeType }, mScanCompletedListener);

	}
}

/*
 * Loads a ViewHolder's image off the UI thread. It maps the image URL to a local cache file via
 * Global.generateGroupIconPathName. On a hit it decodes that file; otherwise it downloads over
 * HTTPS into the file and then decodes it. onPostExecute, on the UI thread, shows the bitmap, or
 * paints the image view white when bm is null.
 */
package com.cyratro.plogging.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.cyratro.plogging.ImageAdapter.ViewHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadImageFromUrl extends AsyncTask<ViewHolder, Void, ViewHolder> {
	
	public static final int TIME_OUT_MILLI_SECOND = 2000;
	
	private boolean debug = false;
	
	private Bitmap doModifyOrientation(File file){
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		Bitmap result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		
		// Only paths whose lowercase form contains ".png" skip orientation correction, so
		// "ICON.PNG" is left as decoded while ".jpg" files go through Global.modifyOrientation.
		if(!file.getAbsolutePath().toLowerCase().contains(".png")){
			result = Global.modifyOrientation(result, file.getAbsolutePath());
		}

		return result;
	}
	
	@Override
	protected ViewHolder doInBackground(ViewHolder... viewHolder) {
		
		ViewHolder result = viewHolder[0];
		
		try{
			Context aContext = ApplicationContextProvider.getContext();
			// A null file means nothing is loaded and bm is not assigned.
			File imageFile = Global.generateGroupIconPathName(aContext, result.imageURL);
			if(imageFile!=null){
				if(imageFile.exists()==true){
					if(debug)
						Log.d("doInBackground", "file existed!!");
	
					result.bm = doModifyOrientation(imageFile);
					
				}else{
			    	// The cast means a URL that does not open an HTTPS connection throws a
			    	// ClassCastException, which the outer catch turns into a null bm.
			    	HttpsURLConnection urlConnection = (HttpsURLConnection)(new URL(result.imageURL).openConnection());
			    	// The 2000 ms limit applies separately to connecting and to each read.
			    	urlConnection.setConnectTimeout(TIME_OUT_MILLI_SECOND);
			    	urlConnection.setReadTimeout(TIME_OUT_MILLI_SECOND);
			    	urlConnection.setUseCaches(false);
			    	urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); 
			    	 
			    	urlConnection.connect();
			    	
			    	int status = urlConnection.getResponseCode(); //open a http connection between your function and web server and transfer back the response code.(400: bad request, 500: internal server error, 200: all right)
			    	if(debug)
			    		Log.d("doInBackground", "getResponseCode="+status);
			    	if (status == HttpURLConnection.HTTP_OK) { // HTTP_OK : 200
				        
			    		InputStream in = urlConnection.getInputStream();
					    
					    OutputStream out = new FileOutputStream(imageFile);
					    
					    // Each read fills up to 4096 bytes, and only the `length` bytes actually
					    // read are written.
					    byte[] buffer = new byte[4096];
						int length;
					
					    try {
						    while((length = in.read(buffer)) != -1){
						    	if(debug)
						    		Log.d("doInBackground", "length="+length);
						
						    	out.write(buffer, 0, length);
						    }
					    } catch (IOException e) {
						    // A partial file would be taken as the cached image by every later call.
						    imageFile.delete();
						    throw e;
					    } finally {
						    // Closes both streams on success and on failure, the output first.
						    out.close();
						    in.close();
					    }
				    	
						// Decodes from the file just written, so fresh downloads and cache hits
						// pass through the same orientation handling.
						result.bm = doModifyOrientation(imageFile);
						
			    	}else{
			    		
			    		// A non-200 status only logs the server's error body and leaves bm
			    		// unassigned.
			    		Log.d("doInBackground", "Error="+readInputStream(urlConnection.getErrorStream()));
			    		
			    	}
					
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including a failed download, clears the bitmap so onPostExecute falls
			// back to the white background.
			result.bm = null;
		}
		
		return result;
    }
	
    @Override
    protected void onPostExecute(ViewHolder result) {
    	boolean isResultNull = result.bm==null?true:false;
    	if(debug)
    		Log.d("DownloadImageFromUrl", "onPostExecute=>isResultNull="+isResultNull);
    	if(isResultNull){
    		result.imageNormal.setBackgroundColor(Color.WHITE);
    	}else{
    		result.imageNormal.setImageBitmap(result.bm);
    	}
    }
    
    /**
     * Joins lines without their line breaks, then closes the reader and with it the stream.
     */
    private String readInputStream(final InputStream is)throws IOException
 	{
 		BufferedReader br = new BufferedReader(new InputStreamReader(is));
 	    StringBuilder strBuilder = new StringBuilder();
 	    	String line = null;
 	    while ((line = br.readLine()) != null)
 	    {
 	        strBuilder.append(line);
 	    }
 	    br.close();
 		return strBuilder.toString();
 	}
}

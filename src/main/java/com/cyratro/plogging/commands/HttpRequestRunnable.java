/*
 * Performs one HTTPS POST on whatever thread runs it and reports the outcome to an
 * HttpResponseHandler as a Message. The body is sent either as raw JSON or, in multipart mode, as
 * a json_data part followed by one image part per img_id entry, with each file path taken from
 * Global.attachedPhotos at the same index. A 200 response sends HTTP_SUCCESS with the body text,
 * an error status sends HTTP_FAILED with the error body, and exceptions send UNKNOWN_ERROR with a
 * short label. The finally block makes the single send of each run.
 */
package com.cyratro.plogging.commands;

import android.os.Message;
import android.util.Log;

import com.cyratro.plogging.utils.Global;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestRunnable implements Runnable {

	/**
	 * Used only as the connect timeout; the read timeout is left at the connection default.
	 */
	public static final int TIME_OUT_MILLI_SECOND = 5000;

	private String mURL;
	private String mBodyString;
	private String mToken;
	/**
	 * When true, run() wraps the body and the attached image files in a multipart form instead of
	 * sending raw JSON.
	 */
	boolean isMultiPart;

	private HttpResponseHandler mHttpResponseHandler;

	/**
	 * Returns the string at key, or an empty string when the lookup throws; the stack trace is
	 * printed and the exception is not rethrown.
	 */
	private String getJsonString(JSONObject object, String key){
		String result = null;

		try {
			result = object.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null)
			result = "";

		return result;
	}


	/**
	 * Plain JSON mode; a null token leaves out the Authorization header.
	 */
	public HttpRequestRunnable(String url, String token, String bodyString, HttpResponseHandler handler) {
		mURL = url;
		mBodyString = bodyString;
		mHttpResponseHandler = handler;
		mToken = token;
		isMultiPart = false;
	}

	public HttpRequestRunnable(String url, String token, String bodyString, HttpResponseHandler handler, boolean isMultiPart) {
		mURL = url;
		mBodyString = bodyString;
		mHttpResponseHandler = handler;
		mToken = token;
		this.isMultiPart = isMultiPart;
	}

	@Override
	public void run() {
		// Starts blank, so a non-200 status that does not throw ends with a message whose what is
		// 0, which HttpResponseHandler's switch ignores.
		Message msg = new Message();
		HttpsURLConnection con = null;

		try {
			URL url = new URL(mURL);
			// The cast requires an https URL; any other scheme throws ClassCastException, which
			// the generic Exception branch reports as UNKNOWN_ERROR.
			con = (HttpsURLConnection)url.openConnection();	
			con.setConnectTimeout(TIME_OUT_MILLI_SECOND);
			con.setDoInput(true);
			// With output enabled and no method set, HttpURLConnection sends the request as a
			// POST.
			con.setDoOutput(true);
			if (isMultiPart)
				con.setRequestProperty("Content-Type","multipart/form-data; boundary===================================");
			else
				con.setRequestProperty("Content-Type","application/json; charset=UTF-8");
			if (mToken != null)
				con.setRequestProperty("Authorization", "Bearer " + mToken);
			con.connect();

			OutputStream dos = new BufferedOutputStream(con.getOutputStream());

			// Encoded once; in multipart mode the same bytes become the json_data part.
			byte[] datas = mBodyString.getBytes("UTF-8");
			if (isMultiPart){
				String boundary_hyphen = "--";
				String boundary = "==================================";

				// Two CRLFs come before the first boundary delimiter, and each delimiter is "--"
				// followed by the boundary and a CRLF.
				dos.write("\r\n".getBytes());
				dos.write("\r\n".getBytes());
				dos.write(boundary_hyphen.getBytes());
				dos.write(boundary.getBytes());
				dos.write("\r\n".getBytes());
				
				String bodyDisposition = "Content-Disposition: form-data;name=\"json_data\"";

				if (Global.D) Log.d("Plogging_debug", "bodyDisposition=" + bodyDisposition);
				dos.write(bodyDisposition.getBytes());
				dos.write("\r\n".getBytes());				    
				dos.write("\r\n".getBytes());
				dos.write(datas, 0, datas.length);
				dos.write("\r\n".getBytes());

				ArrayList<String> imgArray = null;
				JSONArray jsonArray = null;
				// The image names are the img_id array parsed back out of the JSON body string, so
				// the parts sent follow what the request builder put there.
				jsonArray = Global.invertString2JSONArray(Global.getResponseValue(mBodyString, "img_id"));
				imgArray = new ArrayList<String>(Global.invertJSONArray2List(jsonArray));
				// Index i addresses both the img_id entry and Global.attachedPhotos, so both lists
				// must be in the same order and attachedPhotos must have an entry for every i
				// reached.
				for(int i=0;i<imgArray.size();i++){
					String imgName = imgArray.get(i);
					// An invalid name writes no part, but i still advances, which keeps the index
					// pairing with attachedPhotos intact.
					if (Global.checkStringIsValid(imgName)==false)
						continue;

					dos.write(boundary_hyphen.getBytes());
					dos.write(boundary.getBytes());
					dos.write("\r\n".getBytes());

					//get rid of file extension name
					if (imgName.contains(".")){
						// Example: "photo.v2.jpg" becomes "photo.v2" because only the text after
						// the last dot is removed; the result is the part's field name.
						imgName = imgName.substring(0, imgName.lastIndexOf("."));
					}

					if (Global.D) Log.d("Plogging_debug", "imgName=" + imgName);

					String attachedFilePath = Global.attachedPhotos.get(i).getBmFilePath();

					if (Global.D) Log.d("Plogging_debug", "attachedFilePath=" + attachedFilePath);

					// The filename sent is the full local path of the attached file.
					String strContentDisposition = String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"",
							imgName, attachedFilePath);
					if (Global.D) Log.d("Plogging_debug", "strContentDisposition=" + strContentDisposition);
					
					dos.write(strContentDisposition.getBytes());
					dos.write("\r\n".getBytes());
					
					dos.write("Content-Type: image/jpg".getBytes());
					dos.write("\r\n".getBytes());
					dos.write("\r\n".getBytes());

					//read and write image
					FileInputStream mFileInputStream = new FileInputStream(new File(attachedFilePath));
					// The buffer is sized by the first available() count; for an empty file the
					// read returns 0, the loop is skipped and the part carries headers with no
					// data.
					int bytesAvailable = mFileInputStream.available();

					byte[] buffer = new byte[bytesAvailable];

					int bufferBytes = mFileInputStream.read(buffer, 0, bytesAvailable);
					while (bufferBytes>0) 
					{						
						dos.write(buffer, 0, bytesAvailable);
						bytesAvailable = mFileInputStream.available();
						bufferBytes = mFileInputStream.read(buffer, 0, bytesAvailable);
					}					
					mFileInputStream.close();
					
					dos.write("\r\n".getBytes());					
				}

				// Cleared only after every part is written, so each set of attached paths serves
				// one upload; the closing delimiter ends with "--".
				Global.attachedPhotos.clear();				
				dos.write(boundary_hyphen.getBytes());				
				dos.write(boundary.getBytes());
				dos.write(boundary_hyphen.getBytes());
				dos.write("\r\n".getBytes());
			}
			else {
				dos.write(datas, 0, datas.length);
			}

			dos.flush();

			// Blocks until the server replies with a status line.
			int responseCode = con.getResponseCode();
			Log.d("Plogging_debug","http code " + responseCode);

			DataInputStream Cin = new DataInputStream(con.getInputStream());
			// Reads the whole body line by line, and each line, including the last, gets a
			// trailing newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(Cin, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			String result = sb.toString();

			if (responseCode == HttpsURLConnection.HTTP_OK){
				msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.HTTP_SUCCESS, result);
			}

			Cin.close();
			dos.close();
		} catch (SocketException e) {
			e.printStackTrace();
			// failure of connection
			msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.UNKNOWN_ERROR, "SocketException");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.UNKNOWN_ERROR, "MalformedURLException");
		} catch (ProtocolException e) {
			e.printStackTrace();
			msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.UNKNOWN_ERROR, "ProtocolException");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.UNKNOWN_ERROR, "SocketTimeoutException");
		} catch (IOException e) {
			// error status codes make getInputStream() throw, so the error body is read here
			try {
				// If con is still null or has no error stream, the inner catch reports UNKNOWN_ERROR.
				DataInputStream Cin = new DataInputStream(con.getErrorStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(Cin, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				String result = sb.toString();

				// Every error status read from the error stream is sent as HTTP_FAILED, so a 404
				// or 500 is reported with the same code as a 401.
				msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.HTTP_FAILED, result);
				Cin.close();
			} catch (Exception e1) {
				// On this path the outer exception's trace is printed, and the text is the fixed
				// label "IOException".
				e.printStackTrace();
				msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.UNKNOWN_ERROR, "IOException");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = mHttpResponseHandler.obtainMessage(HttpResponseHandler.UNKNOWN_ERROR, "Exception");
		} finally {
			mHttpResponseHandler.sendMessage(msg);
			// Skipped when the URL could not be parsed or opened before con was assigned.
			if (con != null)
				con.disconnect();
		}
	}
}

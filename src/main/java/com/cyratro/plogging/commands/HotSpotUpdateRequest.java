/*
 * Builds the hotspot upload request from its type, coordinates, address fields and note. The
 * attached photos are filtered to those with a valid file path, stored in Global.attachedPhotos
 * and listed as an img_id JSON array in the body. The multipart sender later reads both of these
 * to stream the image files.
 */
package com.cyratro.plogging.commands;

import com.cyratro.plogging.AttachedPhoto;
import com.cyratro.plogging.utils.Global;

import java.util.ArrayList;

import org.json.JSONArray;

public class HotSpotUpdateRequest extends ServerRequest {
    final boolean isDebug = false;

	public HotSpotUpdateRequest(ServerResponseHandler responseHandler,
                                int type, double lat, double lng, String country, String city,
                                String region, String note, ArrayList<AttachedPhoto> imgArray, String token){
		super(ServerRequestURL.UPLOAD_HOT_SPOT, responseHandler);

		setRequestBody("Command", "uploadHotspot");
		setRequestBody("type", type);
		setRequestBody("lat", lat);
		setRequestBody("lng", lng);
		setRequestBody("country", country);
		setRequestBody("city", city);
		setRequestBody("region", region);
		setRequestBody("note", note);

		if (imgArray != null){
			// Walks backwards so that removing an entry does not shift the indexes still to be
			// checked; this changes the caller's list in place.
			for (int i = imgArray.size() - 1; i >= 0; i--) {
				if (Global.checkStringIsValid(imgArray.get(i).getBmFilePath()) == false){
					imgArray.remove(i);
				}
			}
			
			// Stored globally because the multipart upload pairs the img_id entry at index i with
			// Global.attachedPhotos at the same index to find the file to send.
			Global.attachedPhotos = imgArray;
			
			// When no photos survive the filter, img_id is left out of the body entirely.
			if (imgArray.size() > 0){
				JSONArray jsonArray = Global.translatePhotoArrayToJsonArray(imgArray, true);
				setRequestBody("img_id", jsonArray);
			}
		}

		setToken(token);
	}
}

/*
 * Builds a hotspot search around a point. The body holds the command, latitude, longitude, radius,
 * integer type and country code. The token is set last; this order is fine because sendRequest
 * reads the token only when it sends.
 */
package com.cyratro.plogging.commands;

import android.util.Log;

public class QueryHotSpotRequest extends ServerRequest {
	final boolean isDebug = false;
	
	public QueryHotSpotRequest(ServerResponseHandler serverResponseHandler, 
								int type, 
								double latitude, 
								double longitude,
								int radius,
								String cntyCode,
								String token) {
		super(ServerRequestURL.QUERY_HOT_SPOT, serverResponseHandler);
	    setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_QUERY_HOT_SPOT);
		setRequestBody(JsonParameter.KEY_LATITUDE, latitude);
	    setRequestBody(JsonParameter.KEY_LONGITUDE, longitude);
	    // Logs the coordinates every time the constructor runs, with no Global.D check.
	    Log.d("QueryHotSpotRequest", "lat="+latitude+",lng="+longitude);
	    setRequestBody(JsonParameter.KEY_RADIUS, radius);
	    setRequestBody(JsonParameter.KEY_TYPE, type);
	    // The country code argument is sent under the "country" key.
	    setRequestBody(JsonParameter.KEY_COUNTRY, cntyCode);
	    setToken(token);
	}
}

/*
 * Builds a query for the token holder's hotspots; the body holds only the command.
 */
package com.cyratro.plogging.commands;

public class QueryMyHotSpotRequest extends ServerRequest {
	public QueryMyHotSpotRequest(ServerResponseHandler serverResponseHandler, String token){
		super(ServerRequestURL.QUERY_MY_HOT_SPOT, serverResponseHandler);
		setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_QUERY_MY_HOT_SPOT);
		setToken(token);
	}
}

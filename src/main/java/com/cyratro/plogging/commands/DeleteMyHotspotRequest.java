/*
 * Builds a server request that deletes one hotspot by its ID, sending the token and the hotspot ID
 * with a command name in the body.
 */
package com.cyratro.plogging.commands;

public class DeleteMyHotspotRequest extends ServerRequest {

	public DeleteMyHotspotRequest(ServerResponseHandler responseHandler,
			String token, int hotspotID){
		super(ServerRequestURL.DELETE_MY_HOT_SPOT, responseHandler);

		setToken(token);
		setRequestBody("Command", "deleteMyHotspot");
		setRequestBody("hotspot_id", hotspotID);
	}
}

/*
 * Builds a badge unlock call with the given token and a body holding the unlock command and the
 * badge id under "uuid".
 */
package com.cyratro.plogging.commands;

public class UnlockPersonalBadgeRequest extends ServerRequest {
	public UnlockPersonalBadgeRequest(ServerResponseHandler serverResponseHandler, String token, String uuid) {
		super(ServerRequestURL.UNLOCK_PERSONAL_BADGE, serverResponseHandler);
		setToken(token);
		setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_UNLOCK_PERSONAL_BADGE);
		setRequestBody(JsonParameter.KEY_UUID_ID, uuid);
	}  
}

/*
 * Builds a badge query whose body holds only the badge command; the token is set apart from the
 * body.
 */
package com.cyratro.plogging.commands;

public class PersonalBadgeRequest extends ServerRequest {

	public PersonalBadgeRequest(ServerResponseHandler serverResponseHandler, String token) {
	      super(ServerRequestURL.PERSONAL_BADGE, serverResponseHandler);
		  setToken(token);
	      setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_PERSONAL_BADGE);
	}
}

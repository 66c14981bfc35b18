/*
 * Builds an achievement query with the given token and only the command in its body.
 */
package com.cyratro.plogging.commands;

public class PersonalAchievementRequest extends ServerRequest {
	public PersonalAchievementRequest(ServerResponseHandler serverResponseHandler, String token) {
		super(ServerRequestURL.PERSONAL_ACHIEVEMENT, serverResponseHandler);
		  setToken(token);
	      setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_PERSONAL_ACHIEVEMENT);
	}
}

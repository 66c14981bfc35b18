/*
 * Builds a getMyTrashInfo call with the given token and only the command in its body.
 */
package com.cyratro.plogging.commands;

public class PersonalDataSummaryRequest extends ServerRequest {
	public PersonalDataSummaryRequest (ServerResponseHandler serverResponseHandler, String token){
		super(ServerRequestURL.GET_MY_TRASH_INFO, serverResponseHandler);
        setToken(token);
        setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_GET_MY_TRASH_INFO);
	}
}

/*
 * Builds a token-carrying server request for the group icon list; the body holds only the command
 * name.
 */
package com.cyratro.plogging.commands;

public class GroupIconListRequest extends ServerRequest {

	public GroupIconListRequest(ServerResponseHandler responseHandler, String token){
		super(ServerRequestURL.GROUP_ICON_LIST, responseHandler);

		setToken(token);
		setRequestBody("Command", "groupIconList");
	}
}

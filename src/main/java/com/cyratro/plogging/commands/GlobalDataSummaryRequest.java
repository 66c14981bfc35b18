/*
 * Builds a token-carrying server request for the total trash info summary; the body holds only the
 * command name.
 */
package com.cyratro.plogging.commands;

public class GlobalDataSummaryRequest extends ServerRequest {

    public GlobalDataSummaryRequest(ServerResponseHandler responseHandler, String token){
		super(ServerRequestURL.GET_TOTAL_TRASH_INFO, responseHandler);

        setToken(token);
		setRequestBody("Command", "getTotalTrashInfo");
	}
}

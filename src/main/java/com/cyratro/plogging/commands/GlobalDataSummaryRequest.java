package com.cyratro.plogging.commands;

public class GlobalDataSummaryRequest extends ServerRequest {

    public GlobalDataSummaryRequest(ServerResponseHandler responseHandler, String token){
		super("https://app-backend.example/api/getTotalTrashInfo", responseHandler);

        setToken(token);
		// The body holds only the command; the token identifies the caller.
		setRequestBody("Command", "getTotalTrashInfo");
	}
}

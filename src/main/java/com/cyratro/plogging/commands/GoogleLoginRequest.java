/*
 * Builds a server request that sends a Google ID token to the authentication endpoint, with no
 * token set, matching the Facebook login request.
 */
package com.cyratro.plogging.commands;

public class GoogleLoginRequest extends ServerRequest {
	public GoogleLoginRequest(ServerResponseHandler responseHandler,
			String ggIdToken){
		super(ServerRequestURL.GOOGLE_AUTHENTICATION, responseHandler);

		setRequestBody("Command", "googleAuthentication");
		setRequestBody("id_token", ggIdToken);
	}
}

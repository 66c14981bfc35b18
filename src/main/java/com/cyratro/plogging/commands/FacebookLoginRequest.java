/*
 * Builds a server request that sends a Facebook ID token to the authentication endpoint; unlike
 * most requests here, it sets no token.
 */
package com.cyratro.plogging.commands;

public class FacebookLoginRequest extends ServerRequest {
	public FacebookLoginRequest(ServerResponseHandler responseHandler,
			String fb_Id_Token){
		super(ServerRequestURL.FACEBOOK_AUTHENTICATION, responseHandler);

		setRequestBody("Command", "facebookAuthentication");
		setRequestBody("id_token", fb_Id_Token);
	}
}

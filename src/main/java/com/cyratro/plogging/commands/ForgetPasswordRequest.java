/*
 * Builds a server request that asks for a password reset for the given email, with no token set.
 */
package com.cyratro.plogging.commands;

public class ForgetPasswordRequest extends ServerRequest {

	public ForgetPasswordRequest(ServerResponseHandler responseHandler, String email){
		super(ServerRequestURL.FORGET_PASSWORD, responseHandler);

		setRequestBody("Command", "forgetPassword");
		setRequestBody("email", email);
	}
}

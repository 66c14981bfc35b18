/*
 * Builds a sign-up call with the register command, email and password, plus a name taken from the
 * email when one can be split out.
 */
package com.cyratro.plogging.commands;

public class RegisterRequest extends ServerRequest {
	   public RegisterRequest(ServerResponseHandler serverResponseHandler, String email, String password) {
		    super(ServerRequestURL.REGISTER, serverResponseHandler);
		    setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_REGISTER);
		    String[] email_array = email.split("@");
		    if (email_array.length > 1) {
		      setRequestBody(JsonParameter.KEY_NAME, email_array[0]);
		    }
		    setRequestBody(JsonParameter.KEY_EMAIL, email);
		    setRequestBody(JsonParameter.KEY_PASSWORD, password);
		  }
}

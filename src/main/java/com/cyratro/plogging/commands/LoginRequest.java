/*
 * Builds a login call whose body holds the login command, email and password; no token is set, so
 * the token stays null.
 */
package com.cyratro.plogging.commands;

public class LoginRequest extends ServerRequest {
	
	   public LoginRequest(ServerResponseHandler serverResponseHandler, String email, String password){
		   super(ServerRequestURL.LOGIN, serverResponseHandler);
		   setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_LOGIN);
		   setRequestBody(JsonParameter.KEY_EMAIL, email);
		   setRequestBody(JsonParameter.KEY_PASSWORD, password);
	   }
   }

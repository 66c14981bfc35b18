/*
 * Builds a password-change call with the given token and a body holding the update command, the
 * email and the new password.
 */
package com.cyratro.plogging.commands;

import android.util.Log;

import com.cyratro.plogging.utils.Global;

public class ModifyPassword extends ServerRequest {
	public ModifyPassword(ServerResponseHandler serverResponseHandler, 
								String token, 
								String email, 
								String newPassword) {
		super(ServerRequestURL.MODIFY_PASSWORD,
			    serverResponseHandler);
	      setToken(token);
		  setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_MODIFY_PASSWORD);
		  setRequestBody(JsonParameter.KEY_EMAIL, email);
		  // Logging runs only while Global.D is on; after the password is set, only a fixed marker
		  // is logged, never its value.
		  if(Global.D) Log.d("ModifyPassword", "email=" + email);
		  setRequestBody(JsonParameter.KEY_PASSWORD, newPassword);
		  if(Global.D) Log.d("ModifyPassword","newPassword set");
	}
}

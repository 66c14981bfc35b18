/*
 * Runs on the Looper of the thread that constructs it and turns each Message from
 * HttpRequestRunnable into a call on the wrapped ServerResponseHandler, passing the message text
 * as a String.
 */
package com.cyratro.plogging.commands;

import android.os.Handler;
import android.os.Message;

public class HttpResponseHandler extends Handler {

	public static final int HTTP_SUCCESS = 200;
	/**
	 * Used for every error status read from the error stream, not only 401.
	 */
	public static final int HTTP_FAILED = 401;
	public static final int UNKNOWN_ERROR = -1;

	private ServerResponseHandler mServerResponseHandler;


	public HttpResponseHandler(ServerResponseHandler handler){
		mServerResponseHandler = handler;
	}

    @Override
    public void handleMessage(Message message){
    	// Any other what value, such as 0 from a blank Message, is dropped with no callback.
    	switch(message.what){
    	case HTTP_SUCCESS: 
    		mServerResponseHandler.responseSuccess(HTTP_SUCCESS, (String) message.obj);
    		break;
    	case HTTP_FAILED:
    		mServerResponseHandler.responseFailed(HTTP_FAILED, (String) message.obj);
    		break;
    	case UNKNOWN_ERROR:
    		mServerResponseHandler.unknownError((String)message.obj);		
    		break;
    	}
    }
}

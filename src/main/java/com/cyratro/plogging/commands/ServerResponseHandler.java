package com.cyratro.plogging.commands;

/**
 * Callbacks for one request's outcome. commandId tells which command the result belongs to, and
 * unknownError carries no id.
 */
public interface ServerResponseHandler {
	/** Response if command is success
	 * @param commandId
	 * 		command identifier
	 * @param response
	 * 		server response
	 */
	public void responseSuccess(int commandId, String response);
	
	/** Response if command is fail
	 * @param commandId
	 * 		command identifier
	 * @param response
	 * 		server response
	 */
	public void responseFailed(int commandId, String response);
	
	
	/** Response on an unknown error
	 * @param response
	 * 		server response
	 */
	public void unknownError(String response);
}

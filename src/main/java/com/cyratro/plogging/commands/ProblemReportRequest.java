/*
 * Builds a problem report with the given token, the report command, the title as given and the
 * content behind the platform tag.
 */
package com.cyratro.plogging.commands;

public class ProblemReportRequest extends ServerRequest {
	public ProblemReportRequest(ServerResponseHandler serverResponseHandler,
				String token,
				String title,
				String content){
		super(ServerRequestURL.PROBLEM_REPORT, serverResponseHandler);
		setToken(token);
		setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_PROBLEM_REPORT);
		setRequestBody(JsonParameter.KEY_PROBLEM_TITLE, title);
		// prefix the content with the platform tag
		setRequestBody(JsonParameter.KEY_PROBLEM_CONTENT, JsonParameter.TAG_ANDROID+content);
	}
}

/*
 * Lists the endpoint URLs that the request subclasses pass to the ServerRequest constructor.
 * ServerRequest stores the URL, sends the body there in sendRequest and returns it from getApiUrl.
 * Each URL joins URL_PREFIX to a path once, when the class is initialized.
 */
package com.cyratro.plogging.commands;

public class ServerRequestURL {
	/**
	 * Every endpoint below begins with this prefix, so changing it moves all of them together.
	 */
	public final static String URL_PREFIX = "https://server.example";

	// sign up
	public final static String LOGIN = URL_PREFIX + "/api/login";
	public final static String REGISTER = URL_PREFIX + "/api/register";
	public final static String GOOGLE_AUTHENTICATION = URL_PREFIX + "/api/googleAuthentication";
	public final static String FACEBOOK_AUTHENTICATION = URL_PREFIX + "/api/facebookAuthentication";
	
	// update trash info
	public final static String UPDATE_TRASH_INFORMATION = URL_PREFIX + "/api/updateTrashInfo";
	
	// personal badges
	public final static String PERSONAL_BADGE = URL_PREFIX + "/api/queryPersonalBadge";
	public final static String PERSONAL_ACHIEVEMENT = URL_PREFIX + "/api/queryPersonalAchievement";
	public final static String UNLOCK_PERSONAL_BADGE = URL_PREFIX + "/api/unlockPersonalBadge";
	public final static String GROUP_ICON_LIST = URL_PREFIX + "/api/groupIconList";
	
	// personal records
	public final static String GET_MY_TRASH_INFO = URL_PREFIX + "/api/getMyTrashInfo";
	public final static String GET_TOTAL_TRASH_INFO = URL_PREFIX + "/api/getTotalTrashInfo";
	
	// hot spots
	public final static String QUERY_HOT_SPOT = URL_PREFIX + "/api/queryHotspot";
	/**
	 * Only this path has a v2 segment; its command constant in JsonParameter is still
	 * "uploadHotspot".
	 */
	public final static String UPLOAD_HOT_SPOT = URL_PREFIX + "/api/v2/uploadHotspot";
	public final static String QUERY_MY_HOT_SPOT = URL_PREFIX + "/api/queryMyHotspot";
	public final static String DELETE_MY_HOT_SPOT = URL_PREFIX + "/api/deleteMyHotspot";
	
	// problem report
	public final static String PROBLEM_REPORT = URL_PREFIX + "/api/problem_report";
	
	// modify password
	public final static String MODIFY_PASSWORD = URL_PREFIX + "/api/updatePassword";

	// account
	public final static String FORGET_PASSWORD = URL_PREFIX + "/api/forgetPassword";
}

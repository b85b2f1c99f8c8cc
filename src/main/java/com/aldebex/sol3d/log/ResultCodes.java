/*
 * Turns numeric result codes into readable names for log and message text. Unknown codes still
 * produce a string containing the number, so callers never receive null.
 */
package com.aldebex.sol3d.log;

import android.app.Activity;

/**
 * Names for the service and activity result codes that SignInFailureReason prints.
 */
public class ResultCodes {
	/**
	 * The array position is the code: index 4 yields SIGN_IN_REQUIRED. Reordering or removing an
	 * entry shifts every name after it.
	 */
	private static final String[] serviceNames = { "SUCCESS", "SERVICE_MISSING", "SERVICE_VERSION_UPDATE_REQUIRED",
			"SERVICE_DISABLED", "SIGN_IN_REQUIRED", "INVALID_ACCOUNT", "RESOLUTION_REQUIRED", "NETWORK_ERROR",
			"INTERNAL_ERROR", "SERVICE_INVALID", "DEVELOPER_ERROR", "LICENSE_CHECK_FAILED" };

	public static String serviceCodeName(int code) {
		// The bounds check turns codes such as -1 or 12 into "Unknown service code -1" instead of
		// an ArrayIndexOutOfBoundsException.
		return code >= 0 && code < serviceNames.length ? serviceNames[code] : "Unknown service code " + code;
	}

	public static String activityCodeName(int code) {
		// RESULT_OK and RESULT_CANCELED come from Activity; the 10001 to 10008 cases are matched
		// by literal value here.
		switch (code) {
		case Activity.RESULT_OK: return "RESULT_OK";
		case Activity.RESULT_CANCELED: return "RESULT_CANCELED";
		case 10001: return "RESULT_RECONNECT_REQUIRED";
		case 10002: return "RESULT_SIGN_IN_FAILED";
		case 10003: return "RESULT_LICENSE_FAILED";
		case 10004: return "RESULT_APP_MISCONFIGURED";
		case 10005: return "RESULT_LEFT_ROOM";
		case 10006: return "RESULT_NETWORK_FAILURE";
		case 10007: return "RESULT_SEND_REQUEST_FAILED";
		case 10008: return "RESULT_INVALID_ROOM";
		default: return "Unknown activity result code " + code;
		}
	}
}

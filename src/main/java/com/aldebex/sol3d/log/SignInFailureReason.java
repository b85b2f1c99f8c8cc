/*
 * Holds a sign-in service error code and an activity result code, using -100 to mean no activity
 * result. toString names both codes through ResultCodes and leaves out the activity part when it
 * is -100, giving "SignInFailureReason(serviceErrorCode:<name>)".
 */
package com.aldebex.sol3d.log;

public class SignInFailureReason {
	// service error code:
	int serviceErrorCode = 0;
	/**
	 * Activity result code, or -100 if none was set.
	 */
	int activityResultCode = -100;

	public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
		this.serviceErrorCode = serviceErrorCode;
		this.activityResultCode = activityResultCode;
	}

	public int getServiceErrorCode() {
		return serviceErrorCode;
	}

	public int getActivityResultCode() {
		return activityResultCode;
	}

	public SignInFailureReason(int serviceErrorCode) {
		this(serviceErrorCode, -100);
	}

	@Override
	public String toString() {
		return "SignInFailureReason(" 
		+ "serviceErrorCode:" + ResultCodes.serviceCodeName(serviceErrorCode)
		+ ( 
			(activityResultCode != -100)
			?
			",activityResultCode:" + ResultCodes.activityCodeName(activityResultCode) + ")"
			: ")");
	}
}

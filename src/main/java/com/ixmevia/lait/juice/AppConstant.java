package com.ixmevia.lait.juice;

/**
 * Account, app and developer identifiers, shared as static constants.
 */
public class AppConstant {

	// Replace with your account id
	public static final String account_Id = "YOUR_ACCOUNT_ID";

	// Replace with your app id which you get at the time of new app creation
	public static final String app_Id = "YOUR_APP_ID";

	// Replace with your own developer id in short called Hashcode
	public static final String hash_Code = "YOUR_HASH_CODE";
}

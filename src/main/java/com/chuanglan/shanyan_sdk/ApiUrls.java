package com.chuanglan.shanyan_sdk;

/*
 * Endpoints and delimiter used by the SDK.
 */
public abstract class ApiUrls {

	/** The access account initialization url. */
	public static String accountInitUrl = "https://api.example/flash/thin/accountInit/v3";

	/** The log report url. */
	public static String logUrl = "https://log.example/log/fdr/v3";

	/** Delimiter string. */
	public static String delimiter = "h,";

}

/*
 * Adds two request-type codes, 9101 for authorization and 9102 for fetching third-party app keys,
 * to the interface it extends.
 */
package com.drateno.sdk;

/**
 * Common request type
 * 
 */
public interface Yodo1RequestTypeCommon extends YoSDKFinalBase {
	
	public static final int DRATENO_REQUEST_DRATENO_AUTHORIZE            = 9101;
	public static final int DRATENO_REQUEST_GET_THIRDPARTY_APPKEYS     = 9102;

}

/*
 * Passes request results to a Yodo1RequestListener and skips null listeners. callFailed builds the
 * response from the request type, false and -1.
 */
package com.drateno.sdk;

/**
 * Common UI callback for sending response event
 * 
 */
public class RequestCallbacks {
	
	public static void callComplete (Yodo1SDKResponse responseObject, Yodo1RequestListener listener) {
		
		if (listener != null) {
			listener.onYodo1RequestComplete (responseObject);
		}
	}
	
	public static void callFailed (int requestType, Yodo1RequestListener listener) {
		
		if (listener != null) {
			Yodo1SDKResponse responseObject = new Yodo1SDKResponse (requestType, false, -1);
			listener.onYodo1RequestComplete (responseObject);
		}
	}
	
	
}

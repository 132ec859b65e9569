package com.drateno.sdk;

/**
 * Receives the outcome of one request, success or failure alike, on the main thread.
 */
public interface Yodo1RequestListener {

	void onYodo1RequestComplete(Yodo1SDKResponse responseObject);
}

/*
 * Callbacks that a load request reports to: a retry notice and the result.
 */
package com.drateno.util.image;

public interface LoadListener {
	void onLoaded(LoadInfo info);
	void onRetry();
}

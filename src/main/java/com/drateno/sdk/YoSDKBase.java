package com.drateno.sdk;

/**
 * Marks the types the SDK offers to its callers.
 */
public interface YoSDKBase {
}

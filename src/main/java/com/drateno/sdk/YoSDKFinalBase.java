package com.drateno.sdk;

/**
 * Marks the SDK's entry classes and its constant interfaces.
 */
public interface YoSDKFinalBase {
}

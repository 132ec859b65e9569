package com.drateno.sdk;

/**
 * Marks the classes that read and write the keys of the server's JSON.
 */
public interface SDKKeys {
}

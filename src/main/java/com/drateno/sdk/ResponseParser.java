/*
 * Turns a Yodo1SDKResponse into an object of the implementer's choosing.
 */
package com.drateno.sdk;

public interface ResponseParser {

	Object parseResponse(Yodo1SDKResponse resp);
}

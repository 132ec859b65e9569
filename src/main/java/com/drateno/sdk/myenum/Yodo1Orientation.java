package com.drateno.sdk.myenum;

/**
 * Orientation of the SDK's screens; without one they follow the sensor.
 */
public enum Yodo1Orientation {
	LANDSCAPE,
	PORTRAIT
}

// Stand-in for the engine's accelerometer (com.hg.android.UI), written from the game's calls: it
// passes the SensorManager's readings, in g along the screen's axes, to one delegate.
package com.hg.android.UI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.hg.android.CoreGraphics.ResHandler;

public class UIAccelerometer implements SensorEventListener {
	/** What receives the readings (the engine's layers). */
	public interface UIAccelerometerDelegate {
		void accelerometer(Sensor sensor, UIAcceleration acceleration);
	}

	private static UIAccelerometer shared;
	private UIAccelerometerDelegate delegate;

	public static UIAccelerometer sharedAccelerometer() {
		if (shared == null)
			shared = new UIAccelerometer();
		return shared;
	}

	private static SensorManager sensorManager() {
		Context c = ResHandler.getContext();
		return c == null ? null : (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean hasAccelerometer() {
		SensorManager sm = sensorManager();
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	/** Starts readings for the given delegate; null stops them. */
	public void setDelegate(UIAccelerometerDelegate d) {
		SensorManager sm = sensorManager();
		if (sm == null)
			return;
		sm.unregisterListener(this);
		delegate = d;
		if (d != null && hasAccelerometer())
			sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (delegate == null)
			return;
		// The sensor's axes are the device's; the screen's x is one of them, by rotation.
		int rotation = ((WindowManager) ResHandler.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		float x;
		switch (rotation) {
		case Surface.ROTATION_90:
			x = -event.values[1];
			break;
		case Surface.ROTATION_180:
			x = -event.values[0];
			break;
		case Surface.ROTATION_270:
			x = event.values[1];
			break;
		default:
			x = event.values[0];
		}
		UIAcceleration a = new UIAcceleration();
		// Gravity's pull, as the UIAcceleration the engine is modelled on reports it.
		a.x = -x / SensorManager.GRAVITY_EARTH;
		delegate.accelerometer(event.sensor, a);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

/*
 * Watches the accelerometer and reports a shake when two samples taken at least a second apart
 * differ by a vector length of 2.0 or more. start registers with the sensor manager once and
 * resets the baseline, and stop unregisters. Each qualifying sample calls the OnShakeListener with
 * a fixed strength of 0.8, so a listener is expected to be set before start.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

public class ShakeDetector
implements SensorEventListener
{
	public static final String TAG = ShakeDetector.class.getSimpleName();
	private final SensorManager sensorManager;
	private OnShakeListener listener;
	private long lastShakeTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private final float noiseLevel = 1F/10F;
	private boolean registered = false;
	private boolean active = false;
	private boolean baselineSet = false;
	
	private final float shakeThreshold = 8F/10F;

	public ShakeDetector(Context context)
	{
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setShakeListener(OnShakeListener onshakelistener)
	{
		listener = onshakelistener;
	}

	public void start()
	{
		if(!registered)
		{
			registered = true;
			// getDefaultSensor(1) asks for Sensor.TYPE_ACCELEROMETER, and rate 1 is
			// SensorManager.SENSOR_DELAY_GAME.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(1), 1);
		}
		// The first sample after start sets the baseline and is not measured against zero.
		lastX = lastY = lastZ = 0.0F;
		baselineSet = false;
		active = true;
		// Because the clock starts here, no sample is used until a full second after start.
		lastShakeTime = System.currentTimeMillis();
	}

	public void stop()
	{
		if(registered)
		{
			registered = false;
			sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(1));
		}
	}

	public void onSensorChanged(SensorEvent sensorevent)
	{
		long now = System.currentTimeMillis();
		// sample at most once per second
		if(now - lastShakeTime < 1000L)
		{
			return;
		} else
		{
			lastShakeTime = now;
			float x = sensorevent.values[0];
			float y = sensorevent.values[1];
			float z = sensorevent.values[2];
			float deltaX = Math.abs(lastX - x);
			float deltaY = Math.abs(lastY - y);
			float deltaZ = Math.abs(lastZ - z);
			lastX = x;
			lastY = y;
			lastZ = z;
			if(!baselineSet)
			{
				baselineSet = true;
				return;
			}
			// Example: deltas of 1.2, 1.6 and 0 give sqrt(1.44 + 2.56) = 2.0, which reports a
			// shake, while deltas of 1, 1 and 1 give about 1.73 and do not.
			if(FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) >= 2.0F)
				listener.onShake(0.8F, false);
			return;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

}

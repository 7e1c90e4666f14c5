/*
 * Detects shakes from the accelerometer through a process-wide singleton. getInstance attaches the
 * sensor service once a context is available. registerListener and unregisterListener start and
 * stop events, and setOnShakeListener chooses who is told. Each event compares the acceleration's
 * magnitude with the threshold and rate-limits the callback using the time of the last shake.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the device is shaken (the accelerometer above twice the earth's
 * gravity), at most once a second. Without a context yet it listens to nothing.
 */
public class ShakeUtils implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private static final float SHAKE_ACCELERATION = 2 * SensorManager.GRAVITY_EARTH;
    private static final long SHAKE_INTERVAL = 1000;

    /**
     * One shared instance means one listener slot: a later setOnShakeListener replaces the earlier
     * one for every caller.
     */
    private static volatile ShakeUtils sInstance;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    /**
     * Starts at 0, so the first strong enough reading always passes the interval check.
     */
    private long mLastShakeTime;

    public static ShakeUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ShakeUtils.class) {
                if (sInstance == null) {
                    sInstance = new ShakeUtils();
                }
            }
        }
        // The sensor service is set only once; calls with a null context before that leave
        // registerListener doing nothing.
        if (sInstance.mSensorManager == null && context != null) {
            // The application context is kept when there is one, so the long-lived singleton does
            // not keep an Activity alive.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sInstance.mSensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        }
        return sInstance;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    public void registerListener() {
        // A device without an accelerometer gives a null sensor, and registration is then skipped.
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterListener() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // Gravity alone gives a magnitude near 9.8, below the 2 × 9.8 ≈ 19.6 threshold. Readings
        // of (12, 12, 9.8) give sqrt(144 + 144 + 96) ≈ 19.6, just at the edge, so only a real jolt
        // counts. Repeats within 1000 ms are then ignored.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION && now - mLastShakeTime > SHAKE_INTERVAL) {
            mLastShakeTime = now;
            if (mOnShakeListener != null) {
                mOnShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

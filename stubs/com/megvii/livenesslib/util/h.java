// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. h: watches the accelerometer to tell whether the phone is held upright, as a scan needs.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class h implements SensorEventListener {
    private static final float MIN_UPRIGHT_GRAVITY = 6f;

    private final SensorManager sensorManager;
    private volatile Float gravityY;

    public h(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Whether the phone is upright; true while no reading has come (nothing says otherwise). */
    public boolean b() {
        Float y = gravityY;
        return y == null || y >= MIN_UPRIGHT_GRAVITY;
    }

    /** The prompt shown while the phone is not upright. */
    public String a(Resources resources) {
        return "请竖直握持手机";
    }

    /** Stops watching. */
    public void a() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        gravityY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

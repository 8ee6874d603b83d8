/*
 * Turns accelerometer readings into smoothed tilt values. The constructor registers this object
 * with the system sensor manager when an accelerometer exists, and resume and pause register or
 * unregister it again. Readings are ignored until enableTilt is called. After that, each event is
 * remapped by the rotation setting, divided by the sensitivity and pushed into a per-axis window
 * of the last 10 samples. getTiltX and getTiltY return the mean of their window.
 */
package by.dalsano.drops.tilt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * This class responsible for all tilt sensor status
 */

public final class TiltSensor implements SensorEventListener {

    /**
     * Per-axis windows of boxed Float samples, oldest at the head; addSample trims them and
     * average reads them.
     */
    private final Queue xHistory = new LinkedList();
    private final Queue yHistory = new LinkedList();
    private final Queue zHistory = new LinkedList();
    private final Sensor accelerometer;
    private SensorManager sensorManager;
    private float tiltX;
    private float tiltY;
    private float tiltZ;
    private long lastUpdate = 0;
    private int rotation = 0;
    /**
     * Divisor applied to every raw reading; the default of 10 matches the default that
     * WallpaperPrefs.getSensitivity returns.
     */
    private int sensitivity = 10;
    /**
     * Stays false until enableTilt is called; while false, onSensorChanged drops every event, so
     * the windows stay empty and both getters return 0.
     */
    private boolean started;

    public TiltSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

    }

    private static float average(Queue queue) {
        float total = 0;
        for (Object sample : queue) {
            total += (Float) sample;
        }
        // An empty queue (no reading yet, or no accelerometer) gives 0, a level tilt, not 0/0 = NaN.
        return queue.isEmpty() ? 0 : total / queue.size();
    }

    // Keeps at most the last 10 samples
    private static void addSample(Queue queue, float value) {
        // Removing the head before adding keeps the window at 10, so the 11th sample evicts the
        // first.
        if (queue.size() >= 10) {
            queue.remove();
        }
        queue.add(value);
    }

    public final void enableTilt() {
        started = true;
    }

    /**
     * Takes effect from the next event only, so samples already in the windows keep the old scale
     * until they are evicted.
     */
    public final void setSensitivity(int sens) {
        sensitivity = sens;
    }

    public final float getTiltX() {
        return average(xHistory);
    }

    public final float getTiltY() {
        return average(yHistory);
    }

    public final void setRotation(int rot) {
        rotation = rot;
    }

    public final void resume() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void pause() {
        if (accelerometer != null) {
            // Unregisters this listener from all sensors, but the windows are kept, so the getters
            // still return the last averages while paused.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * This function calculates the tilt sensor value.
     * Function allows to support rotation.
     *
     * @param event sensor event
     *
     */

    @Override
    public final void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) && started) {
            // Rotation 0 keeps the axes, 1 and 3 swap X and Y with opposite signs, and 2 negates
            // both. With sensitivity 10 and values (4, 2, 9.8), rotation 1 gives tiltX -0.2 and
            // tiltY 0.4. Any other rotation value leaves the fields from the previous event, which
            // are then added again.
            if (rotation == 0) {
                tiltX = (event.values[0] / sensitivity);
                tiltY = (event.values[1] / sensitivity);
                tiltZ = (event.values[2] / sensitivity);
            } else if (rotation == 1) {
                tiltX = (-event.values[1] / sensitivity);
                tiltY = (event.values[0] / sensitivity);
                tiltZ = (event.values[2] / sensitivity);
            } else if (rotation == 3) {
                tiltX = (event.values[1] / sensitivity);
                tiltY = (-event.values[0] / sensitivity);
                tiltZ = (event.values[2] / sensitivity);
            } else if (rotation == 2) {
                tiltX = (-event.values[0] / sensitivity);
                tiltY = (-event.values[1] / sensitivity);
                tiltZ = (event.values[2] / sensitivity);
            }

            // Every accepted event adds one sample per axis.
            addSample(xHistory, tiltX);
            addSample(yHistory, tiltY);
            addSample(zHistory, tiltZ);
            lastUpdate = curTime;
        }
    }

}

/*
 * Keeps the latest sensor readings by type. onSensorChanged records the type and values of each
 * event and stores accelerometer, gravity or rotation-vector data in its own field. A rotation
 * vector is also turned into a 4x4 rotation matrix. The getters return the stored arrays
 * themselves.
 */
package com.engine.parser.lib.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class SensorDataProvider {
    /**
     * Sixteen entries so getRotationMatrixFromVector fills a 4x4 matrix; the constructor sets
     * diagonal entries 0, 5, 10 and 15 to 1, so the matrix is the identity until the first
     * rotation vector arrives.
     */
    private float[] mRotationMatrix = new float[16];
    private float[] mRotationVector;
    private float[] mGravityVector;
    private float[] mAccelerometerVector;

    private int mEventType;
    private float[] mEventValue;
    public SensorDataProvider() {
        mRotationMatrix[0] = 1;
        mRotationMatrix[5] = 1;
        mRotationMatrix[10] = 1;
        mRotationMatrix[15] = 1;
    }

    public void setRotationVector(float[] v) {
        // The field holds the caller's array itself, not a copy; the gravity and accelerometer
        // setters store their arrays the same way.
        mRotationVector = v;
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, v);
    }
    
    public void onSensorChanged(SensorEvent event) {        
        mEventType = event.sensor.getType();
        // Type and values are recorded for every event, including gyroscope events and types the
        // switch below does not handle.
        mEventValue = event.values;
        switch (mEventType) {
            case Sensor.TYPE_ACCELEROMETER:
                setAccelerometerVector(event.values);
                break;
            case Sensor.TYPE_GYROSCOPE:
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                // gyroscope data is not kept
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                setRotationVector(event.values);
                break;
            case Sensor.TYPE_GRAVITY:
                setGravityVector(event.values);
                break;
        }
    }

    public int getEventType() {
        return mEventType;
    }

    public float[] getEventValue() {
        return mEventValue;
    }
    
    public float[] getRotationMatrix() {
        return mRotationMatrix;
    }
    
    public float[] getRotationVector() {
        return mRotationVector;
    }

    public void setGravityVector(float[] v) {
        mGravityVector = v;
    }
    
    public float[] getGravityVector() {
        return mGravityVector;
    }

    public void setAccelerometerVector(float[] v) {
        mAccelerometerVector = v;
    }

    public float[] getAccelerometerVector() {
        return mAccelerometerVector;
    }
}

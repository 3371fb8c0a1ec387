/*
 * Multiplexes device sensors onto theme listeners. start groups each listener into a
 * per-sensor-type SensorElement and registers one shared SensorEventListener with the
 * SensorManager for that type; the shared listener then copies each event's values into the
 * matching element. Delivery happens in two steps: sensor callbacks only buffer values and raise a
 * flag, and a later notifyGL call hands the latest buffered values to every listener of each
 * updated element. mState records whether start has been called since the last stop, while
 * isRegister and each element's state track what is currently registered, so onPause can drop
 * registrations and onResume can restore them without losing listeners.
 */
package com.engine.parser.lib.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.engine.parser.lib.ThemeEvent;

import java.util.ArrayList;

public class DeviceSensorLooper {
    private SensorManager mSensorManager;

    private SensorEventListener mSensorEventListener;

    private boolean mState = false;
    private boolean isRegister = false;

    /**
     * False when the SensorManager reports no default gravity sensor; registerListener then
     * rewrites gravity requests to the accelerometer.
     */
    private boolean isSupoortGravitySensor = true;

    private ArrayList<SensorElement> mSensorElements = new ArrayList<SensorElement>();

    public DeviceSensorLooper(SensorManager sensorManager) {
        mSensorManager = sensorManager;
        Sensor gravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravitySensor == null) {
            isSupoortGravitySensor = false;
        }

        // One listener object serves every registered sensor, so events are routed by
        // event.sensor.getType() to the element of that type; getElement creates a new element for
        // a type it has not seen yet.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                SensorElement element = getElement(event.sensor.getType());
                element.notifListener(event.values);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    public boolean isSupoortGravitySensor() {
        return this.isSupoortGravitySensor;
    }

    /**
     * Can be called once per listener: mState only ever flips from false to true, and every call
     * adds the listener and registers its sensor if that sensor is not already active.
     */
    public void start(ThemeEvent.OnSensorChangedListener listener) {
        if (!mState) {
            mState = true;
        }
        registerListener(listener);
    }

    /**
     * Unregisters all sensors and also empties every element's listener list, so a later start has
     * to add each listener again.
     */
    public void stop() {
        if (mState) {
            mState = false;
            unregisterListenerAll(true);
        }
    }
    
    /**
     * Unregisters sensors but keeps the listeners, so onResume can re-register the same elements;
     * does nothing before start or after stop.
     */
    public void onPause() {
        if (mState) {
            unregisterListenerAll(false);
        }
    }
    
    public void onResume() {
        if (mState) {
            registerListenerAll();
        }
    }

    public boolean isRegister() {
        return isRegister;
    }
    public boolean isEnabled() {
        return mState;
    }
    /**
     * Nothing is delivered while sensors are unregistered, and each element forwards values only
     * if an event arrived since its last delivery, so calling this more often than events arrive
     * repeats nothing.
     */
    public void notifyGL() {
        if (!isRegister) return;
        for (int i = 0; i < mSensorElements.size(); i++) {
            SensorElement item = mSensorElements.get(i);
            item.notifListenerGL();
        }
    }
    
    private void registerListener(ThemeEvent.OnSensorChangedListener listener) {
        // Fall back to the accelerometer when the device has no gravity sensor.
        if (listener.type == Sensor.TYPE_GRAVITY) {
            // The change is written into the caller's listener object, so afterwards its type
            // reads as the accelerometer and its values come from that sensor.
            if (!isSupoortGravitySensor) {
                listener.type = Sensor.TYPE_ACCELEROMETER;
            }
        }

        SensorElement element = getElement(listener.type);
        // addListener ignores a listener already in the list, so starting twice with the same
        // listener does not make it receive each update twice.
        element.addListener(listener);

        registerListener(element);
    }


    private void registerListener(SensorElement element) {
        // isRegister becomes true even when the element is already active or its type matches none
        // of the cases below.
        if (!isRegister) {
            isRegister = true;
        }
        // An element that is already registered is skipped, so repeated start calls or onResume
        // never register the same sensor twice.
        if (element.state) return;

        // Only these four types are registered, all at SENSOR_DELAY_GAME; any other type leaves
        // element.state false and registers no sensor.
        switch (element.type) {
            case Sensor.TYPE_ACCELEROMETER: {
                element.state = true;

                Sensor mAccelerometerSensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mSensorManager.registerListener(
                        mSensorEventListener,
                        mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } break;
            case Sensor.TYPE_GYROSCOPE: {
                element.state = true;

                Sensor mGyroscopeSensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                mSensorManager.registerListener(
                        mSensorEventListener,
                        mGyroscopeSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } break;
            case Sensor.TYPE_GRAVITY: {
                element.state = true;

                Sensor mGravitySensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_GRAVITY);
                mSensorManager.registerListener(
                        mSensorEventListener,
                        mGravitySensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } break;
            case Sensor.TYPE_ROTATION_VECTOR: {
                element.state = true;

                Sensor mRotationVectorSensor = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                mSensorManager.registerListener(
                        mSensorEventListener,
                        mRotationVectorSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } break;
        }
    }

    private void registerListenerAll() {
        for (int i = 0; i < mSensorElements.size(); i++) {
            SensorElement item = mSensorElements.get(i);
            registerListener(item);
        }
    }

    /**
     * unregisterListener with only the listener removes it from every sensor at once. Each
     * element's state is then reset so registerListener will register it again later. isRecycle is
     * true when called from stop, which also empties the listener lists, and false when called
     * from onPause.
     */
    private void unregisterListenerAll(boolean isRecycle) {
        if (isRegister) {
            mSensorManager.unregisterListener(mSensorEventListener);
            isRegister = false;
            for (int i = 0; i < mSensorElements.size(); i++) {
                SensorElement item = mSensorElements.get(i);
                item.state = false;
                if (isRecycle) {
                    item.recycle();
                }
            }
        }
    }

    /**
     * Linear search over the elements; when none has this type a new one is appended, so each type
     * maps to at most one element in the list.
     */
    public SensorElement getElement(int type) {
        boolean isFound = false;
        SensorElement current = null;
        for (int i = 0; i < mSensorElements.size(); i++) {
            SensorElement item = mSensorElements.get(i);
            if (item.type == type) {
                return item;
            }
        }

        if (!isFound) {
            current = new SensorElement(type);
            mSensorElements.add(current);
        }
        return current;
    }

    /**
     * Per-sensor-type buffer: type is the sensor type, state says whether that sensor is
     * registered, values holds the latest readings and onDataUpdated marks readings not yet
     * delivered.
     */
    public static class SensorElement {

        protected int type;
        protected boolean state;

        ArrayList<ThemeEvent.OnSensorChangedListener> mListeners = new ArrayList<ThemeEvent.OnSensorChangedListener>();
        private float[] values = new float[4];
        private boolean onDataUpdated = false;

        public SensorElement(int type) {
            this.type = type;
        }

        public void addListener(ThemeEvent.OnSensorChangedListener listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        public void recycle() {
            mListeners.clear();
        }

        /**
         * Copies at most four values. A five-value event fills all four slots and drops the fifth,
         * while a three-value event writes slots 0 to 2 and leaves slot 3 as it was, which is zero
         * until first written.
         */
        public void notifListener(float[] values) {
            onDataUpdated = true;
            int len = (values.length > this.values.length) ? this.values.length : values.length;
            for (int i = 0; i < len; i++) {
                this.values[i] = values[i];
            }
        }

        public void notifListenerGL() {
            if (!onDataUpdated) return;
            // The flag is cleared before the loop. Every listener receives this element's own
            // values array rather than a copy, so its contents change when the next event is
            // copied in.
            onDataUpdated = false;
            for (int i = 0; i < mListeners.size(); i++) {
                ThemeEvent.OnSensorChangedListener item = mListeners
                        .get(i);
                item.onSensorChanged(values);
            }
        }

    }
}

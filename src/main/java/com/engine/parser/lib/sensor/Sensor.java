/*
 * Wraps DeviceSensorLooper for a Context. The looper is created lazily on the first start call
 * from the context's sensor service. Every other method forwards to it only once it exists; before
 * that, they return false or do nothing.
 */
package com.engine.parser.lib.sensor;

import android.content.Context;
import android.hardware.SensorManager;

import com.engine.parser.lib.ThemeEvent;

public class Sensor {

     private DeviceSensorLooper mSensor;
     private Context mContext;

     public Sensor(Context context) {
         mContext = context;
     }

     public void destory() {
         // The looper is kept after stopping, so a later start reuses it with the same
         // SensorManager.
         if (mSensor != null)
             mSensor.stop();
     }

     public void start(ThemeEvent.OnSensorChangedListener listener) {
         init(mContext);
         mSensor.start(listener);
     }
     
     public void notifyGL() {
         if (mSensor != null) {
             mSensor.notifyGL();
         }
     }

     public boolean isRunning() {
         return mSensor == null ? false : mSensor.isRegister();
     }

     public boolean isEnabled() {
         return mSensor == null ? false : mSensor.isEnabled();
     }

     private void init(Context context) {
         if (mSensor == null) {
             mSensor = new DeviceSensorLooper(
                     (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
         }
     }

     public void onPause() {
         if (mSensor != null) {
             mSensor.onPause();
         }
     }

     public void onResume() {
         if (mSensor != null) {
             mSensor.onResume();
         }
     }
}

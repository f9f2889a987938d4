/*
 * Detects a shake from the accelerometer and reports it through OnShakeListener. One shared
 * instance is built by getShake. start registers it for sensor events and stop unregisters it.
 * onSensorChanged drops samples that come closer together than the interval, then checks each axis
 * against a fixed threshold.
 */
package com.jalnolix.bluetooth;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor sensor;
	private Context mContext;
	/**
	 * Single shared instance; it keeps the Context passed to the first getShake call.
	 */
	private static ShakeListener shakeListener;
	// 上一次检测时间    
	private long lastUpdateTime;
	// 两次检测的时间间隔    
	private int UPTATE_INTERVAL_TIME = 50;

	public interface OnShakeListener {
		void onShake();
	}

	private OnShakeListener onShakeListener;

	private ShakeListener(Context context) {
		mContext = context;
	}

	public static ShakeListener getShake(Context context) {
		if (shakeListener == null)
			shakeListener = new ShakeListener(context);
		return shakeListener;
	}
	public void setTime(int time){
		UPTATE_INTERVAL_TIME = time;
	}
	public void start() {
		// Unregisters first, so calling start twice does not register the listener twice.
		stop();
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			//参数三，传感器采样频率				    
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}


	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	/**
	 * 重力感应器感应获得变化数据   
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// Wall-clock milliseconds. With the default interval of 50, a sample arriving 30 ms after
		// the last accepted one is skipped and does not move lastUpdateTime.
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		//values[0]:X轴，values[1]：Y轴，values[2]：Z轴   
		// 任一轴加速度超过该阈值即视为摇晃
		int mediumValue = 15;
		// Values are in m/s² and include gravity of about 9.8, so a device at rest stays under 15;
		// only a sharp movement along one axis fires onShake.
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((x >= mediumValue || x <= -mediumValue || y >= mediumValue
					|| y <= -mediumValue || z >= mediumValue || z <= -mediumValue)
					&& onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}

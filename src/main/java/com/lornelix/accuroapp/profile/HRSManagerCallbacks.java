/*
 * Events for the standard heart rate manager: the measured value and the sensor location.
 */
package com.lornelix.accuroapp.profile;

public interface HRSManagerCallbacks extends BleManagerCallbacks {
	void onHRValueReceived(int value);
	void onHRSensorPositionFound(String position);
}

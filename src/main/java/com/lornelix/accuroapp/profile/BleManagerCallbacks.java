/*
 * Connection and device-state events shared by the profile managers, covering service discovery,
 * bonding, battery level, link loss and errors.
 */
package com.lornelix.accuroapp.profile;

public interface BleManagerCallbacks {
	void onDeviceConnected();
	void onDeviceDisconnecting();
	void onBleDeviceDisconnected();
	void onServicesDiscovered(boolean optionalServicesFound);
	void onDeviceReady();
	void onBatteryValueReceived(int value);
	void onBonded();
	void onBondingRequired();
	void onLinklossOccur();
	void onDeviceNotSupported();
	void onError(String message, int errorCode);
}

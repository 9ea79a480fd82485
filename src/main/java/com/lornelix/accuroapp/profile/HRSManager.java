/*
 * Connects to a standard Bluetooth heart rate sensor and caches the measurement characteristic and
 * the optional sensor location characteristic at service discovery. initGatt then enables
 * measurement notifications and, if the location characteristic exists, reads it. Each
 * notification becomes a heart rate and the read becomes a location string, and both go to
 * HRSManagerCallbacks. Disconnection clears the cached characteristics.
 */
package com.lornelix.accuroapp.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.lornelix.accuroapp.R;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class HRSManager extends BleManager<HRSManagerCallbacks> {
	public static final UUID HR_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
	private static final UUID HR_SENSOR_LOCATION_CHARACTERISTIC_UUID = UUID.fromString("00002A38-0000-1000-8000-00805f9b34fb");
	private static final UUID HR_CHARACTERISTIC_UUID = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
	private static HRSManager managerInstance = null;

	/**
	 * Lazily creates one shared instance; later calls ignore the context they pass.
	 */
	public static synchronized HRSManager getInstance(final Context context) {
		if (managerInstance == null) {
			managerInstance = new HRSManager(context);
		}
		return managerInstance;
	}

	public HRSManager(final Context context) {
		super(context);
	}

	@Override
	protected BleManagerGattCallback getGattCallback() {
		return mGattCallback;
	}

	/**
	 * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
	 */
	private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

		@Override
		protected Queue<Request> initGatt(final BluetoothGatt gatt) {
			// LinkedList.push inserts at the head, so enabling notifications runs before the
			// location read.
			final LinkedList<Request> requests = new LinkedList<>();
			if (mHRLocationCharacteristic != null)
				requests.push(Request.newReadRequest(mHRLocationCharacteristic));
			requests.push(Request.newEnableNotificationsRequest(mHRCharacteristic));
			return requests;
		}

		@Override
		protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
			// If the service is missing, the field keeps its previous value, which
			// onDeviceDisconnected sets to null.
			final BluetoothGattService service = gatt.getService(HR_SERVICE_UUID);
			if (service != null) {
				mHRCharacteristic = service.getCharacteristic(HR_CHARACTERISTIC_UUID);
			}
			return mHRCharacteristic != null;
		}

		@Override
		protected boolean isOptionalServiceSupported(BluetoothGatt gatt) {
			final BluetoothGattService service = gatt.getService(HR_SERVICE_UUID);
			if (service != null) {
				mHRLocationCharacteristic = service.getCharacteristic(HR_SENSOR_LOCATION_CHARACTERISTIC_UUID);
			}
			return mHRLocationCharacteristic != null;
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// The first byte of the read value is the location code.
			final String location = getBodySensorPosition(characteristic.getValue()[0]);
			mCallbacks.onHRSensorPositionFound(location);
		}

		@Override
		protected void onDeviceDisconnected() {
			mHRLocationCharacteristic = null;
			mHRCharacteristic = null;
		}

		@Override
		public void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// This method is only for HR Value
			final int value;
			// Bit 0 of the flags byte chooses the width, and getIntValue reads little-endian from
			// offset 1: [0x00, 0x48] gives 72.
			if (isHeartRateInUINT16(characteristic.getValue()[0])) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
			} else {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
			}
			mCallbacks.onHRValueReceived(value);
		}
	};

	private BluetoothGattCharacteristic mHRLocationCharacteristic;
	private BluetoothGattCharacteristic mHRCharacteristic;

	private String getBodySensorPosition(final byte location) {
		final String[] locations = getContext().getResources().getStringArray(R.array.hrs_locations);
		// The byte is signed, so codes 0x80 and above, like codes past the end of the array, map
		// to the "other" string.
		return location < 0 || location >= locations.length ? getContext().getString(R.string.hrs_location_other) : locations[location];
	}

	private boolean isHeartRateInUINT16(final byte value) {
		// Bit 0 set means the value is 16-bit.
		return ((value & 0x01) != 0);
	}
}

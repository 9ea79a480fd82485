/*
 * Events for the sync-capable heart rate manager: live heart rate, sensor position, delivered sync
 * records and sync completion.
 */
package com.lornelix.accuroapp.profile;

public interface AccuroHRSManagerCallbacks extends BleManagerCallbacks {
    void onHRValueReceived(int value);
    void onHRSensorPositionFound(String position);
    void onGetSyncData(int n, long times, byte []bytes);
    void onSyncFinish(boolean bSync, boolean bSyncFinish);
}

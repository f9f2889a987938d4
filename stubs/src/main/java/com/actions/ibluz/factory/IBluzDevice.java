// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * The phone's side of the link to a speaker. Connection states: 1 media connected, 2 media
 * connecting, 3 disconnected, 4 connecting failed, 5 pairing, 11 connected, 12 data connecting,
 * 14 data connecting failed. They reach both the discovery and the connection listener.
 */
public interface IBluzDevice {

    boolean isEnabled();

    void enable();

    void startDiscovery();

    void connect(BluetoothDevice device);

    /** Connects again after a failure (state 4 or 14). */
    void retry(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    /** The device whose data link is up, or null. */
    BluetoothDevice getConnectedDevice();

    /** The device whose audio (A2DP) link is up, or null. */
    BluetoothDevice getConnectedA2dpDevice();

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    /** Drops the link without reports and stops listening to the adapter. */
    void release();

    interface OnConnectionListener {
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }
}

// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): the device object
// behind BluzDeviceFactory. Discovery runs on the phone's real BluetoothAdapter; a connection
// reaches StandInSpeaker, the stand-in for the speaker.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.manager.StandInSpeaker;

/** Reports arrive later on the main looper, as with the real SDK. */
class BluzDevice implements IBluzDevice {

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConnectionListener connectionListener;
    private OnDiscoveryListener discoveryListener;
    private BluetoothDevice mediaDevice;
    private BluetoothDevice dataDevice;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnDiscoveryListener listener = discoveryListener;
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                listener.onFound(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDiscoveryFinished();
            }
        }
    };

    BluzDevice(Context context, BluetoothAdapter adapter) {
        this.context = context.getApplicationContext();
        this.adapter = adapter;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    @Override public boolean isEnabled() { return adapter.isEnabled(); }
    @Override public void enable() { adapter.enable(); }
    @Override public void startDiscovery() { adapter.startDiscovery(); }

    /**
     * Audio first (2, then 1), then the data link (12, then 11 and onConnected). An unreachable
     * speaker fails with 4, a data link that does not come up with 14.
     */
    @Override
    public void connect(final BluetoothDevice device) {
        adapter.cancelDiscovery();
        // In this stub, connecting opens no Bluetooth socket or A2DP profile. Success or failure
        // comes only from StandInSpeaker's reachable and data-link flags, whereas the SDK connects
        // to the given device over Bluetooth itself.
        StandInSpeaker speaker = StandInSpeaker.get();
        if (mediaDevice == null || !mediaDevice.getAddress().equals(device.getAddress())) {
            report(device, 2);
            if (!speaker.isReachable()) {
                report(device, 4);
                return;
            }
            handler.post(() -> mediaDevice = device);
            report(device, 1);
        }
        report(device, 12);
        if (!speaker.isDataLinkAvailable()) {
            report(device, 14);
            return;
        }
        handler.post(() -> dataDevice = device);
        report(device, 11);
        handler.post(() -> {
            if (connectionListener != null) {
                connectionListener.onConnected(device);
            }
        });
    }

    @Override public void retry(BluetoothDevice device) { connect(device); }


    @Override
    public void disconnect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // In this stub, disconnecting only clears the stored devices and reports. The SDK also
        // drops the actual Bluetooth links to the speaker.
        handler.post(() -> {
            if (dataDevice == null && mediaDevice == null) {
                return;
            }
            dataDevice = null;
            mediaDevice = null;
            deliver(device, 3);
            if (connectionListener != null) {
                connectionListener.onDisconnected(device);
            }
        });
    }

    @Override public BluetoothDevice getConnectedDevice() { return dataDevice; }
    @Override public BluetoothDevice getConnectedA2dpDevice() { return mediaDevice; }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        discoveryListener = listener;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        connectionListener = null;
        discoveryListener = null;
        dataDevice = null;
        mediaDevice = null;
        context.unregisterReceiver(receiver);
    }

    private void report(final BluetoothDevice device, final int state) {
        handler.post(() -> deliver(device, state));
    }

    private void deliver(BluetoothDevice device, int state) {
        if (discoveryListener != null) {
            discoveryListener.onConnectionStateChanged(device, state);
        }
        if (connectionListener != null && connectionListener != discoveryListener) {
            connectionListener.onConnectionStateChanged(device, state);
        }
    }
}

/*
 * Lists nearby Bluetooth devices and lets the user connect to one, or disconnect the current
 * device. All scanning and connecting go through the inherited iBluzDevice, and this activity
 * registers itself as its discovery and connection listener. refresh either starts discovery or
 * asks the system to turn Bluetooth on, and onActivityResult resumes the scan once the user
 * agrees. Discovery and connection callbacks keep deviceEntries current, and the same list backs
 * BlueListAdapter, so every change is followed by notifyDataSetChanged. After a failed connection
 * the code retries up to five times before it offers the system Bluetooth settings.
 */
package com.jalnolix.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnolix.bluetooth.adapter.BlueListAdapter;
import com.jalnolix.bluetooth.adapter.BlueListAdapter.DeviceEntry;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.dialog.DisConnectDialog;

import java.util.ArrayList;

public class ActivityBlueConnect extends BaseActivity implements AdapterView.OnItemClickListener {

	private RelativeLayout action_bar;
	private ListView listView;
	private ArrayList<DeviceEntry> deviceEntries;
	private BlueListAdapter adapter;
	private LinearLayout lin_sacn;
	private DisConnectDialog disConnectDialog;

	private final int REQUEST_ENABLE_BT = 2; // 打开蓝牙返回标志

	private AlertDialog mAlertDialog;

	/**
	 * The retry counter is shared by all devices and is reset by startDiscovery, and also by retry
	 * itself when it gives up.
	 */
	private static final int MAX_RETRY_TIMES = 5;
	private int mConnectRetryTimes;
	/**
	 * Becomes true on the first onFound after startDiscovery, and from then on it stops initEntry
	 * from clearing the list that scan has built.
	 */
	private boolean mDiscoveryStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		// refresh and onItemClick use iBluzDevice without a null check, so the activity must
		// finish here before either can run.
		if (iBluzDevice == null) {
			show(R.string.notice_bluetooth_not_supported);
			finish();
		} else {
			if (iBluzDevice != null) {
				iBluzDevice.setOnDiscoveryListener(this);
			}

			lin_sacn = (LinearLayout) findViewById(R.id.lin_sacn);
			listView = (ListView) findViewById(R.id.bluetooth_listview);
			deviceEntries = new ArrayList<DeviceEntry>();
			adapter = new BlueListAdapter(this, deviceEntries);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			action_bar = (RelativeLayout) findViewById(R.id.action_bar);
			// The bar colour comes from the "zt" preference and falls back to R.color.bar1 when
			// the preference is not set.
			action_bar.setBackgroundColor(Prefs.getInstance(this).getInt("zt", getResources().getColor(R.color.bar1)));
			disConnectDialog = new DisConnectDialog(this);
			// Passing false skips the settings-dialog throttling, so opening the screen never
			// shows that dialog.
			refresh(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		JalnolixApp.addActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JalnolixApp.removeActivity(this);
	}

	protected void onDestroy() {
		if (iBluzDevice != null) {
			// Clears the listener so no discovery callbacks reach this activity after it is
			// destroyed.
			iBluzDevice.setOnDiscoveryListener(null);
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_search:
			refresh(true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) // 判断是否是打开蓝牙得到的界面返回
		{
			if (resultCode == RESULT_OK) {
				startDiscovery();
			} else {
				show(R.string.bluetooth_is_not_open);
				finish();
			}
		}
	}

	@Override
	public void onDiscoveryFinished() {
		lin_sacn.setVisibility(View.GONE);
	}

	@Override
	public void onDiscoveryStarted() {
		lin_sacn.setVisibility(View.VISIBLE);
		initEntry();
	}

	@Override
	public void onFound(BluetoothDevice device) {
		// Duplicates, matched by address, and devices with an empty or null name are skipped, and
		// each new row starts in state 3.
		if (device != null && findEntry(device) == null && !TextUtils.isEmpty(device.getName())) {
			deviceEntries.add(new DeviceEntry(device, 3));
			adapter.notifyDataSetChanged();
		}
		mDiscoveryStarted = true;
	}

	@Override
	public void onDisconnected(BluetoothDevice device) {
		LogI("onDisconnected " + device.getName());
		// A device that a scan dropped from the list has no row to mark.
		DeviceEntry entry = findEntry(device);
		if (entry != null) {
			entry.state = 3;
		}
		adapter.notifyDataSetChanged();
		releaseManager(); // 释放声音服务端对象
	}

	@Override
	public void onConnectionStateChanged(BluetoothDevice device, int state) {
		if (device != null) {
			DeviceEntry entry = findEntry(device);
			if (entry == null) {
				entry = new DeviceEntry(device, state);
				deviceEntries.add(entry);
			}
			LogI("onConnectionStateChanged:" + state + "@" + device.getName());
			// A reported 4 is stored as 3 and a reported 14 is stored as 1, each after a retry
			// attempt. The failure message appears only once retry returns false, that is after
			// five retries have been spent.
			if (state == 4) { // 连接失败
				state = 3;
				if (!retry(device)) {
					show(R.string.connection_connect_fail);
					showSetting();
				}
			} else if (state == 14) { // 数据连接失败
				state = 1;
				if (!retry(device)) {
					show(R.string.connection_connect_data_fail);
				}
			}
			entry.state = state;
			adapter.notifyDataSetChanged();
		}
	}

	private long refreshTime = 0;

	/**
	 * Throttles the settings hint when a manual search finds nothing. If the last timed refresh
	 * was 3000 ms ago, 3000 > 2000 resets the timer and 3000 < 5000 shows the dialog. At 1500 ms
	 * nothing changes, and at 6000 ms only the timer resets. Discovery starts in every case.
	 */
	public void refresh(boolean reset) {
		if (iBluzDevice.isEnabled()) {
			if (reset && deviceEntries.size() == 0) {
				long interval = System.currentTimeMillis() - refreshTime;
				if (interval > 2000) {
					refreshTime = System.currentTimeMillis();
					if (interval < 5000) {
						showSetting();
					}
				}
			}
			startDiscovery();
		} else { // 未开启蓝牙
			// When Build.MODEL contains that string, Bluetooth is enabled directly and the scan
			// starts at once, without the system request dialog or onActivityResult.
			if (Build.MODEL.contains("SM-N9006")) {
				iBluzDevice.enable();
				startDiscovery();
			} else {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); // 跳转到打开蓝牙界面
				startActivityForResult(intent, REQUEST_ENABLE_BT);
			}
		}
	}

	private void startDiscovery() { // 开启扫描
		mDiscoveryStarted = false;
		mConnectRetryTimes = 0;
		initEntry();
		if (iBluzDevice != null) {
			iBluzDevice.startDiscovery();
		}
	}

	/**
	 * Returns true and increments the counter while fewer than MAX_RETRY_TIMES retries have been
	 * made. On the sixth consecutive failure it resets the counter to 0 and returns false, so a
	 * later failure starts a fresh round of five.
	 */
	private boolean retry(BluetoothDevice device) { // 重连
		boolean retry = false;
		if (mConnectRetryTimes < MAX_RETRY_TIMES && iBluzDevice != null) {
			LogI("retry:" + mConnectRetryTimes);
			iBluzDevice.retry(device);
			mConnectRetryTimes++;
			retry = true;
		} else {
			mConnectRetryTimes = 0;
		}
		return retry;
	}

	/**
	 * Adds the device reported by getConnectedDevice, or else the one from getConnectedA2dpDevice,
	 * if it is not already listed. A state already stored for that device is kept, otherwise it
	 * defaults to 11 or 1.
	 */
	private void initEntry() { // 获取已连接设备
		if (!mDiscoveryStarted) {
			deviceEntries.clear();
		}
		int state = 3;
		BluetoothDevice device = iBluzDevice.getConnectedDevice(); // 获取获取已连接的android声音服务端设备
		if (device != null) {
			state = getEntryState(device, 11);
		} else {
			device = iBluzDevice.getConnectedA2dpDevice(); // 获取获取已连接的android音乐服务端设备
			if (device != null) {
				state = getEntryState(device, 1);
			}
		}
		if (device != null && findEntry(device) == null) {
			deviceEntries.add(new DeviceEntry(device, state));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Matches with equals, whereas findEntry compares addresses, and returns defState when no
	 * entry matches.
	 */
	private int getEntryState(BluetoothDevice device, int defState) { // 获取设备连接状态
		for (DeviceEntry entry : deviceEntries) {
			if (entry.device.equals(device)) {
				defState = entry.state;
				break;
			}
		}
		return defState;
	}

	/**
	 * Returns the first entry whose address equals the device's address, or null if none does.
	 */
	private synchronized DeviceEntry findEntry(BluetoothDevice device) {
		DeviceEntry entry = null;
		for (DeviceEntry deviceEntry : deviceEntries) { // 按地址查找列表中的设备
			if (deviceEntry.device.getAddress().equals(device.getAddress())) {
				entry = deviceEntry;
				break;
			}
		}
		return entry;
	}

	private void showSetting() { // 连接失败，打开系统蓝牙配置
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_info);
		builder.setMessage(R.string.dialog_show_setting_message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_show_setting_positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialogShowSetting();
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialogShowSetting();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void dismissDialogShowSetting() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While any device is connected, tapping any row offers to disconnect rather than
		// connecting the tapped device.
		if (iBluzDevice.getConnectedDevice() != null) {
			disConnectDialog.show(getSupportFragmentManager(), "dis");
		} else {
			DeviceEntry de = (DeviceEntry) parent.getItemAtPosition(position);
			iBluzDevice.connect(de.device);
		}
	}

	public void dis() { // 断开
		if (iBluzDevice != null) {
			iBluzDevice.disconnect(iBluzDevice.getConnectedDevice());
		}
	}

}

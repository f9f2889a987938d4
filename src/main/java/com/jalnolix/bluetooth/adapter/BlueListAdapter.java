/*
 * Lists Bluetooth devices with their connection state. Each row reads a DeviceEntry that pairs a
 * device with an int state code, which getView maps to a label and a status icon. The list passed
 * in is held by reference, so changes the caller makes show once the list view redraws.
 */
package com.jalnolix.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolix.bluetooth.R;

import java.util.ArrayList;

public class BlueListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<DeviceEntry> devices;

	public BlueListAdapter(Context context, ArrayList<DeviceEntry> list) {
		this.inflater = LayoutInflater.from(context);
		devices = list;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public DeviceEntry getItem(int position) {
		// With exactly one entry, any position from 1 upward maps to 0, so position 3 returns the
		// single entry instead of throwing IndexOutOfBoundsException. With more entries, an
		// out-of-range position still throws.
		if (getCount() == 1 && position >= 1)
			position = 0;
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = inflater.inflate(R.layout.list_item_blue, parent,
					false);
			hold.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hold.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			hold.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		DeviceEntry deviceEntry = getItem(position);

		// A null device shows a fixed placeholder name instead of calling getName.
		if (deviceEntry.device == null)
			hold.tv_name.setText("Audio_SPP_Stub");
		else
			hold.tv_name.setText(deviceEntry.device.getName());

		// Codes not listed here, such as 4, leave tv_state untouched, so a recycled row keeps the
		// text of the device it showed before.
		switch (deviceEntry.state) {
		case 1:
			hold.tv_state.setText(R.string.notice_device_media_connected);
			break;
		case 2:
			hold.tv_state.setText(R.string.notice_device_media_connecting);
			break;
		case 3:
			hold.tv_state.setText(R.string.notice_device_disconnected);
			break;
		case 5:
			hold.tv_state.setText(R.string.notice_device_media_pairing);
			break;
		case 11:
			hold.tv_state.setText(R.string.notice_device_connected);
			break;
		case 12:
			hold.tv_state.setText(R.string.notice_device_data_connecting);
			break;
		default:
			break;
		}
		// The icon shows only for state 11, the code mapped to the connected label above.
		if (deviceEntry.state == 11)
			hold.iv_state.setVisibility(View.VISIBLE);
		else
			hold.iv_state.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHold {
		TextView tv_name, tv_state;
		ImageView iv_state;
	}

	/**
	 * device may be null; getView handles that case with a placeholder name.
	 */
	public static class DeviceEntry {
		public BluetoothDevice device;
		public int state;

		public DeviceEntry(BluetoothDevice device, int state) {
			this.device = device;
			this.state = state;
		}
	}
}

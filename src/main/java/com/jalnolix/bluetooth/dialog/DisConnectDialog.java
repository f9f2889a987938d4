/*
 * Confirmation dialog fragment bound to ActivityBlueConnect. OK asks that activity to disconnect
 * through dis() and then closes. Cancel, or a touch outside, closes without disconnecting.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnolix.bluetooth.ActivityBlueConnect;
import com.jalnolix.bluetooth.R;

/**
 * Asks whether to disconnect the connected speaker: OK disconnects, cancel closes.
 */
public class DisConnectDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * The device list that carries out the disconnect. It is given by the showing activity or,
	 * after recreation, taken from getActivity, so the dialog must be shown from
	 * ActivityBlueConnect.
	 */
	private ActivityBlueConnect activity;

	public DisConnectDialog() {
	}

	public DisConnectDialog(ActivityBlueConnect activity) {
		this.activity = activity;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated through the empty constructor: the device list it is shown on disconnects.
		if (activity == null) {
			activity = (ActivityBlueConnect) getActivity();
		}

		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_disconnect, null);
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);

		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			// The disconnect is requested first, and then the dialog closes.
			activity.dis();
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}

/*
 * Dialog fragment with connect and cancel buttons, bound to the BaseActivity that shows it.
 * Connect starts ActivityBlueConnect from that activity with its custom transition and then
 * closes; cancel only closes. Every close path ends in onDismiss, which resets the activity's
 * isShow flag.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnolix.bluetooth.ActivityBlueConnect;
import com.jalnolix.bluetooth.BaseActivity;
import com.jalnolix.bluetooth.R;

/**
 * Offered when a command is sent with no speaker connected: connect opens the device list,
 * cancel closes. However it closes, activity.isShow goes back to false so it can be offered again.
 */
public class ConnectDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * The screen the dialog acts on: passed in by the showing activity, or taken from getActivity
	 * after recreation.
	 */
	private BaseActivity activity;

	public ConnectDialog() {
	}

	public ConnectDialog(BaseActivity activity) {
		this.activity = activity;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated through the empty constructor: the screen it is shown on is the one to use.
		if (activity == null) {
			activity = (BaseActivity) getActivity();
		}

		// Built as a plain Dialog with the app's dialog style rather than an AlertDialog, so the
		// layout supplies all of the content.
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root because setContentView gives the view its parent.
		View contentView = inflater.inflate(R.layout.dialog_connect, null);
		contentView.findViewById(R.id.bt_connect).setOnClickListener(this);
		contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);

		dialog.setContentView(contentView);
		// A touch outside dismisses the dialog, which also reaches onDismiss.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_connect:
			activity.startActivity(new Intent(activity, ActivityBlueConnect.class));
			// Called right after startActivity so the transition applies to this launch.
			activity.overridePendingTransition();
			dismiss();
			break;
		case R.id.bt_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Called for the buttons, back, a touch outside and dismiss alike.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// onCreateDialog fills activity at the latest, so it is set here whenever a dialog was
		// built.
		activity.isShow = false;
	}
}

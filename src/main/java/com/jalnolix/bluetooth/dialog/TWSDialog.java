/*
 * Shows a small dialog with three choices, each of which sends Command.SET_TWS through
 * BaseActivity.sendCommand and then closes. Only the first argument differs between them. The
 * sending is done by the activity passed in or, after recreation, by the hosting one.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.jalnolix.bluetooth.BaseActivity;
import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.bean.Command;

public class TWSDialog extends DialogFragment implements View.OnClickListener {
	private BaseActivity activity;
	
	public TWSDialog() {
	}
	
	public TWSDialog(BaseActivity activity) {
		this.activity = activity;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated through the empty constructor: the screen it is shown on sends the commands.
		if (activity == null) {
			activity = (BaseActivity) getActivity();
		}

		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_tws, null);
		contentView.findViewById(R.id.tv_l).setOnClickListener(this);
		contentView.findViewById(R.id.iv_tws).setOnClickListener(this);
		contentView.findViewById(R.id.tv_r).setOnClickListener(this);
        
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		// Unlike the list sheets, this window keeps its default position and animations.
		return dialog;

	}
	
	@Override
	public void onClick(View view) {
		// iv_tws sends 0, tv_r sends 1 and tv_l sends 2 as the first argument. The other arguments
		// stay 0 and null.
		switch (view.getId()) {
		case R.id.iv_tws:
			activity.sendCommand(Command.SET_TWS, 0, 0, null);
			dismiss();
			break;
		case R.id.tv_l:
			activity.sendCommand(Command.SET_TWS, 2, 0, null);
			dismiss();
			break;
		case R.id.tv_r:
			activity.sendCommand(Command.SET_TWS, 1, 0, null);
			dismiss();
			break;
		default:
			break;
		}
	}
}

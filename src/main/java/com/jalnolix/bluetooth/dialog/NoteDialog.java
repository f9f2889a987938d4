/*
 * Dialog fragment that wraps a standard AlertDialog with a fixed title, message and OK button; it
 * keeps no state.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalnolix.bluetooth.BaseActivity;
import com.jalnolix.bluetooth.R;

/**
 * Notice shown when the connected speaker is not genuine (R.string.note), with one OK button.
 */
public class NoteDialog extends DialogFragment {
	private BaseActivity activity;

	public NoteDialog() {
	}

	public NoteDialog(BaseActivity activity) {
		this.activity = activity;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated through the empty constructor: the screen it is shown on builds it.
		if (activity == null) {
			activity = (BaseActivity) getActivity();
		}
		// A null button listener means OK only closes the dialog.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title_info)
				.setMessage(R.string.note)
				.setPositiveButton(R.string.ok_text, null)
				.create();
	}
}

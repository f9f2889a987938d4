/*
 * Lets the user type a new device name and sends it with the SET_NAME command through
 * MainActivity. Both the OK button and the keyboard's action key call submit. submit encodes the
 * name, sends it, then runs the parent MoreFragment's Back handler as if Back had been tapped.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnolix.bluetooth.bean.Command;

import java.io.UnsupportedEncodingException;

public class UpdateNameFragment extends BaseFragment implements
		TextView.OnEditorActionListener {
	private View mView;
	private EditText et_name;
	private String name;
	private MainActivity mActivity;

	public static UpdateNameFragment newInstance() {
		UpdateNameFragment fragment = new UpdateNameFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_update_name, container, false);
		initUI();
		return mView;
	}

	private void initUI() {
		mView.findViewById(R.id.iv_back).setOnClickListener(
				((MoreFragment) getParentFragment()).onClickListener);
		et_name = (EditText) mView.findViewById(R.id.et_name);
		et_name.setOnEditorActionListener(this);
		mView.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	public void submit() {
		name = et_name.getText().toString().trim();
		// A blank or whitespace-only name sends nothing, and the page stays open.
		if (!TextUtils.isEmpty(name)) {
			try {
				// The NUL terminator is encoded together with the name. For example, Lamp gives 5
				// bytes and a 6-byte packet of 3, L, a, m, p, 0; a longer name keeps only its
				// first 56 bytes.
				byte[] data = (name + "\0").getBytes("UTF-8");

				// Name payload is capped at 56 bytes, after a leading marker byte
				int len = data.length;
				if (len > 56)
					len = 56;
				byte[] sendData = new byte[len + 1];
				sendData[0] = 3;
				for (int i = 0; i < len; i++) {
					sendData[i + 1] = data[i];
				}
				// After sending, the parent's Back handler runs with this page's back view, so the
				// page closes just as a tap on Back would.
				mActivity.sendCommand(Command.SET_NAME, 0, 0, sendData);
				((MoreFragment) getParentFragment()).onClickListener
						.onClick(mView.findViewById(R.id.iv_back));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	void tranSlef() {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter calls this on key down and again on key up; only the down submits.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			submit();
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}
}

/*
 * Lets the user drive the lamp's white light from a page with two check boxes and two seek bars,
 * keeping its values in the shared BaseActivity.states array. Check box clicks write states[0] and
 * states[2] and send them through MainActivity.sendCommand. updateUI then rebuilds both boxes and
 * the bars' enabled flags from that array, so the array, not the widgets, decides what is shown.
 * Dragging a bar starts a Handler loop that resends the bar's current value about every 50 ms
 * until the touch ends.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.jalnolix.bluetooth.bean.Command;
import com.jalnolix.bluetooth.util.ColorUtils;

public class SmartLampChildFragment2 extends BaseFragment implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private SeekBar sb1, sb2;
	private CheckBox ck_zm, ck_yd;
	private View mView;
	private MainActivity mActivity;
	private static final int SEND_COLOR = 10;
	private static final int SEND_WHITE_LIGHT = 11;
	private static final int SEND_SW = 12;
	/**
	 * Set while a bar is being dragged; a handler tick reposts itself only while this is true, so
	 * clearing it in onStopTrackingTouch ends the loop after at most one more send.
	 */
	boolean isChange = false;

	public static SmartLampChildFragment2 newInstance() {
		SmartLampChildFragment2 fragment = new SmartLampChildFragment2();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	public SmartLampChildFragment2() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached for the handler and click paths, which call sendCommand on it.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		mView = inflater.inflate(R.layout.fram_smartlamp2, container, false);
		initUIManager();
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Each time the page becomes visible it asks the device for the state behind GET_B_STATE;
		// the null check skips the request if onCreate has not yet set mActivity.
		if (!hidden && mActivity != null)
			mActivity.sendCommand(Command.GET_B_STATE, 0, 0, null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initUIManager() {
		ck_zm = (CheckBox) mView.findViewById(R.id.ck_zm);
		ck_yd = (CheckBox) mView.findViewById(R.id.ck_yd);
		ck_zm.setOnClickListener(this);
		ck_yd.setOnClickListener(this);
		sb1 = (SeekBar) mView.findViewById(R.id.seekBar1);
		sb2 = (SeekBar) mView.findViewById(R.id.seekBar2);
		sb1.setOnSeekBarChangeListener(this);
		sb2.setOnSeekBarChangeListener(this);

		updateUI();
	}

	public synchronized void updateUI() {
		// There are three cases: on with brightness 0 checks ck_yd and locks both bars; on with
		// any other brightness checks ck_zm and unlocks them; off clears both boxes. So checking
		// ck_yd (which sets brightness 0) unchecks ck_zm again, and the reverse, keeping the boxes
		// exclusive.
		if (BaseActivity.states[0] == 1) {
			if (BaseActivity.states[2] == 0) {
				ck_yd.setChecked(true);
				ck_zm.setChecked(false);
				sb1.setEnabled(false);
				sb2.setEnabled(false);
			} else {
				ck_yd.setChecked(false);
				ck_zm.setChecked(true);
				sb1.setEnabled(true);
				sb2.setEnabled(true);
			}
		} else {
			ck_yd.setChecked(false);
			ck_zm.setChecked(false);
			sb1.setEnabled(false);
			sb2.setEnabled(false);
		}

		sb1.setProgress(BaseActivity.states[2]);
		// states[11] is stored 3000 above the bar position, so a stored 4500 shows as progress
		// 1500, and onProgressChanged adds the 3000 back.
		sb2.setProgress(BaseActivity.states[11] - 3000);

	}

	@Override
	void tranSlef() {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// This only records the value. The handler loop started in onStartTrackingTouch reads
		// states at each tick, so the latest position is what gets sent.
		if (seekBar.getId() == R.id.seekBar1) {
			BaseActivity.states[2] = progress;
		} else {
			BaseActivity.states[11] = progress + 3000;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isChange = true;
		if (seekBar.getId() == R.id.seekBar1) {
			// Removing any queued message first keeps one send loop per bar, even if a tick from
			// an earlier drag is still pending.
			handler.removeMessages(SEND_WHITE_LIGHT);
			handler.sendEmptyMessage(SEND_WHITE_LIGHT);
		} else {
			handler.removeMessages(SEND_SW);
			handler.sendEmptyMessage(SEND_SW);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isChange = false;

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SEND_COLOR:
				mActivity.sendCommand(Command.SET_C_COLOR,
						ColorUtils.getColor(BaseActivity.states[4]), 0, null);

				if (isChange) {
					sendEmptyMessageDelayed(SEND_COLOR, 50);

				}
				break;
			case SEND_WHITE_LIGHT:

				mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0, null);

				if (isChange) {
					sendEmptyMessageDelayed(SEND_WHITE_LIGHT, 50);

				}

				break;
			case SEND_SW:

				mActivity.sendCommand(Command.SET_SW, BaseActivity.states[11], 0, null);

				if (isChange) {
					sendEmptyMessageDelayed(SEND_SW, 50);

				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ck_zm:
			// Checking turns the light on if it was off, sending the state before the brightness,
			// and sets brightness 15. Unchecking only turns it off. updateUI at the end redraws
			// both boxes from the new values.
			if (ck_zm.isChecked()) {
				if (BaseActivity.states[0] == 0) {
					BaseActivity.states[0] = 1;
					BaseActivity.states[2] = 15;
					mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0,
							null);
					mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0,
							null);
				} else {
					BaseActivity.states[2] = 15;
					mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0,
							null);
				}

			} else {
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0, null);
			}
			break;
		case R.id.ck_yd:
			// This works the same as ck_zm but with brightness 0, which updateUI shows as ck_yd
			// checked with both bars disabled.
			if (ck_yd.isChecked()) {
				if (BaseActivity.states[0] == 0) {
					BaseActivity.states[0] = 1;
					BaseActivity.states[2] = 0;
					mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0,
							null);
					mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0,
							null);

				} else {
					BaseActivity.states[2] = 0;
					mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0,
							null);
				}

			} else {
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0, null);
			}
			break;
		default:
			break;
		}

		updateUI();
	}
}

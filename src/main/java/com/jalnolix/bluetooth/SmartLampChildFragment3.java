/*
 * Controls two lamp channels and a set of preset modes from one page through the shared
 * BaseActivity.states array. Index 0 goes out with SET_B_STATE, 1 with SET_C_STATE, 2 with
 * SET_B_LIGHT, 3 with SET_C_LIGHT, 4 through ColorUtils with SET_C_COLOR, 5 with SET_C_MODE, and
 * 11 with SET_SW. Radio buttons go through onSwitched, mode buttons through onClickListener, and
 * the color picker and seek bars through a Handler that resends about every 50 ms while a drag
 * lasts. Each path updates the array, sends commands via MainActivity.sendCommand and then calls
 * updateUI, which redraws the widgets from the array. Turning either channel on sets the other
 * channel's flag to 0.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnolix.bluetooth.bean.Command;
import com.jalnolix.bluetooth.util.ColorUtils;
import com.jalnolix.bluetooth.view.ColorPickerView;
import com.jalnolix.bluetooth.view.OnChangeColorListener;

public class SmartLampChildFragment3 extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private View mView;
	private MainActivity mActivity;
	private RadioButton rb_c_on, rb_c_off, rb_w_on, rb_w_off;
	private ColorPickerView colorView1;
	private static final int SEND_COLOR = 10;
	private static final int SEND_WHITE_LIGHT = 11;
	private static final int SEND_COLOR_LIGHT = 12;
	private static final int SEND_SW = 13;
	private LinearLayout bt_ys, bt_yd, bt_sj, bt_hx, bt_zj;
	private ImageView iv_ys, iv_sj, iv_hx, iv_zj,iv_yd;
	private TextView tv_ys, tv_sj, tv_hx, tv_zj,tv_yd;
	private SeekBar sb1, sb2;
	/**
	 * True between the start and end of a drag on a seek bar or the color picker; handler ticks
	 * repost themselves only while it holds.
	 */
	boolean isChange = false;

	public static SmartLampChildFragment3 newInstance() {
		SmartLampChildFragment3 fragment = new SmartLampChildFragment3();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached for the handler, listeners and sendColor, which all call sendCommand on it.
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		mView = inflater.inflate(R.layout.fram_smartlamp3, container, false);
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

		// Each time the page becomes visible it asks the device for the GET_B_STATE value; the
		// null check skips this if onCreate has not yet set mActivity.
		if (!hidden && mActivity != null)
			mActivity.sendCommand(Command.GET_B_STATE, 0, 0, null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	void tranSlef() {

	}

	private void initUIManager() {
		rb_c_on = (RadioButton) mView.findViewById(R.id.rb_c_on);
		rb_c_off = (RadioButton) mView.findViewById(R.id.rb_c_off);
		rb_w_on = (RadioButton) mView.findViewById(R.id.rb_w_on);
		rb_w_off = (RadioButton) mView.findViewById(R.id.rb_w_off);
		rb_c_on.setOnClickListener(this);
		rb_c_off.setOnClickListener(this);
		rb_w_on.setOnClickListener(this);
		rb_w_off.setOnClickListener(this);
		sb1 = (SeekBar) mView.findViewById(R.id.seekBar3);
		sb2 = (SeekBar) mView.findViewById(R.id.seekBar4);
		sb1.setOnSeekBarChangeListener(this);
		sb2.setOnSeekBarChangeListener(this);

		bt_ys = (LinearLayout) mView.findViewById(R.id.bt_ys);
		bt_ys.setOnClickListener(onClickListener);
		bt_sj = (LinearLayout) mView.findViewById(R.id.bt_sj);
		bt_sj.setOnClickListener(onClickListener);
		bt_hx = (LinearLayout) mView.findViewById(R.id.bt_hx);
		bt_hx.setOnClickListener(onClickListener);
		bt_zj = (LinearLayout) mView.findViewById(R.id.bt_zj);
		bt_zj.setOnClickListener(onClickListener);
		bt_yd = (LinearLayout) mView.findViewById(R.id.bt_yd);
		bt_yd.setOnClickListener(onClickListener);

		iv_ys = (ImageView) mView.findViewById(R.id.iv_ys);
		tv_ys = (TextView) mView.findViewById(R.id.tv_ys);
		iv_sj = (ImageView) mView.findViewById(R.id.iv_sj);
		tv_sj = (TextView) mView.findViewById(R.id.tv_sj);
		iv_hx = (ImageView) mView.findViewById(R.id.iv_hx);
		tv_hx = (TextView) mView.findViewById(R.id.tv_hx);
		iv_zj = (ImageView) mView.findViewById(R.id.iv_zj);
		tv_zj = (TextView) mView.findViewById(R.id.tv_zj);
		iv_yd = (ImageView) mView.findViewById(R.id.iv_yd);
		tv_yd = (TextView) mView.findViewById(R.id.tv_yd);

		colorView1 = (ColorPickerView) mView.findViewById(R.id.cusColorView1);
		colorView1.setOnChangeColor(new OnChangeColorListener() {

			@Override
			public void onChangeStart() {
				// Starting a picker drag selects mode 1. If states[1] is 0, the color channel is
				// switched on through onSwitched(1) before the send loop begins.
				BaseActivity.states[5] = 1;
				if (BaseActivity.states[1] == 0) {
					onSwitched(1);
				}
				isChange = true;
				handler.removeMessages(SEND_COLOR);
				handler.sendEmptyMessage(SEND_COLOR);
			}

			@Override
			public void onChangeEnd() {
				isChange = false;

			}

			@Override
			public void onChangeColor(int color) {
				// This only stores the color; the SEND_COLOR loop picks up states[4] at its next
				// tick.
				BaseActivity.states[4] = color;

			}
		});
		// The picker starts out showing the last stored color.
		colorView1.setColor(BaseActivity.states[4]);

		updateUI();
	}

	
	/**
	 * Applies a color from outside the picker. It clears the states[0] flag without sending
	 * SET_B_STATE, turns the color channel on if it was off, stores the color and posts one
	 * SEND_COLOR, which repeats only while a drag is in progress. It then moves the picker,
	 * selects mode 1 and redraws.
	 */
	public void sendColor(int color) {
		BaseActivity.states[0] = 0;
		if (BaseActivity.states[1] == 0) {

			BaseActivity.states[1] = 1;
			mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
		}

		BaseActivity.states[4] = color;
		handler.sendEmptyMessage(SEND_COLOR);
		colorView1.setColor(BaseActivity.states[4]);
		BaseActivity.states[5] = 1;
		updateUI();
	}

	
	/**
	 * Stores a brightness in states[2] and posts one SET_B_LIGHT send through the handler.
	 */
	public void sendLight(int light) {
		BaseActivity.states[2] = light;
		handler.sendEmptyMessage(SEND_WHITE_LIGHT);
	}

	boolean isBai = false;

	public synchronized void updateUI() {

		updateSmartState();

		// When states[0] is 1, the color radio shows off whatever states[1] holds. Only in that
		// case are the bars enabled and moved to the stored values; otherwise their positions stay
		// where they were.
		isBai = BaseActivity.states[0] == 1;

		if (isBai) {
			rb_c_off.setChecked(true);
			rb_w_on.setChecked(true);
			sb1.setEnabled(true);
			sb2.setEnabled(true);
			colorView1.setType(3);
			sb1.setProgress(BaseActivity.states[2]);
			// The stored value is 3000 above the bar position, so states[11] = 4500 shows as
			// progress 1500.
			sb2.setProgress(BaseActivity.states[11] - 3000);
		} else {
			if (BaseActivity.states[1] == 1) {
				rb_w_off.setChecked(true);
				rb_c_on.setChecked(true);
				sb1.setEnabled(false);
				sb2.setEnabled(false);
				colorView1.setType(2);

			} else {
				rb_w_off.setChecked(true);
				rb_c_off.setChecked(true);
				sb1.setEnabled(false);
				sb2.setEnabled(false);
				colorView1.setType(4);

			}

		}

	}

	/**
	 * Resets all five mode items to their normal image and text color, then highlights the one for
	 * states[5]: 0 yd, 1 zj, 2 ys, 3 sj, 4 hx. Values 5 and 6, set by bt_ks and bt_ms, match no
	 * case, so no item is highlighted for them.
	 */
	private void updateSmartState() {
		iv_ys.setImageResource(R.drawable.ck_ys);
		tv_ys.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));

		iv_sj.setImageResource(R.drawable.ck_sj);
		tv_sj.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		iv_hx.setImageResource(R.drawable.ck_hx);
		tv_hx.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		iv_zj.setImageResource(R.drawable.ck_zj);
		tv_zj.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		iv_yd.setImageResource(R.drawable.ck_yd);
		tv_yd.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		switch (BaseActivity.states[5]) {
		case 0:
			iv_yd.setImageResource(R.drawable.s_yd_press);
			tv_yd.setTextColor(getResources()
					.getColor(R.drawable.smart_press));
			break;
		case 1:
			iv_zj.setImageResource(R.drawable.s_zj_press);
			tv_zj.setTextColor(getResources()
					.getColor(R.drawable.smart_press));
			break;
		case 2:
			iv_ys.setImageResource(R.drawable.s_lamp_press);
			tv_ys.setTextColor(getResources()
					.getColor(R.drawable.smart_press));
			break;
		case 3:
			iv_sj.setImageResource(R.drawable.s_sj_press);
			tv_sj.setTextColor(getResources()
					.getColor(R.drawable.smart_press));
			break;
		case 4:
			iv_hx.setImageResource(R.drawable.s_hx_press);
			tv_hx.setTextColor(getResources()
					.getColor(R.drawable.smart_press));
			break;

		}

	}

	/**
	 * The codes are 1 color on, 2 color off, 3 white on, 4 white off. Code 1 sends only
	 * SET_C_STATE although it also clears states[0]. Codes 2 and 4 send only when that channel was
	 * on. Code 3 also resets the brightness to 15, and it sets isBai first so the listener call
	 * from sb1.setProgress writes states[2].
	 */
	public void onSwitched(int selected) {

		if (selected == 1) {
			BaseActivity.states[0] = 0;
			BaseActivity.states[1] = 1;
			mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
		} else if (selected == 2) {
			if (BaseActivity.states[1] == 1) {
				BaseActivity.states[1] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
			}
		} else if (selected == 3) {
			BaseActivity.states[0] = 1;
			BaseActivity.states[1] = 0;
			isBai = true;
			mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0, null);
			BaseActivity.states[2] = 15;
			sb1.setProgress(BaseActivity.states[2]);
			mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0, null);
		} else if (selected == 4) {
			if (BaseActivity.states[0] == 1) {
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0, null);
			}
		}

		updateUI();
	}

	@Override
	public void onClick(View v) {
		// A click acts only when it leaves the radio checked, and each radio maps to its
		// onSwitched code.
		switch (v.getId()) {
		case R.id.rb_c_on:
			if (rb_c_on.isChecked()) {
				onSwitched(1);
			}
			break;
		case R.id.rb_c_off:
			if (rb_c_off.isChecked()) {
				onSwitched(2);
			}
			break;
		case R.id.rb_w_on:
			if (rb_w_on.isChecked()) {
				onSwitched(3);
			}
			break;
		case R.id.rb_w_off:
			if (rb_w_off.isChecked()) {
				onSwitched(4);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// seekBar3 writes states[2] when isBai, otherwise states[3]. isBai is refreshed in updateUI,
		// and set first where white light is switched on and the bar is moved before that refresh.
		if (seekBar.getId() == R.id.seekBar3) {
			if (isBai)
				BaseActivity.states[2] = progress;
			else
				BaseActivity.states[3] = progress;
		} else {
			BaseActivity.states[11] = progress + 3000;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isChange = true;
		// seekBar3 starts the SET_B_LIGHT or SET_C_LIGHT loop depending on isBai when the touch
		// begins; seekBar4 always drives SET_SW.
		if (seekBar.getId() == R.id.seekBar3) {
			if (isBai) {
				// Removing any queued message first keeps one send loop per message type, even if
				// a tick from an earlier drag is still pending.
				handler.removeMessages(SEND_WHITE_LIGHT);
				handler.sendEmptyMessage(SEND_WHITE_LIGHT);
			} else {
				handler.removeMessages(SEND_COLOR_LIGHT);
				handler.sendEmptyMessage(SEND_COLOR_LIGHT);
			}

		} else {
			handler.removeMessages(SEND_SW);
			handler.sendEmptyMessage(SEND_SW);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isChange = false;

	}

	/**
	 * Each case sends the current states value once and, while isChange is true, reposts itself 50
	 * ms later. A drag therefore streams updates about every 50 ms, and once isChange is cleared
	 * the pending tick sends one last time and stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SEND_COLOR:
				// The stored picker color is passed through ColorUtils.getColor before it is sent.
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
			case SEND_COLOR_LIGHT:

				mActivity.sendCommand(Command.SET_C_LIGHT, BaseActivity.states[3], 0, null);

				if (isChange) {
					sendEmptyMessageDelayed(SEND_COLOR_LIGHT, 50);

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

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each mode button except bt_yd selects its mode, sets the color flag to 1, clears the
			// white flag and sends SET_C_STATE. bt_yd instead selects mode 0, turns white on at
			// brightness 0 and sets the color flag to 0. isBai is set before sb1.setProgress so
			// the bar's listener writes states[2].
			switch (v.getId()) {
			case R.id.bt_ys:
				BaseActivity.states[5] = 2;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_sj:
				BaseActivity.states[5] = 3;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_hx:
				BaseActivity.states[5] = 4;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_zj:
				BaseActivity.states[5] = 1;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_ks:
				BaseActivity.states[5] = 5;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_ms:
				BaseActivity.states[5] = 6;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_yd:
				BaseActivity.states[5] = 0;
				BaseActivity.states[0] = 1;
				BaseActivity.states[1] = 0;
				BaseActivity.states[2] = 0;
				isBai = true;
				mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0], 0, null);
				mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2], 0, null);
				sb1.setProgress(BaseActivity.states[2]);
				break;

			}
			// Every click that reaches this listener ends here, so SET_C_MODE with states[5]
			// follows each handled button, and updateUI then redraws.
			mActivity.sendCommand(Command.SET_C_MODE, BaseActivity.states[5], 0, null);

			updateUI();
		}
	};

}

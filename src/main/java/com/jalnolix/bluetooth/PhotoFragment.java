/*
 * Colour picker over a photo inside SmartLampFragment. Touch start on CusColorView switches the
 * lamp's colour light on if needed and starts a handler loop. While the touch moves, colorChanged
 * stores the latest colour in BaseActivity.states[4], and the loop sends that slot every 50 ms
 * until colorStop clears isChange. The shared states array is the only path from the touch
 * callbacks to the sender.
 */
package com.jalnolix.bluetooth;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnolix.bluetooth.bean.Command;
import com.jalnolix.bluetooth.util.ColorUtils;
import com.jalnolix.bluetooth.view.CusColorView;

/**
 * Shows the picture MainActivity took or picked (MainActivity.url); the colour touched on it
 * becomes the lamp colour, sent the same way SmartLampChildFragment1 sends its wheel colour.
 */
public class PhotoFragment extends BaseFragment {
	/**
	 * The only message type the handler acts on.
	 */
	private static final int SEND_COLOR = 10;
	private View mView;
	private MainActivity mActivity;
	private CusColorView cusColorView;

	/**
	 * True between colorStart and colorStop; the handler re-posts itself only while it is set.
	 */
	boolean isChange = false;
	/**
	 * While a touch lasts, sends the latest BaseActivity.states[4] every 50 ms; once it ends, the
	 * message in flight sends the last colour and the loop stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_COLOR) {
				// getColor drops the alpha byte, so opaque red 0xFFFF0000 goes out as 0xFF0000.
				mActivity.sendCommand(Command.SET_C_COLOR,
						ColorUtils.getColor(BaseActivity.states[4]), 0, null);
				if (isChange) {
					sendEmptyMessageDelayed(SEND_COLOR, 50);
				}
			}
		}
	};

	public static PhotoFragment newInstance() {
		PhotoFragment fragment = new PhotoFragment();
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
		mView = inflater.inflate(R.layout.fram_photo, container, false);
		// Must be a child of SmartLampFragment, whose listener handles back.
		mView.findViewById(R.id.iv_back).setOnClickListener(
				((SmartLampFragment) getParentFragment()).onClickListener);
		cusColorView = (CusColorView) mView.findViewById(R.id.cusColorView1);
		cusColorView.setColorChangedListener(new CusColorView.onColorChangedListener() {

			@Override
			public void colorStart() {
				// Colour light is switched on first if it is off, as on the colour wheel.
				BaseActivity.states[0] = 0;
				// The state command is sent here, before the handler's first colour message, which
				// goes out only after this block.
				if (BaseActivity.states[1] == 0) {
					BaseActivity.states[1] = 1;
					mActivity.sendCommand(Command.SET_C_STATE,
							BaseActivity.states[1], 0, null);
				}
				BaseActivity.states[5] = 1;
				isChange = true;
				// Pending sends are removed before the loop starts, so a quick second touch cannot
				// run two loops at once and double the send rate.
				handler.removeMessages(SEND_COLOR);
				handler.sendEmptyMessage(SEND_COLOR);
			}

			@Override
			public void colorChanged(int r, int g, int b) {
				// The colour is only stored here; the loop picks it up on its next tick, so a
				// burst of moves costs at most one send per 50 ms.
				BaseActivity.states[4] = Color.rgb(r, g, b);
			}

			@Override
			public void colorStop() {
				isChange = false;
			}
		});
		// Loads the picture MainActivity.url names when the view is built; tranSlef reloads it
		// when the page is re-shown.
		cusColorView.setBitMap(mActivity.url);
		return mView;
	}

	/**
	 * Shown again after a new picture was taken or picked: loads it.
	 */
	@Override
	void tranSlef() {
		// cusColorView is null if tranSlef is called before onCreateView has run.
		if (cusColorView != null) {
			cusColorView.setBitMap(mActivity.url);
		}
	}
}

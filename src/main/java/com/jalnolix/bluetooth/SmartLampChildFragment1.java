/*
 * Renders the smart-lamp control page and turns its taps, drags and phone shakes into lamp
 * commands sent through the hosting MainActivity. All lamp state lives in the shared
 * BaseActivity.states array, which this page both reads and writes. By usage, index 0 is white
 * on/off, 1 is colour on/off, 2 and 3 are white and colour brightness, 4 is the RGB colour, 5 is
 * the scene mode, and 8 toggles one view's visibility. Every handler updates states first, sends
 * the matching command, then calls updateUI so the buttons, seek bar and colour wheel redraw from
 * the array. While the user drags, a Handler loop re-sends the latest value every 50 ms until the
 * drag ends.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolix.bluetooth.bean.Command;
import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.util.ColorUtils;
import com.jalnolix.bluetooth.util.Utils;
import com.jalnolix.bluetooth.view.ColorPickerView;
import com.jalnolix.bluetooth.view.CusSeekView;
import com.jalnolix.bluetooth.view.OnChangeColorListener;

public class SmartLampChildFragment1 extends BaseFragment implements
		ShakeListener.OnShakeListener {
	/**
	 * Message codes for the Handler; each code names a command that the loop keeps repeating while
	 * isChange is true.
	 */
	private static final int SEND_COLOR = 10;
	private static final int SEND_WHITE_LIGHT = 11;
	private static final int SEND_COLOR_LIGHT = 12;
	private View mView;
	private MainActivity mActivity;
	/** 彩光白光切换控件 */
	private Button bt_cai, bt_off, bt_bai;
	/** 彩光白光亮度控件 */
	private CusSeekView seekBar;
	/** 彩光色盘控件 */
	private ColorPickerView colorView1;
	/** 场景控件 */
	private LinearLayout bt_ys, bt_sj, bt_hx, bt_zj, bt_ks, bt_ms, bt_yd;
	private ImageView iv_ys, iv_sj, iv_hx, iv_zj, iv_ks, iv_ms, iv_yd,iv_yyy;
	private TextView tv_ys, tv_sj, tv_hx, tv_zj, tv_ks, tv_ms, tv_yd,tv_yyy;
	
	private LinearLayout ck_qj;
	
	private ShakeListener shakeListener;
	
	/**
	 * True only while a seek-bar or colour-wheel drag is in progress; the Handler checks it after
	 * each send to decide whether to send again.
	 */
	boolean isChange = false;
	/**
	 * Reads the value from states at the moment of sending rather than from the message, so each
	 * resend carries the newest drag position. A 60 ms drag gives about two sends: one at 0 ms and
	 * one at 50 ms, and the one at 50 ms schedules no further send once isChange is false.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_COLOR:
				mActivity.sendCommand(Command.SET_C_COLOR,
						ColorUtils.getColor(BaseActivity.states[4]), 0, null);
				// The loop stops only when a pass finds isChange false, so one more command may go
				// out after the drag ends.
				if (isChange) {
					sendEmptyMessageDelayed(SEND_COLOR, 50);
				}
				break;
			case SEND_WHITE_LIGHT:
				mActivity.sendCommand(Command.SET_B_LIGHT,
						BaseActivity.states[2], 0, null);
				if (isChange) {
					sendEmptyMessageDelayed(SEND_WHITE_LIGHT, 50);
				}
				break;
			case SEND_COLOR_LIGHT:
				mActivity.sendCommand(Command.SET_C_LIGHT,
						BaseActivity.states[3], 0, null);
				if (isChange) {
					sendEmptyMessageDelayed(SEND_COLOR_LIGHT, 50);
				}
				break;
			}
		}
	};

	/**
	 * ischeck mirrors the "yyy" shake preference; isBai caches whether white mode (states[0] == 1)
	 * is active and decides which brightness slot the seek bar drives.
	 */
	boolean ischeck=false;
	boolean isBai = false;

	/**
	 * The arguments Bundle is empty; the fragment takes all its data from the activity and the
	 * shared states array.
	 */
	public static SmartLampChildFragment1 newInstance() {
		SmartLampChildFragment1 fragment = new SmartLampChildFragment1();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting here means the fragment can only be hosted by MainActivity; the shake listener
		// is fetched once per fragment instance.
		mActivity = (MainActivity) getActivity();
		shakeListener=ShakeListener.getShake(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_smartlamp1, container, false);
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
	
	/**
	 * Shake detection is registered with this fragment as the callback every time, but it is
	 * started only when the saved preference is on, with an interval of 100.
	 */
	public void startYYY(){
		if(shakeListener!=null){
			shakeListener.setOnShakeListener(this);
			if (mActivity.prefs.getBoolean("yyy", false)) {
				shakeListener.setTime(100);
				shakeListener.start();
			} 
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {// 不在最前端界面显示
			if (shakeListener != null) {
				shakeListener.stop();
				shakeListener.setOnShakeListener(null);
			}
		} else {// 重新显示到最前端
			// 要显示的碎片自己的操作
			if (mActivity == null)
				return;
			// On becoming visible, the current lamp state is requested, and shake detection
			// restarts only when the "yyy" preference is true.
			mActivity.sendCommand(Command.GET_B_STATE, 0, 0, null);
			shakeListener.setOnShakeListener(this);
			if (mActivity.prefs.getBoolean("yyy", false)) {
				shakeListener.setTime(100);
				shakeListener.start();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Shake detection is stopped and unregistered whenever the fragment pauses, so shakes are
		// not handled while it is off screen.
		shakeListener.stop();
		shakeListener.setOnShakeListener(null);
	}

	@Override
	void tranSlef() {
	}
	
	/**
	 * The icon and text colour reflect the shake toggle; this changes only the views, not the
	 * preference or the listener.
	 */
	public void setYYYCheck(boolean check){
		if(check){
			iv_yyy.setImageResource(R.drawable.smart_yyy_press);
			tv_yyy.setTextColor(getResources().getColor(R.drawable.smart_press));
		}else{
			iv_yyy.setImageResource(R.drawable.yyy);
			tv_yyy.setTextColor(getResources().getColorStateList(R.drawable.bg_checkbox_smart));
		}
	}

	private void initUIManager() {
		ck_qj=(LinearLayout)mView.findViewById(R.id.ck_qj);
		
		iv_yyy=(ImageView)mView.findViewById(R.id.iv_yyy);
		tv_yyy=(TextView)mView.findViewById(R.id.tv_yyy);
		// This runs before the tap handler is wired, so a saved "on" preference restarts shaking
		// as soon as the view is built.
		startYYY();
		
		mView.findViewById(R.id.ck_yyy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the state, redraws, persists it, and then starts or stops the listener to
				// match, so all three stay in step.
				ischeck=!ischeck;
				setYYYCheck(ischeck);
				
				mActivity.prefs.saveBoolean("yyy", ischeck);
				if (ischeck) {
					shakeListener.start();
				} else {
					shakeListener.stop();
				}
			}
		});
		
		bt_ys = (LinearLayout) mView.findViewById(R.id.bt_ys);
		bt_ys.setOnClickListener(onClickListener);
		bt_sj = (LinearLayout) mView.findViewById(R.id.bt_sj);
		bt_sj.setOnClickListener(onClickListener);
		bt_hx = (LinearLayout) mView.findViewById(R.id.bt_hx);
		bt_hx.setOnClickListener(onClickListener);
		bt_zj = (LinearLayout) mView.findViewById(R.id.bt_zj);
		bt_zj.setOnClickListener(onClickListener);
		bt_ks = (LinearLayout) mView.findViewById(R.id.bt_ks);
		bt_ks.setOnClickListener(onClickListener);
		bt_ms = (LinearLayout) mView.findViewById(R.id.bt_ms);
		bt_ms.setOnClickListener(onClickListener);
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
		iv_ks = (ImageView) mView.findViewById(R.id.iv_ks);
		tv_ks = (TextView) mView.findViewById(R.id.tv_ks);
		iv_ms = (ImageView) mView.findViewById(R.id.iv_ms);
		tv_ms = (TextView) mView.findViewById(R.id.tv_ms);
		iv_yd = (ImageView) mView.findViewById(R.id.iv_yd);
		tv_yd = (TextView) mView.findViewById(R.id.tv_yd);
		
		// The toggle's look is restored from the saved preference each time the view is created.
		ischeck=mActivity.prefs.getBoolean("yyy", false);
		setYYYCheck(ischeck);
		

		bt_cai = (Button) mView.findViewById(R.id.bt_cai);
		bt_cai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitched(1);
			}
		});
		bt_off = (Button) mView.findViewById(R.id.bt_off);
		bt_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitched(2);
			}
		});
		bt_bai = (Button) mView.findViewById(R.id.bt_bai);
		bt_bai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitched(3);
			}
		});
		seekBar = (CusSeekView) mView.findViewById(R.id.cusSeekView1);
		seekBar.setChangedListener(new CusSeekView.onChangedListener() {
			@Override
			public void onProgressStop() {
				isChange = false;
			}

			@Override
			public void onProgressStart() {
				// Any pending message of the same kind is removed before sending, so repeated drag
				// starts cannot run two loops side by side.
				isChange = true;
				if (isBai) {
					handler.removeMessages(SEND_WHITE_LIGHT);
					handler.sendEmptyMessage(SEND_WHITE_LIGHT);
				} else {
					handler.removeMessages(SEND_COLOR_LIGHT);
					handler.sendEmptyMessage(SEND_COLOR_LIGHT);
				}
			}

			@Override
			public void onProgressChanged(int progress) {
				// The progress is stored in the white or colour brightness slot depending on
				// isBai, and the running Handler loop picks it up on its next pass.
				if (isBai) {
					BaseActivity.states[2] = progress;
				} else {
					BaseActivity.states[3] = progress;
				}
			}
		});
		colorView1 = (ColorPickerView) mView.findViewById(R.id.cusColorView1);
		colorView1.setOnChangeColor(new OnChangeColorListener() {

			@Override
			public void onChangeStart() {
				// Touching the wheel while colour is off switches colour on first, then starts the
				// send loop and selects scene mode 1.
				if (BaseActivity.states[1] == 0) {
					onSwitched(1);
				}
				isChange = true;
				handler.removeMessages(SEND_COLOR);
				handler.sendEmptyMessage(SEND_COLOR);
				BaseActivity.states[5] = 1;
				updateUI();
			}

			@Override
			public void onChangeEnd() {
				isChange = false;
			}

			@Override
			public void onChangeColor(int rgb) {
				BaseActivity.states[4] = rgb;
			}
		});
		// The wheel is set from the stored colour before updateUI, so the first draw matches
		// states[4].
		colorView1.setColor(BaseActivity.states[4]);
		updateUI();
	}

	/**
	 * 根据颜色发送
	 * 
	 * @param color
	 */
	public void sendColor(int color) {
		// Marks white as off and, if colour was off, turns colour on with SET_C_STATE before
		// queuing a single colour send and switching to scene mode 1.
		BaseActivity.states[0] = 0;
		if (BaseActivity.states[1] == 0) {
			BaseActivity.states[1] = 1;
			mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1],
					0, null);
		}
		BaseActivity.states[4] = color;
		handler.sendEmptyMessage(SEND_COLOR);
		colorView1.setColor(BaseActivity.states[4]);
		BaseActivity.states[5] = 1;
		updateUI();
	}

	/**
	 * 发送亮度值
	 * 
	 * @param light
	 */
	public void sendLight(int light) {
		// Stores the white brightness and queues one SET_B_LIGHT; the value is not checked against
		// the seek bar's range of 0 to 15.
		BaseActivity.states[2] = light;
		handler.sendEmptyMessage(SEND_WHITE_LIGHT);
	}

	/**
	 * 根据彩光白光状态刷新界面
	 */
	public synchronized void updateUI() {
		updateSmartState();
		// isBai is recomputed here, so the brightness slot shown is white (states[2]) in white
		// mode, colour (states[3]) when colour is on, and states[2] again when both are off. In
		// every case the bar's maximum is 15.
		isBai = BaseActivity.states[0] == 1;
		if (isBai) {
			seekBar.setMax(15);
			seekBar.setProgress(BaseActivity.states[2]);
			colorView1.setType(0);
		} else {
			if (BaseActivity.states[1] == 1) {
				seekBar.setMax(15);
				seekBar.setProgress(BaseActivity.states[3]);
				colorView1.setType(1);
			} else {
				seekBar.setMax(15);
				seekBar.setProgress(BaseActivity.states[2]);
				colorView1.setType(0);
			}
		}
		
		// The view is hidden with INVISIBLE, which keeps its layout space, whenever states[8] is
		// 0.
		if(BaseActivity.states[8]==0){
			ck_qj.setVisibility(View.INVISIBLE);
		}else{
			ck_qj.setVisibility(View.VISIBLE);
		}
		buttonCheck();
	}

	/**
	 * Exactly one of the three switch buttons is drawn pressed: white wins if states[0] is 1, then
	 * colour if states[1] is 1, otherwise off.
	 */
	private void buttonCheck() {
		if (BaseActivity.states[0] == 1) {
			bt_bai.setBackgroundResource(R.drawable.s_switch3_press);
			bt_cai.setBackgroundResource(R.drawable.select_bt_switch1);
			bt_off.setBackgroundResource(R.drawable.select_bt_switch2);
		} else if (BaseActivity.states[1] == 1) {
			bt_cai.setBackgroundResource(R.drawable.s_switch1_press);
			bt_bai.setBackgroundResource(R.drawable.select_bt_switch3);
			bt_off.setBackgroundResource(R.drawable.select_bt_switch2);
		} else {
			bt_off.setBackgroundResource(R.drawable.s_switch2_press);
			bt_cai.setBackgroundResource(R.drawable.select_bt_switch1);
			bt_bai.setBackgroundResource(R.drawable.select_bt_switch3);
		}

		// Sets isBai again so that callers such as onShake, which skip updateUI, still route
		// brightness to the right slot.
		isBai = BaseActivity.states[0] == 1;
	}

	/**
	 * Every scene icon is first reset to its normal look, and then only the one matching states[5]
	 * is highlighted; an unknown mode leaves all of them unhighlighted.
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
		iv_ks.setImageResource(R.drawable.ck_ks);
		tv_ks.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		iv_ms.setImageResource(R.drawable.ck_ms);
		tv_ms.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		iv_yd.setImageResource(R.drawable.ck_yd);
		tv_yd.setTextColor(getResources().getColorStateList(
				R.drawable.bg_checkbox_smart));
		// Mode numbers and their scenes: 0 reading, 1 self-adjust, 2 night lamp, 3 time, 4
		// breathing, 5 cool, 6 dream.
		switch (BaseActivity.states[5]) {
		case 0:// 阅读
			iv_yd.setImageResource(R.drawable.s_yd_press);
			tv_yd.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		case 1:// 自己调
			iv_zj.setImageResource(R.drawable.s_zj_press);
			tv_zj.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		case 2:// 夜色灯
			iv_ys.setImageResource(R.drawable.s_lamp_press);
			tv_ys.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		case 3:// 时间
			iv_sj.setImageResource(R.drawable.s_sj_press);
			tv_sj.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		case 4:// 呼吸
			iv_hx.setImageResource(R.drawable.s_hx_press);
			tv_hx.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		case 5:// 酷炫
			iv_ks.setImageResource(R.drawable.s_ks_press);
			tv_ks.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		case 6:// 梦幻
			iv_ms.setImageResource(R.drawable.s_ms_press);
			tv_ms.setTextColor(getResources().getColor(R.drawable.smart_press));
			break;
		default:
			break;
		}
	}

	/**
	 * Each scene button except reading stores its mode, turns colour on and white off in the
	 * array, and sends SET_C_STATE; the shared tail then sends the mode and redraws.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_ys:
				BaseActivity.states[5] = 2;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_sj:
				BaseActivity.states[5] = 3;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_hx:
				BaseActivity.states[5] = 4;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_zj:
				BaseActivity.states[5] = 1;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_ks:
				BaseActivity.states[5] = 5;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_ms:
				BaseActivity.states[5] = 6;
				BaseActivity.states[1] = 1;
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				break;
			case R.id.bt_yd:
				// Reading is the only scene that uses white: it turns white on, colour off and
				// white brightness to 0, sending state and brightness before the mode command.
				BaseActivity.states[5] = 0;
				BaseActivity.states[0] = 1;
				BaseActivity.states[1] = 0;
				BaseActivity.states[2] = 0;
				mActivity.sendCommand(Command.SET_B_STATE,
						BaseActivity.states[0], 0, null);
				mActivity.sendCommand(Command.SET_B_LIGHT,
						BaseActivity.states[2], 0, null);
				seekBar.setProgress(BaseActivity.states[2]);
				break;
			}
			// This runs for every view that uses this listener; a view whose id matches no case
			// would resend the current mode unchanged.
			mActivity.sendCommand(Command.SET_C_MODE, BaseActivity.states[5],
					0, null);
			updateUI();
		}
	};
	@Override
	public void onShake() {
		// With both lights off, a shake switches to a random track instead of changing the lamp.
		if(BaseActivity.states[0]==0&&BaseActivity.states[1]==0){
			 if (MainActivity.isSD) {
					// Remote mode picks only when a list exists. The random pick is shifted by
					// one, matching the index - 1 passed in, so select gets the same numbering as
					// curEntry.index.
					if (mActivity.remoState == 1&&mActivity.mMusicManager.getPListSize()>0) {
						int index = Utils.generateRandom(
								mActivity.mMusicManager.getPListSize(),
								RemoteMusicFragment.curEntry.index - 1) + 1;
						mActivity.mMusicManager.select(index);
					}
				} else {
					// Local playback changes only while music is playing. It restarts at position
					// 0 and flags the track as new before asking the service to play.
					if ( mActivity.mService.isPlaying()&&Constant.MusicPlayData.myMusicList.size()>0) {
						Constant.MusicPlayData.IS_PLAY_NEW = true;
						Constant.MusicPlayData.CURRENT_PLAY_POSITION = 0;
						// 产生随机数 表示下一首的索引
						Constant.MusicPlayData.CURRENT_PLAY_INDEX = Utils.generateRandom(
								Constant.MusicPlayData.myMusicList.size(),
								Constant.MusicPlayData.CURRENT_PLAY_INDEX);
						mActivity.mService.playMusic(false);
					}
				}
			
		}else{
			// With a light on, a shake forces colour mode. Only buttonCheck and updateSmartState
			// run, not updateUI, so the seek bar is not reconfigured here.
			if (BaseActivity.states[1] == 0) {
				BaseActivity.states[0] = 0;
				BaseActivity.states[1] = 1;
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
				buttonCheck();
			}
			if (BaseActivity.states[5] != 1) {
				BaseActivity.states[5] = 1;
				mActivity.sendCommand(Command.SET_C_MODE,
						BaseActivity.states[5], 0, null);
				updateSmartState();
			}
			// Each shake sends a new random colour once and moves the wheel to it.
			BaseActivity.states[4] = ColorUtils.getRandColorCode();
			handler.sendEmptyMessage(SEND_COLOR);
			colorView1.setColor(BaseActivity.states[4]);
		}
		
	}

	/**
	 * 彩光白光切换
	 * 
	 * @param switchType 1 彩 2 关 3 白
	 */
	public void onSwitched(int switchType) {
		if (switchType == 1) {//彩
			BaseActivity.states[0] = 0;
			BaseActivity.states[1] = 1;
			seekBar.setMax(15);
			seekBar.setProgress(BaseActivity.states[3]);
			colorView1.setType(1);
			mActivity.sendCommand(Command.SET_C_STATE, BaseActivity.states[1],
					0, null);
		} else if (switchType == 2) {//关
			// Off turns off whichever light is active, checking white first; if both are already
			// off, it sends nothing.
			if (BaseActivity.states[0] == 1) {
				BaseActivity.states[0] = 0;
				mActivity.sendCommand(Command.SET_B_STATE,
						BaseActivity.states[0], 0, null);
			} else if (BaseActivity.states[1] == 1) {
				BaseActivity.states[1] = 0;
				// Before colour is turned off, the mode is reset to 1 if needed, so the mode is
				// sent ahead of SET_C_STATE.
				if (BaseActivity.states[5] != 1) {
					BaseActivity.states[5] = 1;
					mActivity.sendCommand(Command.SET_C_MODE,
							BaseActivity.states[5], 0, null);
				}
				mActivity.sendCommand(Command.SET_C_STATE,
						BaseActivity.states[1], 0, null);
			}
		} else if (switchType == 3) {//白
			// White mode sends SET_B_STATE with 1. It then sets brightness to 15, the seek bar's
			// maximum, and sends it, so switching to white always ends at full brightness.
			BaseActivity.states[0] = 1;
			BaseActivity.states[1] = 0;
			seekBar.setMax(15);
			seekBar.setProgress(BaseActivity.states[2]);
			colorView1.setType(0);
			mActivity.sendCommand(Command.SET_B_STATE, BaseActivity.states[0],
					0, null);
			BaseActivity.states[2] = 15;
			seekBar.setProgress(BaseActivity.states[2]);
			mActivity.sendCommand(Command.SET_B_LIGHT, BaseActivity.states[2],
					0, null);
		}
		// Each switch type ends here, so the buttons, seek bar and scene icons redraw from the
		// updated states.
		updateUI();
	}

}

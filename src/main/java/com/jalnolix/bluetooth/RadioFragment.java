/*
 * Drives the FM radio of a connected Bluetooth device through IRadioManager. It shows the tuned
 * frequency on a text view and a dial, and lets the user step, drag, scan and switch bands. It
 * also keeps a sorted list of favourite channels for each band, stored in preferences as a
 * dash-separated string. User actions only send requests (select, setBand, scan, switchMute). The
 * device answers through onBandChanged, onChannelChanged and onStateChanged, which update the
 * shared fields for channel, band, range, step and number format. The band is mirrored by a
 * ViewPager whose page index p is reduced modulo the band count, and isChang tells pages set by
 * code apart from pages the user swiped.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.jalnolix.bluetooth.adapter.EQAdapter;
import com.jalnolix.bluetooth.dialog.RadioLikeDialog;
import com.jalnolix.bluetooth.view.RadioView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioFragment extends BaseFragment implements RadioView.onChangedListener,
		BluzManagerData.OnManagerReadyListener, BluzManagerData.OnRadioUIChangedListener,
		ViewPager.OnPageChangeListener {

	private MainActivity mActivity;

	private View mView;
	private LinearLayout lin_san;
	private TextView tv_frequency;
	private ImageView iv_left, iv_right, iv_pre, iv_pp, iv_next, iv_like;
	/**
	 * Favourite channels of the current band in kHz, kept sorted ascending and without duplicates
	 * because every add checks contains first.
	 */
	private ArrayList<Integer> likeChannelArrayList;

	private RadioView radioView;
	private BluzManager bluzManager;
	private IRadioManager mRadioManager;
	private RadioLikeDialog likeDialog;
	// 视图是否可用，默认为true
	private boolean mViewEnable = true;
	// 开始频率
	private int mStartSet = 87500;
	// 结束频率
	private int mEndSet = 108000;
	/**
	 * Band index 0 to 2; it also picks the preference key prefix from mPreFix.
	 */
	private int mBandnum = 0;
	/**
	 * Starts at 1073741823, which is 0 modulo 3, so the first page maps to band 0 and p can move
	 * far in either direction before reaching 0.
	 */
	public int p = Integer.MAX_VALUE / 2;
	private EQAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Favourites of band 1, for example, are stored under the key "bd1_channel_".
	 */
	private static final String[] mPreFix = { "bd0_", "bd1_", "bd2_" };
	private FeatureFragment fragment;

	// 存在手机储存的喜欢电台频率
	private String mLikeChannel;

	/**
	 * Tuning step in kHz; it stays 0 until onBandChanged assigns 100 or 50.
	 */
	private int mStep;

	/**
	 * Channel in kHz: 87500 times mCoefficient[1] (0.001) gives 87.5 MHz.
	 */
	private int mCurrentChannelNum;
	private DecimalFormat mDecimalFormat = new DecimalFormat("###.0");
	private static final DecimalFormat[] mDF = { new DecimalFormat("###.0"),
			new DecimalFormat("###.00") };
	private static final float[] mCoefficient = { 0.1f, 0.001f };// 系数，用于将接收的消息转换为频道值
	private String[] mBand;

	private boolean mScan = false;

	public static RadioFragment newInstance() {
		RadioFragment fragment = new RadioFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts require this fragment to be hosted by MainActivity and nested in a
		// FeatureFragment.
		mActivity = (MainActivity) getActivity();
		fragment = (FeatureFragment) getParentFragment();
		likeChannelArrayList = new ArrayList<Integer>();
		likeDialog = new RadioLikeDialog(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_radio, container, false);
		bluzManager = mActivity.getBluzManager();
		if (bluzManager != null) {
			// Passing this registers onReady, which in turn subscribes to the radio UI callbacks.
			mRadioManager = bluzManager.getRadioManager(this);
		}
		initUI();
		return mView;
	}

	private void initUI() {
		mActivity.setLayoutMusic(View.GONE);
		lin_san = (LinearLayout) mView.findViewById(R.id.lin_sacn);
		viewPager = (ViewPager) mView.findViewById(R.id.eqviewpager);
		viewPager.setOffscreenPageLimit(3);
		mView.findViewById(R.id.iv_back).setOnClickListener(
				fragment.onClickListener);
		tv_frequency = (TextView) mView.findViewById(R.id.tv_frequency);
		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		iv_right.setOnClickListener(onClickListener);
		mView.findViewById(R.id.iv_shang).setOnClickListener(onClickListener);
		mView.findViewById(R.id.iv_xia).setOnClickListener(onClickListener);
		mView.findViewById(R.id.iv_search).setOnClickListener(onClickListener);
		iv_left = (ImageView) mView.findViewById(R.id.iv_left);
		iv_left.setOnClickListener(onClickListener);
		mView.findViewById(R.id.iv_r_list).setOnClickListener(onClickListener);
		iv_pre = (ImageView) mView.findViewById(R.id.iv_r_pre);
		iv_pre.setOnClickListener(onClickListener);
		iv_pp = (ImageView) mView.findViewById(R.id.iv_r_pp);
		iv_pp.setOnClickListener(onClickListener);
		// Returning true consumes the long press, so the click handler does not also toggle mute
		// or cancel the scan; a scan already running is not restarted.
		iv_pp.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				boolean b = false;
				if (!mScan && mRadioManager != null) {
					lin_san.setVisibility(View.VISIBLE);
					mScan = true;
					mRadioManager.scan(mScanCompletionListener);
					b = true;
				}
				return b;
			}
		});
		iv_next = (ImageView) mView.findViewById(R.id.iv_r_next);
		iv_next.setOnClickListener(onClickListener);
		iv_like = (ImageView) mView.findViewById(R.id.iv_r_like);
		iv_like.setOnClickListener(onClickListener);
		radioView = (RadioView) mView.findViewById(R.id.radioView1);
		radioView.setChangedListener(this);

		// 同步当前播放频道
		if (mRadioManager != null)
			mCurrentChannelNum = mRadioManager.getCurrentChannel();
		// A channel outside the default range, such as 0 before the device reports one, is shown
		// as 87.5MHz instead.
		if (mCurrentChannelNum < mStartSet || mCurrentChannelNum > mEndSet)
			mCurrentChannelNum = mStartSet;
		tv_frequency.setText(String.valueOf(mDecimalFormat
				.format(mCurrentChannelNum * mCoefficient[1]))
				+ "MHz");

		radioView.setProgress(mCurrentChannelNum * mCoefficient[1]);

		mBand = new String[] {
				getResources().getString(R.string.radio_band_china_usa),
				getResources().getString(R.string.radio_band_japan),
				getResources().getString(R.string.radio_band_europe), };
		viewPager.setOnPageChangeListener(this);
		adapter = new EQAdapter(mActivity, mBand);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(p);
	}

	/**
	 * 频点改变，即切换频率的时候
	 * 
	 */
	private void setChannelChanged() {
		if (mRadioManager != null) {
			mRadioManager.select(mCurrentChannelNum);
		}
	}

	public void setChannelChanged(int c) {// 选中频率
		mCurrentChannelNum = c;
		if (mRadioManager != null) {
			mRadioManager.select(mCurrentChannelNum);
		}
	}

	private void setWidgetVisiable(boolean enable) {
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads the tuned channel from the device first, so stepping and favourite navigation
			// start from the real frequency.
			if (mRadioManager != null) {
				mCurrentChannelNum = mRadioManager.getCurrentChannel();
			}
			int lenth = likeChannelArrayList.size();
			switch (view.getId()) {
			case R.id.iv_search:
				if (mViewEnable && mRadioManager != null) {
					lin_san.setVisibility(View.VISIBLE);
					mScan = true;
					mRadioManager.scan(mScanCompletionListener);
				}
				break;
			case R.id.iv_left:
				// Only sends the new value; the label and dial change when the device confirms it
				// through onChannelChanged.
				if (mCurrentChannelNum != mStartSet) {
					mCurrentChannelNum = mCurrentChannelNum - mStep;
					setChannelChanged();
				}
				break;
			case R.id.iv_right:
				if (mCurrentChannelNum != mEndSet) {
					mCurrentChannelNum = mCurrentChannelNum + mStep;
					setChannelChanged();
				}
				break;
			case R.id.iv_r_list:// 喜欢电台列表
				likeDialog.show(getChildFragmentManager(), "LIKE");
				break;
			// Moves to the previous favourite, wrapping around. With [88000, 95000, 101000], 95000
			// goes to 88000, 96000 lands on 95000 (the favourite below it), and anything at or
			// below 88000 wraps to 101000. indexOf is exact because the list holds no duplicates.
			case R.id.iv_r_pre:// 上喜
				if (lenth != 0) {
					if (mCurrentChannelNum < likeChannelArrayList.get(0)) {
						mCurrentChannelNum = likeChannelArrayList.get(lenth - 1);
						setChannelChanged();
					} else {
						for (Integer c : likeChannelArrayList) {
							int i = likeChannelArrayList.indexOf(c);
							if (mCurrentChannelNum == likeChannelArrayList
									.get(0)) {
								mCurrentChannelNum = likeChannelArrayList
										.get(lenth - 1);
								setChannelChanged();
								break;
							} else if (mCurrentChannelNum == c && i != 0) {
								mCurrentChannelNum = likeChannelArrayList
										.get(i - 1);
								setChannelChanged();
								break;
							} else if (mCurrentChannelNum > likeChannelArrayList
									.get(lenth - 1)) {
								mCurrentChannelNum = likeChannelArrayList
										.get(lenth - 1);
								setChannelChanged();
								break;
							} else if (mCurrentChannelNum < likeChannelArrayList
									.get(i + 1)
									&& mCurrentChannelNum >= c) {
								mCurrentChannelNum = c;
								setChannelChanged();
								break;
							}
						}
					}
				}
				break;
			case R.id.iv_r_pp:// 播放停止
				// While scanning, this button cancels the scan instead of toggling mute.
				if (mScan) {
					mRadioManager.cancelScan();
				} else if (mRadioManager != null) {
					mRadioManager.switchMute();
				}
				break;
			// Moves to the next favourite, wrapping around. With [88000, 95000, 101000], 88000
			// goes to 95000 and 96000 goes to 101000, while 101000 or anything above it wraps to
			// 88000.
			case R.id.iv_r_next:// 下喜
				if (lenth != 0) {
					if (mCurrentChannelNum > likeChannelArrayList
							.get(likeChannelArrayList.size() - 1)) {
						mCurrentChannelNum = likeChannelArrayList.get(0);
						setChannelChanged();
					} else {
						for (Integer c : likeChannelArrayList) {
							int i = likeChannelArrayList.indexOf(c);
							if (mCurrentChannelNum == likeChannelArrayList
									.get(lenth - 1)) {
								mCurrentChannelNum = likeChannelArrayList.get(0);
								setChannelChanged();
								break;
							} else if (mCurrentChannelNum < likeChannelArrayList
									.get(0)) {
								mCurrentChannelNum = likeChannelArrayList.get(0);
								setChannelChanged();
								break;
							} else if (mCurrentChannelNum == c && i != 0) {
								mCurrentChannelNum = likeChannelArrayList
										.get(i + 1);
								setChannelChanged();
								break;
							} else if (mCurrentChannelNum < likeChannelArrayList
									.get(i + 1)
									&& mCurrentChannelNum >= c) {
								mCurrentChannelNum = likeChannelArrayList
										.get(i + 1);
								setChannelChanged();
								break;
							}
						}
					}
				}
				break;
			case R.id.iv_r_like:
				addLike();
				setLikeState(true);
				break;
			case R.id.iv_shang:
				// Band wraps through the page index: p = 1073741822 gives 2, so going back from
				// band 0 selects band 2. setBand is sent here directly, so the page selection that
				// follows need not send it again.
				p--;
				mBandnum = p % mBand.length;
				if (mRadioManager != null) {
					mRadioManager.setBand(mBandnum);
				}
				viewPager.setCurrentItem(p);
				break;
			case R.id.iv_xia:
				p++;
				mBandnum = p % mBand.length;
				if (mRadioManager != null) {
					mRadioManager.setBand(mBandnum);
				}
				viewPager.setCurrentItem(p);
				break;
			}
		}
	};
	/**
	 * Merges scanned channels into the favourites and appends each new one to the stored string,
	 * saving after each addition. The string keeps insertion order, while the list is sorted
	 * afterwards, and initListItemData sorts again on load.
	 */
	private BluzManagerData.OnScanCompletionListener mScanCompletionListener = new BluzManagerData.OnScanCompletionListener() {

		@Override
		public void onCompletion(List<BluzManagerData.RadioEntry> chList) {
			for (BluzManagerData.RadioEntry re : chList) {
				if (!likeChannelArrayList.contains(re.channel)) {
					likeChannelArrayList.add(re.channel);
					if (TextUtils.isEmpty(mLikeChannel)) {
						mLikeChannel = re.channel + "";
					} else {
						mLikeChannel += "-" + re.channel;
					}
					// 保存到手机
					mActivity.prefs.saveString(mPreFix[mBandnum] + "channel_",
							mLikeChannel);
				}
			}
			Collections.sort(likeChannelArrayList);
			mScan = false;
			lin_san.setVisibility(View.GONE);
		}
	};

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
	public void onReady() {
		// Once the manager is ready, band, channel and state changes from the device reach this
		// fragment.
		mRadioManager.setOnRadioUIChangedListener(this);
	}

	/**
	 * Reloads the favourites of mBandnum from preferences; "95000-88000" becomes [88000, 95000].
	 * mBandnum must already hold the new band, as onBandChanged ensures.
	 */
	public void initListItemData() {
		likeChannelArrayList.clear();
		mLikeChannel = mActivity.prefs.getString(mPreFix[mBandnum]
				+ "channel_");
		if (!TextUtils.isEmpty(mLikeChannel)) {
			String[] split = mLikeChannel.split("-");
			if (split.length > 0) {
				for (int i = 0; i < split.length; i++) {
					int channel = Integer.parseInt(split[i]);
					likeChannelArrayList.add(Integer.valueOf(channel));
				}
			}
			Collections.sort(likeChannelArrayList);
		}
	}

	/**
	 * Returns the live list held by this fragment, so the favourites dialog sees every change.
	 */
	public ArrayList<Integer> getmLikeChannelArrayList() {
		return likeChannelArrayList;
	}

	/**
	 * 喜欢
	 */
	public void addLike() {
		if (!likeChannelArrayList.contains(mCurrentChannelNum)) {
			likeChannelArrayList.add(mCurrentChannelNum);
			if (TextUtils.isEmpty(mLikeChannel)) {
				mLikeChannel = mCurrentChannelNum + "";
			} else {
				mLikeChannel += "-" + mCurrentChannelNum;
			}
			// 保存到手机
			mActivity.prefs.saveString(mPreFix[mBandnum] + "channel_",
					mLikeChannel);
		}
		Collections.sort(likeChannelArrayList);
	}

	private void setLikeState(boolean like) {
		if (like) {
			iv_like.setImageResource(R.drawable.r_like);
		} else {
			iv_like.setImageResource(R.drawable.r_like_press);
		}
	}

	/**
	 * 取消喜欢
	 */
	public void removeLike(Integer c) {
		if (likeChannelArrayList.contains(c)) {
			likeChannelArrayList.remove(c);
			if (likeChannelArrayList.size() > 0) {
				mLikeChannel = "";
				for (int i = 0; i < likeChannelArrayList.size(); i++) {
					if (i != likeChannelArrayList.size() - 1) {
						mLikeChannel += likeChannelArrayList.get(i) + "-";
					} else {
						mLikeChannel += "" + likeChannelArrayList.get(i);
					}
				}
			} else {
				mLikeChannel = "";
			}
			// 保存到手机
			mActivity.prefs.saveString(mPreFix[mBandnum] + "channel_",
					mLikeChannel);
		}
	}

	@Override
	public void onBandChanged(int arg0) {
		if (mBandnum != arg0) {
			p = p + arg0 - p % mBand.length;
			isChang = true;
			viewPager.setCurrentItem(p);
		}
		mBandnum = arg0;
		initListItemData();
		mActivity.prefs.saveInt("radio_band_sign", arg0);
		switch (mBandnum) {
		case 0:
			mStartSet = 87500;
			mEndSet = 108000;
			mStep = 100;
			mDecimalFormat = mDF[0];
			radioView.setBand(87.5f, 108.0f);
			break;
		case 1:
			mStartSet = 76000;
			mEndSet = 90000;
			mStep = 100;
			mDecimalFormat = mDF[0];
			radioView.setBand(76.0f, 90.0f);
			break;
		case 2:
			mStartSet = 87500;
			mEndSet = 108000;
			mStep = 50;
			radioView.setBand(87.5f, 108.0f);
			mDecimalFormat = mDF[1];
			break;
		}
		setLikeState(false);
	}

	@Override
	public void onChannelChanged(int arg0) {
		mCurrentChannelNum = arg0;
		radioView.setProgress(mCurrentChannelNum * mCoefficient[1]);
		tv_frequency.setText(String.valueOf(mDecimalFormat
				.format(mCurrentChannelNum * mCoefficient[1]))
				+ "MHz");
		setLikeState(likeChannelArrayList.contains(mCurrentChannelNum));
	}

	@Override
	public void onStateChanged(int arg0) {
		switch (arg0) {
		case 1:// play
			iv_pp.setImageResource(R.drawable.select_ic_pause);
			mViewEnable = true;
			if (mScan) {
				mScan = false;
				mRadioManager.cancelScan();
			}
			setWidgetVisiable(mViewEnable);
			break;
		case 2:// stop
			iv_pp.setImageResource(R.drawable.select_r_play);
			mViewEnable = false;
			setWidgetVisiable(mViewEnable);
			break;
		case 3:
			mScan = true;
			lin_san.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onProgressStart(float arg0) {
	}

	@Override
	public void onProgressStop(float arg0) {
		mCurrentChannelNum = (int) (arg0 * 1000);
		if (mCurrentChannelNum < mStartSet)
			mCurrentChannelNum = mStartSet;
		// 切换频道时调谐频率按照 step 调谐
		if (mBandnum != 2)
			mCurrentChannelNum = (mCurrentChannelNum / 100) * 100;
		setChannelChanged();
	}

	@Override
	public void onProgressChanged(float arg0) {
		tv_frequency.setText(String.valueOf(mDecimalFormat.format(arg0 * 1000
				* mCoefficient[1]))
				+ "MHz");
	}

	/**
	 * True when the next page selection comes from code or follows a settled scroll, false while
	 * the user drags.
	 */
	boolean isChang = true;

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			isChang = false;
		} else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
			isChang = true;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		p = arg0;
		if (isChang) {
			isChang = false;
		} else {
			mBandnum = arg0 % mBand.length;
			if (mRadioManager != null) {
				mRadioManager.setBand(mBandnum);
			}
		}
	}

	@Override
	void tranSlef() {
		if (mActivity != null)
			mActivity.setLayoutMusic(View.GONE);
	}
}

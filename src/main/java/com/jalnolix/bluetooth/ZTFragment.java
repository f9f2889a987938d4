/*
 * Lets the user pick a theme colour. Each of the five swatch views sets a colour, which is shown
 * on the preview layout, applied through MainActivity.setZT and stored under the "zt" preference
 * key. The fifth swatch takes a random colour from ColorUtils. The back button reuses the click
 * listener exposed by the parent MoreFragment, so this fragment must be a child of MoreFragment.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnolix.bluetooth.util.ColorUtils;

/**
 *设置UI主题
 */
public class ZTFragment extends BaseFragment implements View.OnClickListener{
	private MainActivity mActivity;
	private View mView;
	
	private LinearLayout lin_zt;
	public static ZTFragment newInstance()
	{
		ZTFragment fragment = new ZTFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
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
		mView = inflater.inflate(R.layout.fram_zt, container, false);
		initUI();
		return mView;
	}
	
	private void initUI()
	{
		mView.findViewById(R.id.iv_back).setOnClickListener(((MoreFragment)getParentFragment()).onClickListener);

		lin_zt = (LinearLayout) mView.findViewById(R.id.lin_zt);
		mView.findViewById(R.id.iv_bar1).setOnClickListener(this);
		mView.findViewById(R.id.iv_bar2).setOnClickListener(this);
		mView.findViewById(R.id.iv_bar3).setOnClickListener(this);
		mView.findViewById(R.id.iv_bar4).setOnClickListener(this);
		mView.findViewById(R.id.iv_bar5).setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Kept between clicks: the default branch leaves it as it was, so an unmatched view id
	 * reapplies the last chosen colour, or 0 before any choice.
	 */
	int color;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bar1:
			color = getResources().getColor(R.color.bar1);
			break;
		case R.id.iv_bar4:
			color = getResources().getColor(R.color.bar4);
			break;
		case R.id.iv_bar3:
			color = getResources().getColor(R.color.bar3);
			break;
		case R.id.iv_bar2:
			color = getResources().getColor(R.color.bar2);
			break;
		case R.id.iv_bar5:
			color = ColorUtils.getRandColorCode();
			break;

		default:
			break;
		}
		
		// The preview, the activity and the saved preference all receive the same value, in that
		// order.
		lin_zt.setBackgroundColor(color);
		mActivity.setZT(color);
		mActivity.prefs.saveInt("zt",color);
	}

	@Override
	void tranSlef() {
		
	}
}

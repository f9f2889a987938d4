/*
 * Hosts four pages in one container and shows one at a time: three lamp control pages and a photo
 * page. The index type picks the page and is also its position in fragments and in tags. On fresh
 * creation onCreate builds the pages and onActivityCreated shows the first one. On recreation
 * onRestoreState finds the pages again by tag. Every switch goes through TranFragmentToStack,
 * which adds the page on first use and hides all the others. Outside calls such as updateUI,
 * sendColor and changeType are routed to the page that type selects.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SmartLampFragment extends BaseFragment {

	private View mView;

	private SmartLampChildFragment1 smartLampChildFragment1;
	private PhotoFragment photoFragment;
	private SmartLampChildFragment2 smartLampChildFragment2;
	private SmartLampChildFragment3 smartLampChildFragment3;
	private ArrayList<BaseFragment> fragments;
	private BaseFragment mFragment;

	/**
	 * Index of the visible page: 0 smart1, 1 photo, 2 smart2, 3 smart3. It must stay within 0 to 3
	 * because it indexes both fragments and tags.
	 */
	private int type = 0;

	/**
	 * Order must match the order in which pages are added to fragments, so tags[i] names
	 * fragments.get(i) when onRestoreState looks pages up.
	 */
	private String[] tags = { "smart1", "photo", "smart2", "smart3" };

	public static SmartLampFragment newInstance() {
		SmartLampFragment fragment = new SmartLampFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the list stays null here, and onRestoreState rebuilds it from the pages
		// the child manager still holds.
		if (savedInstanceState == null) {
			smartLampChildFragment1 = SmartLampChildFragment1
					.newInstance();
			smartLampChildFragment2 = SmartLampChildFragment2
					.newInstance();
			smartLampChildFragment3 = SmartLampChildFragment3.newInstance();
			photoFragment = PhotoFragment.newInstance();

			fragments = new ArrayList<BaseFragment>();
			fragments.add(smartLampChildFragment1);
			fragments.add(photoFragment);
			fragments.add(smartLampChildFragment2);
			fragments.add(smartLampChildFragment3);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_layout, container, false);

		// State slot values 7 and 8 pick pages 2 and 3; any other value leaves type as it was,
		// which is 0 on a new instance. This runs before onActivityCreated, so the first page
		// shown already follows it.
		if (BaseActivity.states[7] == 7) {
			type = 2;
		} else if (BaseActivity.states[7] == 8) {
			type = 3;
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			TranFragmentToStack(tags[type]);
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		outState.putInt("type", type);

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		if (savedInstanceState != null) {
			smartLampChildFragment1 = (SmartLampChildFragment1) getChildFragmentManager()
					.findFragmentByTag(tags[0]);
			photoFragment = (PhotoFragment) getChildFragmentManager()
					.findFragmentByTag(tags[1]);
			smartLampChildFragment2 = (SmartLampChildFragment2) getChildFragmentManager()
					.findFragmentByTag(tags[2]);
			smartLampChildFragment3 = (SmartLampChildFragment3) getChildFragmentManager()
					.findFragmentByTag(tags[3]);
			// Restores the page index saved by onSaveState. Any page the manager no longer holds
			// is created below, so every list slot is filled.
			type = savedInstanceState.getInt("type");
		}

		if (smartLampChildFragment1 == null) {
			smartLampChildFragment1 = SmartLampChildFragment1
					.newInstance();
		}
		if (smartLampChildFragment2 == null) {
			smartLampChildFragment2 = SmartLampChildFragment2
					.newInstance();
		}
		if (smartLampChildFragment3 == null) {
			smartLampChildFragment3 = SmartLampChildFragment3
					.newInstance();
		}
		if (photoFragment == null) {
			photoFragment = PhotoFragment.newInstance();
		}

		fragments = new ArrayList<BaseFragment>();
		fragments.add(smartLampChildFragment1);
		fragments.add(photoFragment);
		fragments.add(smartLampChildFragment2);
		fragments.add(smartLampChildFragment3);

		TranFragmentToStack(tags[type]);
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_back:
				type = 0;
				TranFragmentToStack(tags[type]);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (getActivity() == null) {
			return;
		}
		// Only the visible page is told about the hidden change; hidden pages are left as they
		// are.
		fragments.get(type).onHiddenChanged(hidden);
	}

	void TranFragmentToStack(String tag) {
		// The page is chosen by type, not by tag, so callers must set type first. The tag is only
		// attached when the page is first added.
		mFragment = fragments.get(type);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (!mFragment.isAdded()) {
			ft.add(R.id.fragment, mFragment, tag);
		} else {
			// A page that is already added is told it is being shown again through tranSlef.
			mFragment.tranSlef();
		}
		showTab(ft, type);
		// Allowing state loss means a switch made after the state has been saved does not throw.
		ft.commitAllowingStateLoss();
	}

	private void showTab(FragmentTransaction ft, int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (idx != i) {
				ft.hide(fragment);
			}
		}
		ft.show(fragments.get(idx));
	}

	public void changeType() {
		if (BaseActivity.states[7] == 7) {
			type = 2;
		} else if (BaseActivity.states[7] == 8) {
			type = 3;
		}

		// Guards calls that arrive before onCreate or onRestoreState has built the list.
		if (fragments != null && fragments.size() > 0) {
			TranFragmentToStack(tags[type]);
		}
	}

	public void updateUI() {

		if (type == 0) {
			smartLampChildFragment1.updateUI();
		} else if (type == 2) {
			smartLampChildFragment2.updateUI();
		} else {
			smartLampChildFragment3.updateUI();
		}
	}

	public void sendColor(int color) {

		// Colours reach only pages 0 and 3; on any other page the call does nothing.
		if (type == 0) {
			smartLampChildFragment1.sendColor(color);
		} else if (type == 3) {
			smartLampChildFragment3.sendColor(color);
		}
	}

	public void changFramPhoto() {
		type = 1;
		TranFragmentToStack(tags[type]);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page 0 restarts its work only when this fragment is visible. tranSlef does the same when
		// this fragment is shown again without a resume.
		if (!isHidden() && type == 0 && smartLampChildFragment1 != null) {
			smartLampChildFragment1.startYYY();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	void tranSlef() {
		if (type == 0 && smartLampChildFragment1 != null) {
			smartLampChildFragment1.startYYY();
		}

	}
}

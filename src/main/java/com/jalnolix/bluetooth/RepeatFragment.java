/*
 * Lets the user pick which weekdays an alarm repeats on. The choice is held in a seven-slot array,
 * Sunday first, which the parent TimeSetFragment reads through getRepeat. Each switch is set from
 * the array when the view is built, and onSwitched writes the slot matching the switch's id. Sub
 * and back clicks go to the parent's listener, and the alarm manager is used only to register for
 * alarm UI changes, whose handlers here are empty.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.jalnolix.bluetooth.view.SwitcherView;

public class RepeatFragment extends BaseFragment
		implements BluzManagerData.OnManagerReadyListener,
		BluzManagerData.OnAlarmUIChangedListener,
		SwitcherView.OnSwitchListener {

	private View mView;
	private MainActivity mActivity;
	private SwitcherView[] switcherView;
	/**
	 * Index 0 is Sunday through index 6 Saturday, matching the switch order in initUIManager;
	 * every day starts switched on.
	 */
	private boolean[] repeat = { true, true, true, true, true, true, true };
    private IAlarmManager mAlarmManager;
    
	public static RepeatFragment newInstance() {
		RepeatFragment fragment = new RepeatFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	 
	
	private TimeSetFragment timeSetFragment;

	

	/**
	 * Returns the live array, so later switch changes also show up in a reference the caller
	 * already holds.
	 */
	public boolean[] getRepeat() {
		return repeat;
	}
 
	/**
	 * Switches are set from the array only when the view is created, so a call made after that
	 * does not update them.
	 */
	public void setRepeat(boolean[] repeat) {
		this.repeat = repeat;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_repeat_set, container, false);
		initUIManager();
		return mView;
	}

	private void initUIManager() {
		// Must be nested in a TimeSetFragment, whose listener handles the sub and back buttons.
		timeSetFragment = (TimeSetFragment) getParentFragment();
		switcherView = new SwitcherView[7];
		switcherView[0] = (SwitcherView) mView.findViewById(R.id.sw_sun);
		switcherView[1] = (SwitcherView) mView.findViewById(R.id.sw_mon);
		switcherView[2] = (SwitcherView) mView.findViewById(R.id.sw_tue);
		switcherView[3] = (SwitcherView) mView.findViewById(R.id.sw_wed);
		switcherView[4] = (SwitcherView) mView.findViewById(R.id.sw_thu);
		switcherView[5] = (SwitcherView) mView.findViewById(R.id.sw_fri);
		switcherView[6] = (SwitcherView) mView.findViewById(R.id.sw_sat);
		
		for (int i = 0; i < switcherView.length; i++) {
			switcherView[i].updateSwitchState(repeat[i]);
			switcherView[i].setOnSwitchListener(this);
		}



		mView.findViewById(R.id.iv_sub).setOnClickListener(
				timeSetFragment.onClickListener);
		mView.findViewById(R.id.iv_back).setOnClickListener(
				timeSetFragment.onClickListener);

		// Without a bluz manager no alarm manager is fetched, and the fragment still works as a
		// plain list of switches.
		if (mActivity.getBluzManager() != null) {
			mAlarmManager = mActivity.getBluzManager()
					.getAlarmManager(RepeatFragment.this);

			mAlarmManager
					.setOnAlarmUIChangedListener(RepeatFragment.this);

		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onReady() {
	}

	@Override
	public void onSwitched(SwitcherView view, boolean isSwitchOn) {
		// Ids that match none of the seven switches are ignored.
		switch (view.getId()) {
			case R.id.sw_sun:
				repeat[0] = isSwitchOn;
				break;
			case R.id.sw_mon:
				repeat[1] = isSwitchOn;
				break;
			case R.id.sw_tue:
				repeat[2] = isSwitchOn;
				break;
			case R.id.sw_wed:
				repeat[3] = isSwitchOn;
				break;
			case R.id.sw_thu:
				repeat[4] = isSwitchOn;
				break;
			case R.id.sw_fri:
				repeat[5] = isSwitchOn;
				break;
			case R.id.sw_sat:
				repeat[6] = isSwitchOn;
				break;
			default:
				break;
		}
	}


	@Override
	void tranSlef() {
		 
	}
}

/*
 * Runs the alarm editing flow inside LifeFragment, with three pages in one container: the time
 * page, the repeat day page and the ring list. They are indexed by type in the same order as tags.
 * It holds the state the pages share: entry taken from the parent, repeat, and the chosen
 * ringEntry. Its onClickListener is attached to the buttons on every page; it moves between pages
 * and takes their results back. OK writes the time page's values into entry, passes it to the
 * parent's add, then asks the parent to close; Back on the time page closes without adding.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;

public class TimeSetFragment extends BaseFragment {
	private View mView;
	private LifeFragment lifeFragment;

	private TimeChildSetFragment timeChildSetFragment;
	private RepeatFragment repeatFragment;
	private AlarmClockRingListFragment alarmClockRingListFragment;
	private ArrayList<BaseFragment> fragments;
	/**
	 * 0 is the time page, 1 the repeat page and 2 the ring list. The value indexes both fragments
	 * and tags.
	 */
	private int type = 0;

	private BaseFragment mFragment;

	/**
	 * Index 0 is Sunday through 6 Saturday. Every day is on by default until onCreate, or
	 * onRestoreState after recreation, takes the entry's array.
	 */
	public boolean[] repeat = { true, true, true, true, true, true, true };
	public BluzManagerData.AlarmEntry entry;

	/**
	 * Stays null until a ring is picked on the list page; the time page reads it to replace the
	 * entry's ring.
	 */
	public BluzManagerData.RingEntry ringEntry = null;
	private String[] tags = { "timeChild", "repeat", "alarmClock" };

	public static TimeSetFragment newInstance() {
		TimeSetFragment fragment = new TimeSetFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a LifeFragment; it supplies the entry to edit and receives the
		// result.
		lifeFragment = (LifeFragment) getParentFragment();
		if (savedInstanceState == null) {
			timeChildSetFragment = TimeChildSetFragment.newInstance();
			repeatFragment = RepeatFragment.newInstance();
			alarmClockRingListFragment = AlarmClockRingListFragment
					.newInstance();

			fragments = new ArrayList<BaseFragment>();
			fragments.add(timeChildSetFragment);
			fragments.add(repeatFragment);
			fragments.add(alarmClockRingListFragment);

			entry = lifeFragment.entry;
			repeat = entry.repeat;
			// The repeat page starts from the alarm's own days; a copy, so its Back discards them.
			repeatFragment.setRepeat(repeat.clone());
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
			timeChildSetFragment = (TimeChildSetFragment) getChildFragmentManager()
					.findFragmentByTag(tags[0]);
			repeatFragment = (RepeatFragment) getChildFragmentManager()
					.findFragmentByTag(tags[1]);
			alarmClockRingListFragment = (AlarmClockRingListFragment) getChildFragmentManager()
					.findFragmentByTag(tags[2]);
			type = savedInstanceState.getInt("type");
		}

		if (timeChildSetFragment == null) {
			timeChildSetFragment = TimeChildSetFragment.newInstance();
		}
		if (repeatFragment == null) {
			repeatFragment = RepeatFragment.newInstance();
		}
		if (alarmClockRingListFragment == null) {
			alarmClockRingListFragment = AlarmClockRingListFragment
					.newInstance();
		}

		fragments = new ArrayList<BaseFragment>();
		fragments.add(timeChildSetFragment);
		fragments.add(repeatFragment);
		fragments.add(alarmClockRingListFragment);

		// The parent has restored its entry by now; the pages start from it as in onCreate.
		entry = lifeFragment.entry;
		repeat = entry.repeat;
		repeatFragment.setRepeat(repeat.clone());

		TranFragmentToStack(tags[type]);
	}

	@Override
	void tranSlef() {
		// When this fragment is shown again, it starts from the parent's current entry and that
		// entry's repeat days.
		entry = lifeFragment.entry;
		repeat = entry.repeat;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_layout, container, false);
		// Only a fresh fragment shows its first page here; after recreation onRestoreState does
		// it.
		if (savedInstanceState == null) {
			TranFragmentToStack(tags[type]);
		}
		return mView;
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_back:
				// Back on the time page leaves the whole editor. On the other pages it returns to
				// the time page without taking their choices.
				if (type == 0) {
					((LifeFragment) getParentFragment()).destroyTimer();
				} else {
					type = 0;
					TranFragmentToStack(tags[type]);
				}
				break;
			case R.id.re_repeat:
				type = 1;
				TranFragmentToStack(tags[type]);
				break;
			case R.id.re_type:
				// Types 8 and above have a fixed action, so the ring list does not open for them;
				// the time page also hides this row for types 8 to 11.
				if (getClockType() < 8) {
					type = 2;
					TranFragmentToStack(tags[type]);
				}

				break;
			// The OK button sits on the time page, so mFragment is the TimeChildSetFragment here.
			// getEntry fills the same entry object that is then added.
			case R.id.iv_ok:
				((TimeChildSetFragment) mFragment).getEntry();
				((LifeFragment) getParentFragment()).add(entry);
				((LifeFragment) getParentFragment()).destroyTimer();
				break;
			case R.id.iv_choose:
				// The choose and submit buttons belong to the ring list and the repeat page, so
				// mFragment is that page when they fire. Showing page 0 again lets the time page
				// redisplay the result through its onHiddenChanged.
				ringEntry = ((AlarmClockRingListFragment) mFragment)
						.getRingEntry();
				type = 0;
				TranFragmentToStack(tags[type]);
				break;
			case R.id.iv_sub:
				repeat = ((RepeatFragment) mFragment).getRepeat();
				type = 0;
				TranFragmentToStack(tags[type]);
				break;
			}
		}
	};

	void TranFragmentToStack(String tag) {
		// The page is picked by type, not by tag. The tag only names the page when it is first
		// added, and onRestoreState relies on that name.
		mFragment = fragments.get(type);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (!mFragment.isAdded()) {
			ft.add(R.id.fragment, mFragment, tag);
		} else {
			mFragment.tranSlef();
		}
		showTab(ft, type);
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

	public int getClockType() {
		// Asks the parent on each call, so the value follows the parent's current clock type.
		return ((LifeFragment) getParentFragment()).getClockType();
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onDetach() {
		super.onDetach();
	}
}

/*
 * Edits one alarm or timer entry owned by the parent TimeSetFragment. It shows a 24-hour time
 * picker, the repeat days and the ring name, and writes the chosen values back into that shared
 * entry. Every button click goes to the parent's listener, which switches pages, so this page only
 * renders state and hands it over through getEntry. Clock types 8 to 11 fix the action and hide
 * ring selection, while other types keep the entry's ring. updateUI rereads the parent's repeat
 * and ringEntry, so changes made on the other pages show up here.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actions.ibluz.manager.BluzManagerData;

public class TimeChildSetFragment extends BaseFragment implements
		TimePicker.OnTimeChangedListener {
	private View mView;
	private TextView tv_title, tv_type, tv_music, tv_day;
	private RelativeLayout re_type;
	private TimePicker timePicker;
	private int clock_type;
	private TimeSetFragment timeSetFragment;
	private BluzManagerData.AlarmEntry entry;
	private ImageView iv_1;
	/**
	 * Ring type that getEntry writes into the entry. It is first set from the clock type, then
	 * replaced by the chosen ring's source in updateUI.
	 */
	private int ringType;

	public static TimeChildSetFragment newInstance() {
		TimeChildSetFragment fragment = new TimeChildSetFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The parent shows this page again after the repeat or ring list page, so refreshing here
		// picks up what was chosen there.
		if (!hidden) {
			updateUI();
		}
	}

	@Override
	void tranSlef() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_time_set, container, false);
		initUIManager();
		return mView;
	}

	private void initUIManager() {
		// This page must be hosted by TimeSetFragment. entry is the same object the parent holds,
		// so the edits below change the parent's entry directly.
		timeSetFragment = ((TimeSetFragment) getParentFragment());
		entry = timeSetFragment.entry;
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		tv_type = (TextView) mView.findViewById(R.id.tv_type);
		tv_music = (TextView) mView.findViewById(R.id.tv_music);
		tv_music.setText("");
		tv_day = (TextView) mView.findViewById(R.id.tv_day);
		mView.findViewById(R.id.iv_back).setOnClickListener(
				timeSetFragment.onClickListener);
		mView.findViewById(R.id.iv_ok).setOnClickListener(
				timeSetFragment.onClickListener);
		re_type = (RelativeLayout) mView.findViewById(R.id.re_type);
		iv_1 = (ImageView) mView.findViewById(R.id.imageView1);
		re_type.setOnClickListener(timeSetFragment.onClickListener);
		mView.findViewById(R.id.re_repeat).setOnClickListener(
				timeSetFragment.onClickListener);
		timePicker = (TimePicker) mView.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		// The picker starts at the entry's stored time and is read back only in getEntry;
		// onTimeChanged does nothing.
		timePicker.setCurrentHour(entry.hour);
		timePicker.setCurrentMinute(entry.minute);
		clock_type = timeSetFragment.getClockType();
		// Timer types 8-11 have a fixed action and no ring selection
		switch (clock_type) {
		case 8:
			ringType = 8;
			tv_title.setText(R.string.dskd);
			tv_type.setText(R.string.dskd);
			re_type.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			// For these fixed types the title is the label just set, so it follows the current
			// language.
			entry.title = tv_title.getText().toString();
			break;
		case 9:
			ringType = 9;
			tv_title.setText(R.string.dsgd);
			tv_type.setText(R.string.dsgd);
			re_type.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			entry.title = tv_title.getText().toString();
			break;
		case 10:
			ringType = 10;
			tv_title.setText(R.string.dsmusic_start);
			tv_type.setText(R.string.dsmusic_start);
			re_type.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			entry.title = tv_title.getText().toString();
			break;
		case 11:
			ringType = 11;
			tv_title.setText(R.string.dsmusic_end);
			tv_type.setText(R.string.dsmusic_end);
			re_type.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			entry.title = tv_title.getText().toString();
			break;
		default:
			// Other types keep the ring stored in the entry until a ring is chosen from the list.
			ringType = entry.ringType;
			tv_title.setText(R.string.nz);
			tv_type.setText(R.string.nz);
			break;
		}
		updateUI();
	}

	public void updateUI() {
		String sunday = getResources().getString(R.string.sun);
		String monday = getResources().getString(R.string.mon);
		String tuesday = getResources().getString(R.string.tue);
		String wednesday = getResources().getString(R.string.wed);
		String thursday = getResources().getString(R.string.thu);
		String friday = getResources().getString(R.string.fri);
		String saturday = getResources().getString(R.string.sat);
		// Days are joined Sunday first, with two spaces after each day except Saturday. With only
		// Monday and Wednesday on, the text is the Monday name, two spaces, the Wednesday name,
		// two spaces.
		String str = "";
		if (timeSetFragment.repeat[0]) {
			str = sunday + "  ";
		}
		if (timeSetFragment.repeat[1]) {
			str = str + monday + "  ";
		}
		if (timeSetFragment.repeat[2]) {
			str = str + tuesday + "  ";
		}
		if (timeSetFragment.repeat[3]) {
			str = str + wednesday + "  ";
		}
		if (timeSetFragment.repeat[4]) {
			str = str + thursday + "  ";
		}
		if (timeSetFragment.repeat[5]) {
			str = str + friday + "  ";
		}
		if (timeSetFragment.repeat[6]) {
			str = str + saturday;
		}
		tv_day.setText(str);
		// A ring picked on the list page overrides the ring type and id, and its displayed name
		// becomes the entry title.
		if (timeSetFragment.ringEntry != null) {
			ringType = timeSetFragment.ringEntry.source;
			entry.ringId = timeSetFragment.ringEntry.id;
			if (ringType == 2) {
				// Names from source 2 are shown with MHz appended, so a name of 98.5 appears as
				// 98.5MHz and is stored that way in the title.
				tv_music.setText(timeSetFragment.ringEntry.name + "MHz");
			} else {
				tv_music.setText(timeSetFragment.ringEntry.name);
			}
			entry.title = tv_music.getText().toString();
		} else {
			// With no ring chosen, an empty title falls back to the default label, so the row is
			// not left blank.
			if (TextUtils.isEmpty(entry.title)) {
				entry.title = getText(R.string.nz).toString();
			}
			tv_music.setText(entry.title);
		}

	}

	public BluzManagerData.AlarmEntry getEntry() {
		// Gathers the picker and parent state into the shared entry and sets its state to true.
		// The repeat array is assigned, not copied, so later changes to the parent's array show
		// through the entry.
		entry.hour = timePicker.getCurrentHour();
		entry.minute = timePicker.getCurrentMinute();
		entry.repeat = timeSetFragment.repeat;
		entry.ringType = ringType;
		entry.state = true;
		return entry;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

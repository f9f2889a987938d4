/*
 * Lists alarm entries, each row showing the time as HH:MM, the repeat days and an on/off switch.
 * The fragment reference lets a switch turned on in a row call LifeChildFragment.removeAlarm with
 * that row's entry. setListDate replaces the list and refreshes the view.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.jalnolix.bluetooth.LifeChildFragment;
import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.view.SwitcherView;

import java.util.List;

public class ClockAdapter extends BaseAdapter {
	private Context context;
	private LifeChildFragment fragment;
	private LayoutInflater mInflater;
	private List<BluzManagerData.AlarmEntry> mList;

	public ClockAdapter(LifeChildFragment fragment, List<BluzManagerData.AlarmEntry> list) {
		this.mList = list;
		// The context comes from the fragment's activity, so the fragment must already be attached
		// when the adapter is built.
		this.context = fragment.getActivity();
		this.mInflater = LayoutInflater.from(context);
		this.fragment = fragment;
	}

	public void setListDate(List<BluzManagerData.AlarmEntry> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BluzManagerData.AlarmEntry getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_item_alarmclock, null);
			holder = new ListViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_repeat = (TextView) convertView
					.findViewById(R.id.tv_repeat);
			holder.switcherview = (SwitcherView) convertView
					.findViewById(R.id.switcherview);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		final BluzManagerData.AlarmEntry entry = getItem(position);
		// Pads both fields to two digits, so hour 7 and minute 5 give "07:05".
		String time = String.format("%02d:%02d", entry.hour, entry.minute);
		holder.tv_time.setText(time);

		String sun = context.getResources().getString(R.string.sun);
		String mon = context.getResources().getString(R.string.mon);
		String tue = context.getResources().getString(R.string.tue);
		String wed = context.getResources().getString(R.string.wed);
		String thu = context.getResources().getString(R.string.thu);
		String fri = context.getResources().getString(R.string.fri);
		String sat = context.getResources().getString(R.string.sat);

		// repeat[0] to repeat[6] run Sunday to Saturday. Every chosen day but Saturday is followed
		// by two spaces, so Monday and Wednesday give mon + "  " + wed + "  ".
		String tempTxt = "";
		if (entry.repeat[0])
			tempTxt = tempTxt + sun + "  ";
		if (entry.repeat[1])
			tempTxt = tempTxt + mon + "  ";
		if (entry.repeat[2])
			tempTxt = tempTxt + tue + "  ";
		if (entry.repeat[3])
			tempTxt = tempTxt + wed + "  ";
		if (entry.repeat[4])
			tempTxt = tempTxt + thu + "  ";
		if (entry.repeat[5])
			tempTxt = tempTxt + fri + "  ";
		if (entry.repeat[6])
			tempTxt = tempTxt + sat;

		// An empty string means no day is set, and the default no-repeat text is shown instead of
		// the repeat label.
		if (!tempTxt.equalsIgnoreCase("")) {
			String repeat = context.getResources().getString(
					R.string.alarmclock_repeat);
			tempTxt = repeat + ": " + tempTxt;
			holder.tv_repeat.setText(tempTxt);
		} else {
			String norepeat = context.getResources().getString(
					R.string.alarmclock_repeat_default);
			holder.tv_repeat.setText(norepeat);
		}

		// The switch is drawn with the inverse of entry.state. A new listener is attached on each
		// bind, so a recycled row reports for the entry it now shows.
		holder.switcherview.updateSwitchState(!entry.state);
		holder.switcherview
				.setOnSwitchListener(new SwitcherView.OnSwitchListener() {

					@Override
					public void onSwitched(SwitcherView v, boolean isSwitchOn) {
						// Only switching on removes the alarm; switching off does nothing here.
						if (isSwitchOn) {
							// 开启
							fragment.removeAlarm(entry);
						}
					}
				});
		return convertView;
	}

	static class ListViewHolder {
		public TextView tv_time;
		public TextView tv_repeat;
		public SwitcherView switcherview;
	}
}

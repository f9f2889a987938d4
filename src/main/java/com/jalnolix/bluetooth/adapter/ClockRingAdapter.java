/*
 * Shows ring tones as a single-choice list. isSelected marks which position is checked and index
 * holds that position, with -1 meaning none. Tapping a row's radio button calls setCheckd, which
 * rewrites every flag so at most one is true, and getSelectEntry returns the entry at index.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.jalnolix.bluetooth.R;

import java.util.ArrayList;

/**
 *闹钟铃声 BaseAdapter
 */
public class ClockRingAdapter extends BaseAdapter {
	private ArrayList<BluzManagerData.RingEntry> entries;
	private Context context;
	private SparseBooleanArray isSelected;
	private int index = -1;

	public ClockRingAdapter(ArrayList<BluzManagerData.RingEntry> entries, Context context) {
		this.entries = entries;
		this.context = context;
		isSelected = new SparseBooleanArray();
	}

	/**
	 * Rewrites a flag for each position from 0 to count-1, so count 3 and index 1 give false,
	 * true, false.
	 */
	public void setCheckd(int index) {
		this.index = index;
		for (int i = 0; i < getCount(); i++) {
			if (i == index)
				isSelected.put(i, true);
			else
				isSelected.put(i, false);
		}
		notifyDataSetChanged();
	}

	public SparseBooleanArray getIsSelected() {
		return isSelected;
	}

	public void setData(ArrayList<BluzManagerData.RingEntry> entries) {
		this.entries = entries;
		// New data clears the flags and index, so old positions do not mark rows in the new list.
		isSelected.clear();
		index = -1;
		notifyDataSetChanged();
	}

	public BluzManagerData.RingEntry getSelectEntry() {
		BluzManagerData.RingEntry entry = null;
		if (index >= 0)
			entry = getItem(index);
		return entry;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public BluzManagerData.RingEntry getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_clock_music, null);
			holdView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holdView.rb = (RadioButton) convertView
					.findViewById(R.id.radioButton1);
			convertView.setTag(holdView);
		} else
			holdView = (HoldView) convertView.getTag();

		BluzManagerData.RingEntry ringEntry = getItem(position);
		holdView.tv_name.setText(ringEntry.name);
		// SparseBooleanArray returns false for positions never set, so rows show unchecked by
		// default.
		holdView.rb.setChecked(isSelected.get(position));

		holdView.rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the already checked button does nothing; tapping another moves the
				// selection and refreshes the list.
				if (!isSelected.get(position)) {
					setCheckd(position);
				}
			}
		});
		return convertView;
	}

	static class HoldView {
		TextView tv_name;
		RadioButton rb;
	}
}

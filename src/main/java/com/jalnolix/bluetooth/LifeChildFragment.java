/*
 * Shows the device's alarms as one scrolling list split into five sections, each led by a header
 * row. onCreate builds the fixed header entries and the alarm dialog. onCreateView wires up the
 * list and fills it through refreshAlarmEntries, which reads entries from the parent LifeFragment
 * and groups them by ringType. Switch toggles, swipes and header add buttons go through the static
 * LifeFragment.mAlarmManager, and a delayed handler message then rebuilds the list. The fragment
 * is the manager's alarm UI listener from resume until its view is destroyed, and it shows or
 * dismisses a snooze/off dialog as the alarm state changes.
 */
package com.jalnolix.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.jalnolix.bluetooth.view.SwipeDismissListViewTouchListener;
import com.jalnolix.bluetooth.view.SwipeDismissListViewTouchListener.DismissCallbacks;
import com.jalnolix.bluetooth.view.SwitcherView;
import com.jalnolix.bluetooth.view.SwitcherView.OnSwitchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as listener for alarm state changes from the manager, for item clicks and for
 * swipe-to-dismiss callbacks; all three work on the shared datas list through the adapter.
 */
public class LifeChildFragment extends BaseFragment implements BluzManagerData.OnAlarmUIChangedListener,OnItemClickListener, DismissCallbacks{
	/**
	 * Cast from getActivity in onCreate; used as the dialog and adapter context, for resource
	 * strings and for show() hints.
	 */
	private MainActivity activity;
	/**
	 * Built once in onCreate and reused; onStateChanged only shows or hides it.
	 */
	private AlertDialog mAlarmDialog = null;
	/**
	 * Parent fragment, set in initUIManager, so it is null until onCreateView has run.
	 */
	private LifeFragment lifeFragment;

	public static LifeChildFragment newInstance() {
		LifeChildFragment fragment = new LifeChildFragment();
		// The arguments bundle stays empty; nothing in this class reads it back.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		datas = new ArrayList<>();
		arrayTitle = new ArrayList<>();
		// Header rows are AlarmEntry objects tagged with ringType 100, which the adapter and click
		// handlers use to tell headers from alarms; ringId holds the section's alarm type (10, 11,
		// 8, 9, 3), and the add button passes it to setClockType.
		AlarmEntry entry = new AlarmEntry();
		entry.ringType = 100;
		entry.title = getText(R.string.dsmusic_start).toString();
		entry.ringId = 10;
		arrayTitle.add(entry);

		entry = new AlarmEntry();
		entry.ringType = 100;
		entry.title = getText(R.string.dsmusic_end).toString();
		entry.ringId = 11;
		arrayTitle.add(entry);

		entry = new AlarmEntry();
		entry.ringType = 100;
		entry.title = getText(R.string.dskd).toString();
		entry.ringId = 8;
		arrayTitle.add(entry);

		entry = new AlarmEntry();
		entry.ringType = 100;
		entry.title = getText(R.string.dsgd).toString();
		entry.ringId = 9;
		arrayTitle.add(entry);

		entry = new AlarmEntry();
		entry.ringType = 100;
		entry.title = getText(R.string.nz).toString();
		entry.ringId = 3;
		arrayTitle.add(entry);

		// Per-section buckets that refreshAlarmEntries fills. Here they are still empty, so datas
		// holds only the five headers in order: music start, music end, kd, gd, nz.
		musicStartAlarm = new ArrayList<>();
		musicEndAlarm = new ArrayList<>();
		kdAlarm = new ArrayList<>();
		gdAlarm = new ArrayList<>();
		nzAlarm = new ArrayList<>();
		datas.add(arrayTitle.get(0));
		datas.addAll(musicStartAlarm);
		datas.add(arrayTitle.get(1));
		datas.addAll(musicEndAlarm);
		datas.add(arrayTitle.get(2));
		datas.addAll(kdAlarm);
		datas.add(arrayTitle.get(3));
		datas.addAll(gdAlarm);
		datas.add(arrayTitle.get(4));
		datas.addAll(nzAlarm);
		// Created here so the dialog already exists before any onStateChanged call.
		mAlarmDialog = createAlarmDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_life_assistant, container, false);
		// Must run before refreshAlarmEntries, which needs lifeFragment and adapter to be set.
		initUIManager();
		// Hides the activity's music layout while this page is shown.
		activity.setLayoutMusic(View.GONE);
		// If the manager is still null, the refresh does nothing and the list keeps only the
		// headers built in onCreate.
		refreshAlarmEntries();
		return mView;
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
	}

	private AlertDialog createAlarmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.alarmclock);
		// Snooze asks the manager to snooze, closes the dialog and shows a long toast.
		builder.setPositiveButton(R.string.alarmclock_snooze,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LifeFragment.mAlarmManager.snooze();
						dialog.dismiss();
						Toast.makeText(activity, R.string.alarmclock_snoozing,
								Toast.LENGTH_LONG).show();
					}
				});
		builder.setNegativeButton(R.string.alarmclock_turnoff,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LifeFragment.mAlarmManager.off();
						dialog.dismiss();
					}
				});
		// Cancelling the dialog, for example with the back key, turns the alarm off, just as the
		// negative button does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
					LifeFragment.mAlarmManager.off();
			}
		});

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The manager is static and may not be set yet; tranSlef also registers the listener after
		// it refreshes.
		if (LifeFragment.mAlarmManager != null) {
			LifeFragment.mAlarmManager.setOnAlarmUIChangedListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static manager outlives this page, so it must not keep it nor show its dialog.
		if (LifeFragment.mAlarmManager != null) {
			LifeFragment.mAlarmManager.setOnAlarmUIChangedListener(null);
		}
	}
	
	private void initUIManager() {
        // Assumes the parent fragment is a LifeFragment; any other parent makes this cast throw.
        lifeFragment=(LifeFragment) getParentFragment();
        listView = (ListView) mView.findViewById(R.id.listView2);
		listView.setOnItemClickListener(this);
		adapter = new MyAdapter(activity);
		listView.setAdapter(adapter);
		// Swipe gestures on the list are routed to canDismiss and onDismiss below.
		listView.setOnTouchListener(new SwipeDismissListViewTouchListener(listView, this));
		// The back button uses the parent's click listener.
		mView.findViewById(R.id.iv_back).setOnClickListener(lifeFragment.onClickListener);
	}

	/**
	 * Message 2 is the only one handled, and it rebuilds the list on the main thread. removeAlarm,
	 * updateAlarm and add post it 500 ms after sending their change to the manager, so the list is
	 * read again half a second after each change.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				refreshAlarmEntries();
				break;
			}
		};
	};

	private ListView listView;
	/**
	 * The rows the adapter shows, with headers and alarms interleaved; list positions index
	 * straight into it.
	 */
	private ArrayList<AlarmEntry> datas;
	private View mView;
	private ArrayList<AlarmEntry> arrayTitle;
	private ArrayList<AlarmEntry> musicStartAlarm;
	private ArrayList<AlarmEntry> musicEndAlarm;
	private ArrayList<AlarmEntry> kdAlarm;
	private ArrayList<AlarmEntry> gdAlarm;
	private ArrayList<AlarmEntry> nzAlarm;
	private MyAdapter adapter;

	/**
	 * Clears every bucket and datas, then sorts each entry from getAlarmEntries(true) by ringType:
	 * 8 to kd, 9 to gd, 10 to music start, 11 to music end, anything else to nz. For example,
	 * entries of ringType 8 and 3 give [start header, end header, kd header, entry 8, gd header,
	 * nz header, entry 3].
	 */
	public void refreshAlarmEntries() {
		if (LifeFragment.mAlarmManager != null) {
			datas.clear();
			kdAlarm.clear();
			gdAlarm.clear();
			musicStartAlarm.clear();
			musicEndAlarm.clear();
			nzAlarm.clear();
			for (AlarmEntry entry : lifeFragment.getAlarmEntries(true)) {
				if (entry.ringType == 8) {
					kdAlarm.add(entry);
				} else if (entry.ringType == 9) {
					gdAlarm.add(entry);
				} else if (entry.ringType == 10) {
					musicStartAlarm.add(entry);
				} else if (entry.ringType == 11) {
					musicEndAlarm.add(entry);
				} else {
					nzAlarm.add(entry);
				}
			}

			datas.add(arrayTitle.get(0));
			datas.addAll(musicStartAlarm);
			datas.add(arrayTitle.get(1));
			datas.addAll(musicEndAlarm);
			datas.add(arrayTitle.get(2));
			datas.addAll(kdAlarm);
			datas.add(arrayTitle.get(3));
			datas.addAll(gdAlarm);
			datas.add(arrayTitle.get(4));
			datas.addAll(nzAlarm);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * None of these three methods touches datas; the list changes only when the delayed refresh
	 * runs.
	 */
	public void removeAlarm(AlarmEntry entry) {
		LifeFragment.mAlarmManager.remove(entry);
		handler.sendEmptyMessageDelayed(2, 500);
	}

	public void updateAlarm(AlarmEntry entry, boolean state) {
		// Changes the entry object in place before sending it to the manager.
		entry.state = state;
		LifeFragment.mAlarmManager.set(entry);
		handler.sendEmptyMessageDelayed(2, 500);
		
	}

	public void add(AlarmEntry entry) {
		LifeFragment.mAlarmManager.set(entry);
		handler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * Header rows fill only tv_title and iv_add, while alarm rows fill the other fields, so the
	 * unused set stays null in each holder.
	 */
	public class ItemViewHolder {
		TextView tv_title;
		ImageView iv_add;
		TextView tv_time;
		TextView tv_repeat;
		TextView tv_r7;
		TextView tv_r6;
		TextView tv_r5;
		TextView tv_r4;
		TextView tv_r2;
		TextView tv_r3;
		TextView tv_r1;
		SwitcherView switcherView;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public AlarmEntry getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so nothing here can rely on stable item ids.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled views apart, so a reused view always carries the holder
			// fields its position's type needs.
			return getItem(position).ringType == 100 ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Final so the add-button listener can capture it.
			final AlarmEntry entry = getItem(position);
			ItemViewHolder holder;
			if (view == null) {
				holder = new ItemViewHolder();
				if (getItemViewType(position) == 0) {
					view = inflater.inflate(R.layout.list_item_alarmclock_title,
							parent, false);
					holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
					holder.iv_add = (ImageView) view.findViewById(R.id.iv_clock_kd_add);
				} else {
					view = inflater.inflate(R.layout.list_item_alarmclock, null);
					holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
					holder.tv_repeat = (TextView) view.findViewById(R.id.tv_repeat);
					holder.tv_r7 = (TextView) view.findViewById(R.id.tv_r7);
					holder.tv_r6 = (TextView) view.findViewById(R.id.tv_r6);
					holder.tv_r5 = (TextView) view.findViewById(R.id.tv_r5);
					holder.tv_r4 = (TextView) view.findViewById(R.id.tv_r4);
					holder.tv_r3 = (TextView) view.findViewById(R.id.tv_r3);
					holder.tv_r2 = (TextView) view.findViewById(R.id.tv_r2);
					holder.tv_r1 = (TextView) view.findViewById(R.id.tv_r1);
					holder.switcherView = (SwitcherView) view.findViewById(R.id.switcherview);
				}
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}
			if (entry.ringType == 100) {
				holder.tv_title.setText(entry.title);
				// A new listener is set on each bind. It checks the section limit by ringId: music
				// start and end allow 1 alarm, while kd, gd and nz allow 2. At the limit it shows
				// nz_hint; otherwise it creates a new entry on the parent and passes ringId to
				// setClockType. For example, the kd header (ringId 8) with two kd alarms only
				// shows the hint.
				holder.iv_add.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (entry.ringId == 10
								&& musicStartAlarm.size() >= 1) {
							activity.show(R.string.nz_hint);
						}else if (entry.ringId == 11
								&& musicEndAlarm.size() >= 1) {
							activity.show(R.string.nz_hint);
						} else if (entry.ringId == 8
								&& kdAlarm.size() >= 2) {
							activity.show(R.string.nz_hint);
						} else if (entry.ringId == 9
								&& gdAlarm.size() >= 2) {
							activity.show(R.string.nz_hint);
						} else if (entry.ringId < 8
								&& nzAlarm.size() >= 2) {
							activity.show(R.string.nz_hint);
						} else {
							lifeFragment.entry = lifeFragment.creatNewAlarmEntry();
							lifeFragment.setClockType(entry.ringId);
						}
					}
				});
				
			} else {
				// Pads both fields to two digits, so hour 7 and minute 5 give "07:05".
				holder.tv_time.setText(String.format("%02d:%02d",entry.hour, entry.minute));
				String sunday = activity
						.getResources()
						.getString(R.string.sun);
				String monday = activity
						.getResources()
						.getString(R.string.mon);
				String tuesday = activity
						.getResources()
						.getString(R.string.tue);
				String wednesday = activity
						.getResources()
						.getString(R.string.wed);
				String thursday = activity
						.getResources()
						.getString(R.string.thu);
				String friday = activity
						.getResources()
						.getString(R.string.fri);
				String saturday = activity
						.getResources()
						.getString(R.string.sat);
				// repeat runs from index 0 (Sunday) to 6 (Saturday); tv_r7 is Sunday and tv_r1 to
				// tv_r6 are Monday to Saturday. Visibility is set on both branches because
				// recycled views keep their old state.
				String repeatText = "";
				if (entry.repeat[0]) {
					repeatText = repeatText + sunday + "  ";
					holder.tv_r7.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r7.setVisibility(View.GONE);
				}
				if (entry.repeat[1]) {
					repeatText = repeatText + monday + "  ";
					holder.tv_r1.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r1.setVisibility(View.GONE);
				}
				if (entry.repeat[2]) {
					repeatText = repeatText + tuesday + "  ";
					holder.tv_r2.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r2.setVisibility(View.GONE);
				}
				if (entry.repeat[3]) {
					repeatText = repeatText + wednesday + "  ";
					holder.tv_r3.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r3.setVisibility(View.GONE);
				}
				if (entry.repeat[4]) {
					repeatText = repeatText + thursday + "  ";
					holder.tv_r4.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r4.setVisibility(View.GONE);
				}
				if (entry.repeat[5]) {
					repeatText = repeatText + friday + "  ";
					holder.tv_r5.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r5.setVisibility(View.GONE);
				}
				if (entry.repeat[6]) {
					repeatText = repeatText + saturday;
					holder.tv_r6.setVisibility(View.VISIBLE);
				}else {
					holder.tv_r6.setVisibility(View.GONE);
				}
				// When any day repeats, tv_repeat is cleared and the day labels carry the
				// information; when none does, the default repeat text is shown.
				if (!repeatText.equalsIgnoreCase("")) {
					holder.tv_repeat.setText("");
				}else {
					String textString = activity
							.getResources()
							.getString(R.string.alarmclock_repeat_default);
					holder.tv_repeat.setText(textString);
				}
				
				// Every label is reset to the base color first, since a recycled view may still
				// have another day highlighted.
				holder.tv_r7.setTextColor(getResources().getColor(R.color.tv_color));
				holder.tv_r1.setTextColor(getResources().getColor(R.color.tv_color));
				holder.tv_r2.setTextColor(getResources().getColor(R.color.tv_color));
				holder.tv_r3.setTextColor(getResources().getColor(R.color.tv_color));
				holder.tv_r4.setTextColor(getResources().getColor(R.color.tv_color));
				holder.tv_r5.setTextColor(getResources().getColor(R.color.tv_color));
				holder.tv_r6.setTextColor(getResources().getColor(R.color.tv_color));
				
				// getWeekDay returns 0 for Sunday through 6 for Saturday, matching the labels
				// above; on a Wednesday it returns 3, so tv_r3 is highlighted.
				switch (getWeekDay()) {
				case 0:
					holder.tv_r7.setTextColor(getResources().getColor(R.color.bar1));
					break;
				case 1:
					holder.tv_r1.setTextColor(getResources().getColor(R.color.bar1));
					break;
				case 2:
					holder.tv_r2.setTextColor(getResources().getColor(R.color.bar1));
					break;
				case 3:
					holder.tv_r3.setTextColor(getResources().getColor(R.color.bar1));
					break;
				case 4:
					holder.tv_r4.setTextColor(getResources().getColor(R.color.bar1));
					break;
				case 5:
					holder.tv_r5.setTextColor(getResources().getColor(R.color.bar1));
					break;
				case 6:
					holder.tv_r6.setTextColor(getResources().getColor(R.color.bar1));
					break;
				default:
					break;
				}
				
				// The switch state is set first, then its listener is replaced with one bound to
				// this row's position.
				holder.switcherView.updateSwitchState(entry.state);
				holder.switcherView
						.setOnSwitchListener(new SwitchListener(position));
			}
			return view;
		}

		/**
		 * Stores the position, not the entry, and looks it up in datas when the switch is toggled,
		 * so it acts on whatever row is at that index then.
		 */
		class SwitchListener implements OnSwitchListener {
			int position;

			public SwitchListener(int position) {
				this.position = position;
			}

			@Override
			public void onSwitched(SwitcherView view, boolean isSwitchOn) {
				updateAlarm(getItem(position), isSwitchOn);
			}
		}

	}

	public int getWeekDay(){
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6.
		return Calendar.getInstance(Locale.getDefault()).get(
				Calendar.DAY_OF_WEEK)-1;
	}
	
	@Override
	public void onStateChanged(int state) {
		Log.d("xing", "onStateChanged="+state);
		// State 1 shows the dialog; any other value dismisses it if it is showing.
		if (state == 1) {
			if (mAlarmDialog != null) {
				mAlarmDialog.show();
			}
		} else {
			if (mAlarmDialog != null && mAlarmDialog.isShowing()) {
				mAlarmDialog.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every click stores the row on the parent, headers included, but only alarm rows call
		// setClockType, with the entry's ringType.
		lifeFragment.entry = adapter.getItem(position);
		if (lifeFragment.entry.ringType != 100) {
			lifeFragment.setClockType(lifeFragment.entry.ringType);
		}
	}

	@Override
	public boolean canDismiss(int position) {
		AlarmEntry entry = adapter.getItem(position);
		// Headers (ringType 100) cannot be swiped away.
		return entry.ringType != 100;
	}

	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		// Each position is removed on its own call, and each call schedules its own refresh; datas
		// is not changed inside the loop, so the positions stay valid.
		for (int position : reverseSortedPositions) {
			AlarmEntry entry = adapter.getItem(position);
			removeAlarm(entry);
		}
	}

	@Override
	void tranSlef() {
		// Rebuilds the list and registers this fragment as the listener again, matching onResume.
		refreshAlarmEntries();
		if (LifeFragment.mAlarmManager != null) {
			LifeFragment.mAlarmManager.setOnAlarmUIChangedListener(this);
		}
	}
}

/*
 * Lets the user pick which ring an alarm plays: it sorts the alarm manager's ring list into
 * per-source lists, replaces the card list with a saved playlist when one exists, and builds radio
 * entries from the favourite channels stored for the current band. Only categories that have
 * entries get a label in the spinner. Choosing a label sets the alarm's ringType, points
 * mCurrentEntries at that source list, feeds it to the list adapter and checks the entry whose id
 * equals the alarm's ringId. init() must run, as a child of TimeSetFragment, before getRingEntry
 * or tranSlef are used. tranSlef later re-reads the card and radio data from preferences and adds
 * or removes those two labels.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;
import com.jalnolix.bluetooth.adapter.ClockRingAdapter;
import com.jalnolix.bluetooth.bean.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AlarmClockRingListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Indexed by the stored "radio_band_sign" value (0 to 2); the chosen prefix starts the
     * preference key that holds that band's favourite channels.
     */
    private static final String[] mPreFix = { "bd0_", "bd1_", "bd2_" };
    /**
     * The bundle is empty, so onCreate finds no "alarm.entry" and mAlarmEntry stays null until
     * init takes the entry from the parent fragment.
     */
    public static AlarmClockRingListFragment newInstance() {
        AlarmClockRingListFragment fragment = new AlarmClockRingListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private MainActivity mActivity;
    private Prefs prefs;
    private TimeSetFragment timeSetFragment;
    private Spinner mAlarmTypeSpinner;
    private ListView mListView;
    private ClockRingAdapter clockRingAdapter;
    private View mView;

    /**
     * Labels indexed by ringType: 0 uhost, 1 card, 2 fm, 3 bell, then folder names from index 4
     * on, so folder i lines up with ringType 4 + i.
     */
    private List<String> typeString;
    /**
     * Backing list of the spinner adapter, holding only the labels of categories that have
     * entries; changing it needs notifyDataSetChanged on that adapter.
     */
    private ArrayList<String> mAlarmType = new ArrayList<String>();
    private ArrayAdapter<String> mAlarmTypeSpinnerAdapter;

    private AlarmEntry mAlarmEntry;

    private ArrayList<RingEntry> mUhostEntries = new ArrayList<RingEntry>();
    private ArrayList<RingEntry> mCardEntries = new ArrayList<RingEntry>();
    private ArrayList<RingEntry> mInternalEntries = new ArrayList<RingEntry>();
    private ArrayList<RingEntry> mRadioEntries = new ArrayList<RingEntry>();
    /**
     * Starts as an empty list handed to the adapter; the spinner listener reassigns it to one of
     * the source lists itself, not a copy, so it aliases that list.
     */
    private ArrayList<RingEntry> mCurrentEntries = new ArrayList<RingEntry>();

    private ArrayList<FolderEntry> mFolderEntryList = new ArrayList<FolderEntry>();
    /**
     * Folder names at indices 0 to 3, padded with empty strings so the listener can always read
     * all four slots.
     */
    private String[] mFolderType;
    private ArrayList<RingEntry> mEXTERNAL1Entries = new ArrayList<RingEntry>();
    private ArrayList<RingEntry> mEXTERNAL2Entries = new ArrayList<RingEntry>();
    private ArrayList<RingEntry> mEXTERNAL3Entries = new ArrayList<RingEntry>();
    private ArrayList<RingEntry> mEXTERNAL4Entries = new ArrayList<RingEntry>();
    /**
     * Folder index (0 to 3) to the list of rings from source 4 + index.
     */
    private HashMap<Integer, List<RingEntry>> mEXTERNALMap = new HashMap<Integer, List<RingEntry>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        prefs = Prefs.getInstance(mActivity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAlarmEntry = bundle.getParcelable("alarm.entry");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fram_alock_ring, container, false);
        init();
        return mView;
    }

    public void init() {
        // The parent must be a TimeSetFragment. mAlarmEntry becomes the same object as its entry,
        // so ringType changes made by the spinner listener are seen by the parent.
        timeSetFragment = (TimeSetFragment) getParentFragment();
        mAlarmEntry = timeSetFragment.entry;

        mView.findViewById(R.id.iv_back).setOnClickListener(
                timeSetFragment.onClickListener);
        mView.findViewById(R.id.iv_choose).setOnClickListener(
                timeSetFragment.onClickListener);

        mListView = (ListView) mView.findViewById(R.id.music_listview);
        mAlarmTypeSpinner = (Spinner) mView.findViewById(R.id.spinner1);

        // onCreateView can run again for the same fragment instance; without these clears every
        // rebuild would append the entries a second time.
        mUhostEntries.clear();
        mCardEntries.clear();
        mInternalEntries.clear();
        mRadioEntries.clear();
        mAlarmType.clear();
        mFolderEntryList.clear();
        mEXTERNAL1Entries.clear();
        mEXTERNAL2Entries.clear();
        mEXTERNAL3Entries.clear();
        mEXTERNAL4Entries.clear();
        mEXTERNALMap.clear();
        // 通过查询，获得所列的分组情况.

        if (LifeFragment.mAlarmManager != null
                && LifeFragment.mAlarmManager.getRingList() != null) {
            // 获得铃声所有RISOURCE信息
            for (RingEntry entry : LifeFragment.mAlarmManager.getRingList()) {
                // Source codes: 0 uhost, 1 card, 3 internal, 4 to 7 the four external folders. Any
                // other code, including 2, is dropped; radio entries are built from preferences
                // further down.
                switch (entry.source) {
                case 1:
                    mCardEntries.add(entry);
                    break;
                case 4:
                    mEXTERNAL1Entries.add(entry);
                    break;
                case 5:
                    mEXTERNAL2Entries.add(entry);
                    break;
                case 6:
                    mEXTERNAL3Entries.add(entry);
                    break;
                case 7:
                    mEXTERNAL4Entries.add(entry);
                    break;
                case 3:
                    mInternalEntries.add(entry);
                    break;
                case 0:
                    mUhostEntries.add(entry);
                    break;
                }
            }
        }

        mEXTERNALMap.put(0, mEXTERNAL1Entries);
        mEXTERNALMap.put(1, mEXTERNAL2Entries);
        mEXTERNALMap.put(2, mEXTERNAL3Entries);
        mEXTERNALMap.put(3, mEXTERNAL4Entries);

        typeString = new ArrayList<String>();
        typeString.add(getResources().getString(R.string.alarmclock_uhost));
        typeString
                .add(getResources().getString(R.string.alarmclock_cardsong));
        typeString.add(getResources().getString(R.string.alarmclock_fm));
        typeString.add(getResources().getString(R.string.alarmclock_bell));

        // Spinner order comes from the order of these adds: bell, then folders, then card, uhost
        // and fm.
        if (mInternalEntries.size() > 0) {
            mAlarmType.add(typeString.get(3));
        }

        if (LifeFragment.mAlarmManager != null) {
            mFolderEntryList.addAll(LifeFragment.mAlarmManager
                    .getRingFolderList());
        }

        if (mFolderEntryList.size() > 0) {
            // At least four slots, so that mFolderType[0..3] exist even when fewer folders are
            // reported; unused slots stay "".
            mFolderType = new String[Math.max(4, mFolderEntryList.size())];
            Arrays.fill(mFolderType, "");
            for (int i = 0; i < mFolderEntryList.size(); i++) {
                mFolderType[i] = mFolderEntryList.get(i).name;
                typeString.add(mFolderEntryList.get(i).name);
                // A folder's label joins the spinner only when its source list has rings, but its
                // name is still kept in typeString so ringType indexing stays aligned.
                if (!mEXTERNALMap.get(i).isEmpty()) {
                    mAlarmType.add(mFolderEntryList.get(i).name);
                }
            }
        } else {
            mFolderType = new String[] { "", "", "", "" };
        }

        List<PListEntry> mTempPListList = null;
        try {
            // A saved playlist, when present and non-empty, replaces the card rings reported by
            // the device; each entry's index becomes the ring id. Any failure to read it leaves
            // the list null and the device's card rings stay.
            mTempPListList = (List<PListEntry>) prefs
                    .getComplexDataInPreference("music_plist");
        } catch (Exception ex) {
        }

        if (mTempPListList != null && mTempPListList.size() > 0) {
            mCardEntries.clear();
            for (PListEntry entry : mTempPListList) {
                RingEntry ringEntry = new RingEntry();
                ringEntry.source = 1;
                ringEntry.name = entry.name;
                ringEntry.id = entry.index;
                mCardEntries.add(ringEntry);
            }
        }

        if (mCardEntries.size() > 0) {
            mAlarmType.add(typeString.get(1));
        }
        if (mUhostEntries.size() > 0) {
            mAlarmType.add(typeString.get(0));
        }

        // Example: band 1 reads key "bd1_channel_"; a value "101700-87500" gives sorted channels
        // [87500, 101700].
        int mRadioBand = prefs.getInt("radio_band_sign", 0);
        String mLikeChannel = mActivity.prefs
                .getString(mPreFix[mRadioBand] + "channel_");
        if (!TextUtils.isEmpty(mLikeChannel)) {
            String[] channels = mLikeChannel.split("-");
            // A value made only of dashes splits into an empty array, so no fm label is added for
            // it.
            if (channels.length > 0) {
                mAlarmType.add(typeString.get(2));

                ArrayList<Integer> likeChannelArrayList = new ArrayList<Integer>();
                for (int i = 0; i < channels.length; i++) {
                    int channel = Integer.parseInt(channels[i]);
                    likeChannelArrayList.add(channel);
                }
                Collections.sort(likeChannelArrayList);

                for (int channel : likeChannelArrayList) {
                    RingEntry entry = new RingEntry();
                    entry.id = channel;
                    entry.source = 2;
                    // Channel divided by 1000 as a float, e.g. 87500 becomes "87.5" and 101700
                    // becomes "101.7"; the id keeps the raw channel.
                    entry.name = String.valueOf((float) channel / 1000);
                    mRadioEntries.add(entry);
                }
            }
        }

        // mCurrentEntries is still empty here, so nothing is checked yet; the list fills when the
        // spinner reports a selection.
        clockRingAdapter = new ClockRingAdapter(mCurrentEntries, mActivity);
        mListView.setAdapter(clockRingAdapter);
        mListView.setOnItemClickListener(this);
        if (mCurrentEntries.size() > 0) {
            clockRingAdapter.setCheckd(0);
        }

        mAlarmTypeSpinnerAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, mAlarmType);
        mAlarmTypeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAlarmTypeSpinner.setAdapter(mAlarmTypeSpinnerAdapter);

        mAlarmTypeSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Labels are compared case-insensitively, built-in ones before folder
                        // names, so a folder named like a built-in label resolves to the built-in
                        // type. Any label matching none of them, the fm label included, falls
                        // through to radio (ringType 2).
                        Spinner spinner = (Spinner) parent;
                        String type = (String) spinner
                                .getItemAtPosition(position);
                        int selection = 0;
                        if (type.equalsIgnoreCase(typeString
                                .get(0))) {
                            mAlarmEntry.ringType = 0;
                            mCurrentEntries = mUhostEntries;
                        } else if (type.equalsIgnoreCase(typeString
                                .get(1))) {
                            mAlarmEntry.ringType = 1;
                            mCurrentEntries = mCardEntries;
                        } else if (type.equalsIgnoreCase(typeString
                                .get(3))) {
                            mAlarmEntry.ringType = 3;
                            mCurrentEntries = mInternalEntries;
                        } else if (type
                                .equalsIgnoreCase(mFolderType[0])) {
                            mAlarmEntry.ringType = 4;
                            mCurrentEntries = mEXTERNAL1Entries;
                        } else if (type
                                .equalsIgnoreCase(mFolderType[1])) {
                            mAlarmEntry.ringType = 5;
                            mCurrentEntries = mEXTERNAL2Entries;
                        } else if (type
                                .equalsIgnoreCase(mFolderType[2])) {
                            mAlarmEntry.ringType = 6;
                            mCurrentEntries = mEXTERNAL3Entries;
                        } else if (type
                                .equalsIgnoreCase(mFolderType[3])) {
                            mAlarmEntry.ringType = 7;
                            mCurrentEntries = mEXTERNAL4Entries;
                        } else {
                            mAlarmEntry.ringType = 2;
                            mCurrentEntries = mRadioEntries;
                        }
                        // 已经选择种类类型，那么铃声id将会是列表项里面的某个。
                        String[] mRingNames = new String[mCurrentEntries.size()];
                        for (int i = 0; i < mCurrentEntries.size(); i++) {
                            mRingNames[i] = mCurrentEntries.get(i).name;
                            if (mAlarmEntry.ringType == 2) {
                                mRingNames[i] += "MHz";
                            }
                        }
                        // Shows the newly chosen source list in the adapter.
                        clockRingAdapter.setData(mCurrentEntries);

                        // 默认显示的是有铃声在上面
                        for (int i = 0; i < mCurrentEntries.size(); i++) {
                            if (mAlarmEntry.ringType == 2) {
                                if (mAlarmEntry.ringId == mCurrentEntries
                                        .get(i).id) {
                                    selection = i;
                                    break;
                                }
                            } else {
                                // 设定列表中的开始位置
                                if (mAlarmEntry.ringId == mCurrentEntries.get(i).id) {
                                    selection = i;
                                    break;
                                }
                            }
                        }
                        // 显示的勾选也是有一个
                        clockRingAdapter.setCheckd(selection);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // ringType indexes typeString directly; a folder the device no longer reports has no
        // label. If that label is not in the spinner, position stays 0 and the first category is
        // shown. The listener is set first so that this selection fills the list.
        String ringType = mAlarmEntry.ringType < typeString.size()
                ? typeString.get(mAlarmEntry.ringType) : null;
        // Example: ringType 5 gives typeString[5], the second folder's name; if that folder's list
        // was empty the name is absent from mAlarmType and position stays 0.
        int position = 0;
        for (int i = 0; i < mAlarmType.size(); i++) {
            if (mAlarmType.get(i).equalsIgnoreCase(ringType)) {
                position = i;
                break;
            }
        }
        mAlarmTypeSpinner.setSelection(position);
    }

    /**
     * Returns whatever the adapter marks as checked; init must have created the adapter first.
     */
    public RingEntry getRingEntry() {
        return clockRingAdapter.getSelectEntry();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only moves the check mark; the chosen ring is read later through getRingEntry.
        clockRingAdapter.setCheckd(position);
    }

    @Override
    void tranSlef() {
        if (mActivity != null && typeString != null) {
            List<PListEntry> mTempPListList = null;
            try {
                mTempPListList = (List<PListEntry>) prefs
                        .getComplexDataInPreference("music_plist");
            } catch (Exception ex) {
            }
            if (mTempPListList != null && mTempPListList.size() > 0) {
                // Refilled in place, so mCurrentEntries, if it points here, holds the new rings
                // too; when the playlist is empty only the label is removed and the old card rings
                // stay.
                mCardEntries.clear();
                for (PListEntry entry : mTempPListList) {
                    RingEntry ringEntry = new RingEntry();
                    ringEntry.source = 1;
                    ringEntry.name = entry.name;
                    ringEntry.id = entry.index;
                    mCardEntries.add(ringEntry);
                }
                // The contains checks keep a label from being added twice across repeated calls.
                if (!mAlarmType.contains(typeString.get(1))) {
                    mAlarmType.add(typeString.get(1));
                }
            } else {
                if (mAlarmType.contains(typeString.get(1))) {
                    mAlarmType.remove(typeString.get(1));
                }
            }

            int mRadioBand = prefs.getInt("radio_band_sign", 0);
            String mLikeChannel = mActivity.prefs.getString(mPreFix[mRadioBand] + "channel_");
            if (!TextUtils.isEmpty(mLikeChannel)) {
                String[] channels = mLikeChannel.split("-");
                if (channels.length > 0) {
                    if (!mAlarmType.contains(typeString.get(2))) {
                        mAlarmType.add(typeString.get(2));
                    }

                    ArrayList<Integer> likeChannelArrayList = new ArrayList<Integer>();
                    for (int i = 0; i < channels.length; i++) {
                        int channel = Integer.parseInt(channels[i]);
                        likeChannelArrayList.add(channel);
                    }
                    Collections.sort(likeChannelArrayList);

                    // Cleared in place for the same aliasing reason as the card list, so each call
                    // leaves exactly the current favourites.
                    mRadioEntries.clear();
                    for (int channel : likeChannelArrayList) {
                        RingEntry entry = new RingEntry();
                        entry.id = channel;
                        entry.source = 2;
                        entry.name = String.valueOf((float) channel / 1000);
                        mRadioEntries.add(entry);
                    }
                }
            } else {
                if (mAlarmType.contains(typeString.get(2))) {
                    mAlarmType.remove(typeString.get(2));
                }
            }

            // The spinner's adapter is backed by mAlarmType, so it has to be told that labels were
            // added or removed.
            mAlarmTypeSpinnerAdapter.notifyDataSetChanged();
        }
    }

}

/*
 * Switches one container between two child pages, a list page at index 0 and a time-setting page
 * at index 1. It also keeps a local copy of the alarm entries read from the alarm manager that the
 * activity's Bluetooth manager supplies. The int field type picks the page: callers set it, then
 * call TranFragmentToStack, which adds or refreshes that child, hides the other and commits.
 * onCreate must run before onCreateView, because it creates the entry list and the children that
 * the ready callback and the page switch use. The page index, clock type and entry are saved in
 * onSaveState and come back in onRestoreState, which finds the children again by tag.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 生活助手
 * <p/>
 * use the {@link LifeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LifeFragment extends BaseFragment {
    //	闹钟
    protected static IAlarmManager mAlarmManager;
    /**
     * Local copy of the manager's alarms, created in onCreate. It is refilled in place rather than
     * replaced, so a caller holding the list from getAlarmEntries sees later refreshes.
     */
    private List<BluzManagerData.AlarmEntry> alarmEntries;
    /**
     * Saved and restored with the page state under the key "entry".
     */
    public BluzManagerData.AlarmEntry entry;
    private View mView;
    private MainActivity mActivity;

    private LifeChildFragment lifeChildFragment;
    private TimeSetFragment timeSetFragment;
    private ArrayList<BaseFragment> fragments;
    /**
     * Index of the shown page into both fragments and tags: 0 for the list child, 1 for the
     * time-setting child.
     */
    private int type = 0;
    private BaseFragment mFragment;

    /**
     * Same order as fragments, so tags[type] names the child at fragments.get(type).
     */
    private String[] tags = new String[]{"lifeChild", "timeSet"};

    public static LifeFragment newInstance() {
        LifeFragment fragment = new LifeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With clear true, empties the cache and copies in every entry from the alarm manager, so
     * mAlarmManager must be set. With false, returns the cache as it stands.
     */
    public List<BluzManagerData.AlarmEntry> getAlarmEntries(boolean clear) {
        if (clear) {
            alarmEntries.clear();
            for (BluzManagerData.AlarmEntry item : mAlarmManager.getList()) {
                alarmEntries.add(item);
            }
        }
        return alarmEntries;
    }

    public LifeFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a default alarm with the lowest index from 1 to 255 that no cached entry uses; for
     * cached indices 1, 2 and 4 it picks 3. If all 255 are taken, none is found and newIndex stays
     * 1. The loop below returns on its first pass.
     */
    protected BluzManagerData.AlarmEntry creatNewAlarmEntry() {
        int newIndex = 1; // index should begin from 1
        for (int i = 1; i < 256; i++) {
            boolean exist = false;
            for (BluzManagerData.AlarmEntry entry : alarmEntries) {
                if (entry.index == i) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                newIndex = i;
                break;
            }
        }
        while (true) {
            BluzManagerData.AlarmEntry entry = new BluzManagerData.AlarmEntry();
            entry.index = newIndex;
            entry.ringType = 0;
            // The new alarm starts at the current hour and minute, with all seven repeat flags
            // set.
            Calendar calendar = Calendar.getInstance();
            entry.hour = calendar.get(Calendar.HOUR_OF_DAY);
            entry.minute = calendar.get(Calendar.MINUTE);
            entry.repeat = new boolean[]{true, true, true, true, true, true, true};
            return entry;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        alarmEntries = new ArrayList<>();
        // Children are built here only on a fresh start; after recreation onRestoreState reuses
        // the ones found by tag, so none is added twice.
        if (savedInstanceState == null) {
            lifeChildFragment = LifeChildFragment.newInstance();
            timeSetFragment = TimeSetFragment.newInstance();
            fragments = new ArrayList<>();
            fragments.add(lifeChildFragment);
            fragments.add(timeSetFragment);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // These keys must match the ones onRestoreState reads.
        outState.putInt("type", type);
        outState.putInt("clock_type", CLOCK_TYPE);
        outState.putParcelable("entry", entry);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            lifeChildFragment = (LifeChildFragment) getChildFragmentManager().findFragmentByTag(tags[0]);
            timeSetFragment = (TimeSetFragment) getChildFragmentManager().findFragmentByTag(tags[1]);
            type = savedInstanceState.getInt("type");
            CLOCK_TYPE = savedInstanceState.getInt("clock_type");
            entry = savedInstanceState.getParcelable("entry");
        }
        // A child not found by tag gets a new instance.
        if (lifeChildFragment == null) {
            lifeChildFragment = LifeChildFragment.newInstance();
        }
        if (timeSetFragment == null) {
            timeSetFragment = TimeSetFragment.newInstance();
        }
        // The list is rebuilt in tag order so that type still indexes the right child, then the
        // saved page is shown again.
        fragments = new ArrayList<>();
        fragments.add(lifeChildFragment);
        fragments.add(timeSetFragment);
        TranFragmentToStack(tags[type]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fram_layout, container, false);
        initIAlarmManager();
        // After recreation the page is shown by onRestoreState instead.
        if (savedInstanceState == null) {
            TranFragmentToStack(tags[type]);
        }
        return mView;
    }

    /**
     * 返回点击的监听事件
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back from the time-setting page returns to the list. Back from the list asks
                    // the parent, which must be a MoreFragment, to close this section.
                    if (type != 0) {
                        type = 0;
                        TranFragmentToStack(tags[type]);
                    } else {
                        ((MoreFragment) getParentFragment()).destroyLife();
                    }
                    break;
            }
        }
    };

    private void initIAlarmManager() {
        // Without a Bluetooth manager nothing happens and mAlarmManager keeps its old value;
        // tranSlef retries while it is null.
        if (mActivity.getBluzManager() != null) {
            mAlarmManager = mActivity.getBluzManager().getAlarmManager(new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {   //当找到该mAlarmManager时调用
                    // Once the manager is ready, the cache is refilled and the shown child is told
                    // to refresh.
                    alarmEntries.clear();
                    for (BluzManagerData.AlarmEntry item : mAlarmManager.getList()) {
                        alarmEntries.add(item);
                    }   //同步数据
                    mFragment.tranSlef();
                }
            });

        }
    }

    void TranFragmentToStack(String tag) {
        // The page comes from the type field, not from tag, which only names the child on its
        // first add; callers therefore set type first. A child that is already added is refreshed
        // through its tranSlef instead.
        mFragment = fragments.get(type);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (!mFragment.isAdded()) {
            ft.add(R.id.fragment, mFragment, tag);
        } else {
            mFragment.tranSlef();
        }

        showTab(ft, type);
        // commitAllowingStateLoss lets the switch run even after state has been saved, where
        // commit would throw.
        ft.commitAllowingStateLoss();
    }

    private void showTab(FragmentTransaction ft, int idx) {

        // Hides every child but idx, then shows idx, so one page is visible after the commit.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (idx != i)
                ft.hide(fragment);
        }
        // 显示相应的片段.
        ft.show(fragments.get(idx));
    }

    /**
     * Stored by setClockType and saved with the page state.
     */
    private int CLOCK_TYPE = 0;

    public int getClockType() {
        return CLOCK_TYPE;
    }

    public void setClockType(int clock) {
        // The clock type is stored before page 1 is shown, so it is already set when that child is
        // added or refreshed.
        CLOCK_TYPE = clock;
        type = 1;
        TranFragmentToStack(tags[type]);
    }

    public void destroyTimer() {
        // Returns to the list, then removes the time-setting child and appends a fresh instance to
        // fragments. With two children the new one is again at index 1, so tags and type stay
        // aligned; it is added the next time it is shown.
        type = 0;
        TranFragmentToStack(tags[type]);
        getChildFragmentManager().beginTransaction().remove(timeSetFragment).commit();
        fragments.remove(timeSetFragment);
        timeSetFragment = TimeSetFragment.newInstance();
        fragments.add(timeSetFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void add(BluzManagerData.AlarmEntry alarmEntry) {
        // Logs the alarm's fields before handing it to the list child.
        Log.d("alarm", alarmEntry.title + "-" + alarmEntry.hour + "-" + alarmEntry.minute + "-" + alarmEntry.index + "-" + alarmEntry.ringId + "-" + alarmEntry.ringType);
        lifeChildFragment.add(alarmEntry);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    void tranSlef() {
        // On re-showing, only a missing alarm manager is fetched again; an existing one is kept.
        if (mAlarmManager == null) {
            initIAlarmManager();
        }
    }
}

/*
 * Drives an equalizer screen with eight named modes shown on a pager and seven vertical band
 * sliders. updateUI builds a list of band-level arrays: seven from resource presets and a user set
 * read from prefs. It then restores the saved mode and aligns the pager to it. Arrow clicks and
 * user swipes turn the page position into a mode through p modulo the mode count, send it through
 * setEqMode and redraw the sliders. Only mode 7, the user set, is editable: slider moves write
 * into its array, releasing a slider sends the whole array to the device manager, and hiding the
 * fragment saves the mode and that array to prefs.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnolix.bluetooth.adapter.EQAdapter;
import com.jalnolix.bluetooth.util.Utils;
import com.jalnolix.bluetooth.view.VerticalView;

import java.util.ArrayList;
import java.util.List;

public class EQFragment extends BaseFragment implements ViewPager.OnPageChangeListener, VerticalView.onChangedListener {

    /**
     * Index into mEqBandLevel and the mode sent to the device; the arrows and swipes set it as p
     * modulo mEqTypes.length.
     */
    public int mEQMode = 0; // eqnormal
    /**
     * Page position of the pager, started at 1073741823 so the left arrow can step back a very
     * long way and p % length stays non-negative.
     */
    public int p = Integer.MAX_VALUE/2;
    private ViewPager viewPager;
    private View mEqSettingLayout;
    private String[] mEqTypes;
    private VerticalView[] mEqSeekBar = null;
    /**
     * One int array per mode, in the same order as mEqTypes; index 7 holds the editable user
     * levels, stored as offsets where 0 maps to slider progress 12.
     */
    private List<int[]> mEqBandLevel = new ArrayList<int[]>();
    private EQAdapter adapter;
    private View mView;
    private MainActivity mActivity;

    public static EQFragment newInstance() {
        EQFragment fragment = new EQFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        mView = inflater.inflate(R.layout.fram_eq, container, false);
        initUIManager();
        return mView;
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // State is saved only when the fragment is being hidden, under the same keys that updateUI
        // reads back.
        if (hidden) {
            if (mActivity != null) {
                mActivity.prefs.saveInt("linein_equalizer_type", mEQMode);
                // Band values are written only in user mode; array slots 0 to 6 go to the seven
                // keys in slider order.
                if (mEQMode == 7) {
                    int value = mEqBandLevel.get(7)[0];
                    mActivity.prefs.saveInt("linein_eq_frequency_80",
                            value);
                    value = mEqBandLevel.get(7)[1];
                    mActivity.prefs.saveInt("linein_eq_frequency_200",
                            value);
                    value = mEqBandLevel.get(7)[2];
                    mActivity.prefs.saveInt("linein_eq_frequency_500",
                            value);
                    value = mEqBandLevel.get(7)[3];
                    mActivity.prefs.saveInt("linein_eq_frequency_1K", value);
                    value = mEqBandLevel.get(7)[4];
                    mActivity.prefs.saveInt("linein_eq_frequency_4K", value);
                    value = mEqBandLevel.get(7)[5];
                    mActivity.prefs.saveInt("linein_eq_frequency_8K", value);
                    value = mEqBandLevel.get(7)[6];
                    mActivity.prefs.saveInt("linein_eq_frequency_16K", value);
                }
            }
        }
    }

    private void initUIManager() {
        viewPager = (ViewPager) mView.findViewById(R.id.eqviewpager);
        // --eq setting-----
        mEqSettingLayout = mView.findViewById(R.id.eqSettingLayout);
        // Slot order 0 to 6 is the band order used by every level array and by the prefs keys.
        mEqSeekBar = new VerticalView[7];
        mEqSeekBar[0] = (VerticalView) mView.findViewById(R.id.frequency80HzBar);
        mEqSeekBar[1] = (VerticalView) mView.findViewById(R.id.frequency200HzBar);
        mEqSeekBar[2] = (VerticalView) mView.findViewById(R.id.frequency500HzBar);
        mEqSeekBar[3] = (VerticalView) mView.findViewById(R.id.frequency1KHzBar);
        mEqSeekBar[4] = (VerticalView) mView.findViewById(R.id.frequency4KHzBar);
        mEqSeekBar[5] = (VerticalView) mView.findViewById(R.id.frequency8KHzBar);
        mEqSeekBar[6] = (VerticalView) mView.findViewById(R.id.frequency16KHzBar);
        for (int i = 0; i < mEqSeekBar.length; i++) {
            mEqSeekBar[i].setChangedListener(this);
        }

        // This extra VerticalView only has its thumb hidden; no listener is attached to it here.
        VerticalView view = (VerticalView) mView.findViewById(R.id.vvv);
        view.setShowThumb(false);

        // Each arrow moves p by one page and applies the new mode itself, because onPageSelected
        // skips pages that arrive without a drag.
        mView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p--;
                viewPager.setCurrentItem(p);
                mEQMode = p%mEqTypes.length;
                setEqMode();
                equalizerUpdateDisplay();
            }
        });
        mView.findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p++;
                viewPager.setCurrentItem(p);
                mEQMode = p%mEqTypes.length;
                setEqMode();
                equalizerUpdateDisplay();
            }
        });
        // Eight mode names; their count is the modulus that maps a page position to a mode, which
        // makes index 7 the user mode.
        mEqTypes = new String[8];
        mEqTypes[0] = getText(R.string.normal).toString();
        mEqTypes[1] = getText(R.string.jazz).toString();
        mEqTypes[2] = getText(R.string.pop).toString();
        mEqTypes[3] = getText(R.string.classical).toString();
        mEqTypes[4] = getText(R.string.soft).toString();
        mEqTypes[5] = getText(R.string.dbb).toString();
        mEqTypes[6] = getText(R.string.rock).toString();
        mEqTypes[7] = getText(R.string.user).toString();

        adapter = new EQAdapter(mActivity,mEqTypes);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        updateUI();
    }

    void updateUI() {
        // Clearing first lets repeated calls from tranSlef rebuild the list instead of appending
        // to it; the add order must match mEqTypes.
        mEqBandLevel.clear();
        int[] normal_level = getResources().getIntArray(R.array.array_eq_normal);
        mEqBandLevel.add(normal_level);
        int[] jazz_level = getResources().getIntArray(R.array.array_eq_jazz);
        mEqBandLevel.add(jazz_level);
        int[] pop_level = getResources().getIntArray(R.array.array_eq_pop);
        mEqBandLevel.add(pop_level);
        int[] classic_level = getResources().getIntArray(R.array.array_eq_classic);
        mEqBandLevel.add(classic_level);
        int[] soft_level = getResources().getIntArray(R.array.array_eq_soft);
        mEqBandLevel.add(soft_level);
        int[] dbb_level = getResources().getIntArray(R.array.array_eq_dbb);
        mEqBandLevel.add(dbb_level);
        int[] rock_level = getResources().getIntArray(R.array.array_eq_rock);
        mEqBandLevel.add(rock_level);
        // Each user band defaults to 0 when nothing was saved, which puts its slider at the
        // mid-point, progress 12.
        int[] user_level = {
                mActivity.prefs.getInt("linein_eq_frequency_80", 0),
                mActivity.prefs.getInt("linein_eq_frequency_200", 0),
                mActivity.prefs.getInt("linein_eq_frequency_500", 0),
                mActivity.prefs.getInt("linein_eq_frequency_1K", 0),
                mActivity.prefs.getInt("linein_eq_frequency_4K", 0),
                mActivity.prefs.getInt("linein_eq_frequency_8K", 0),
                mActivity.prefs.getInt("linein_eq_frequency_16K", 0),
        };
        mEqBandLevel.add(user_level);

        // Three more preset arrays are appended when entry 7 of BaseActivity.states is below 4;
        // they sit after the user set, at indices 8 to 10.
        if (BaseActivity.states[7] < 4) {
            int[] User_pop_level = getResources().getIntArray(R.array.array_eq_user_pop);
            mEqBandLevel.add(User_pop_level);
            int[] Bass_level = getResources().getIntArray(R.array.array_eq_bass);
            mEqBandLevel.add(Bass_level);
            int[] DDD_level = getResources().getIntArray(R.array.array_eq_3D);
            mEqBandLevel.add(DDD_level);
        }
        // The saved mode is used as a list index, so it must be below the size of mEqBandLevel.
        mEQMode = mActivity.prefs.getInt("linein_equalizer_type", 0);

        // Moves p to the page in its current cycle whose remainder is the saved mode. Example:
        // 1073741823 % 8 = 7, so mode 2 gives 1073741823 + 2 - 7 = 1073741818, and 1073741818 % 8
        // = 2.
        p = p+mEQMode - p%mEqTypes.length;
        viewPager.setCurrentItem(p);
        equalizerUpdateDisplay();
    }

    /**
     * Moves each slider to its band level plus 12, so level -12 gives progress 0 and level 5 gives
     * 17; a level array must not hold more than seven entries.
     */
    private void equalizerUpdateDisplay() {
        int[] level = mEqBandLevel.get(mEQMode);
        for (int i = 0; i < level.length; i++) {
            mEqSeekBar[i].setProgressAndThumb(level[i] + 12);
        }
        // In user mode the layout is fully opaque, the sliders are enabled, and the user levels
        // are pushed to the device at once through onStopTrackingTouch(null), which ignores its
        // argument.
        if (mEQMode == 7) {
            Utils.setAlphaForView(mEqSettingLayout, 1f);
            for (int j = 0; j < mEqSeekBar.length; j++) {
                mEqSeekBar[j].setEnabled(true);
            }
            onStopTrackingTouch(null);
        } else {
            // Presets are shown at half opacity with disabled sliders, so they cannot be edited.
            Utils.setAlphaForView(mEqSettingLayout, 0.5f);
            for (int j = 0; j < mEqSeekBar.length; j++) {
                mEqSeekBar[j].setEnabled(false);
            }
        }
    }

    /**
     * Reloads every level array and the saved mode from resources and prefs.
     */
    @Override
	void tranSlef() {
    	updateUI();
	}

	/**
	 * True while the pager is idle; false from the moment a user drag starts, which is when
	 * onPageSelected applies the new page as a mode.
	 */
	boolean isChang = true;

    @Override
    public void onPageScrollStateChanged(int state) {
        // ViewPager scroll state 1 is dragging and 0 is idle; state 2, settling, leaves the flag
        // as it is.
        if (state == 1) {
            isChang = false;
        } else if (state == 0) {
            isChang = true;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // p always follows the selected page, so the arrows continue from wherever a swipe left
        // off.
        p = position;
        // Only swipes apply the mode here; pages set through setCurrentItem by the arrows or
        // updateUI normally arrive without a drag and are skipped.
        if (!isChang){
            mEQMode = position%mEqTypes.length;
            setEqMode();
            equalizerUpdateDisplay();
        }
    }

    public void setEqMode() {
        // Nothing is sent when the device manager is null, though mEQMode has already changed
        // locally.
        if (mActivity.getBluzManager() != null)
            mActivity.getBluzManager().setEQMode(mEQMode);
    }

    @Override
    public void onProgressChanged(VerticalView v, int progress) {
        // Ignored outside user mode, where the sliders are also disabled.
        if (mEQMode == 7) {
            // Converts progress back to a level, so progress 15 becomes +3 and progress 0 becomes
            // -12; the view id picks the array slot.
            int value = progress - 12;
            switch (v.getId()) {
                case R.id.frequency80HzBar:
                    mEqBandLevel.get(7)[0] = value;
                    break;
                case R.id.frequency200HzBar:
                    mEqBandLevel.get(7)[1] = value;
                    break;
                case R.id.frequency500HzBar:
                    mEqBandLevel.get(7)[2] = value;
                    break;
                case R.id.frequency1KHzBar:
                    mEqBandLevel.get(7)[3] = value;
                    break;
                case R.id.frequency4KHzBar:
                    mEqBandLevel.get(7)[4] = value;
                    break;
                case R.id.frequency8KHzBar:
                    mEqBandLevel.get(7)[5] = value;
                    break;
                case R.id.frequency16KHzBar:
                    mEqBandLevel.get(7)[6] = value;
                    break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(VerticalView v) {
        // All seven user levels are sent in one call once a slider is released, not on every
        // progress change.
        if (mEQMode == 7) {
            if (mActivity.getBluzManager() != null) {
                mActivity.getBluzManager().setEQParam(mEqBandLevel.get(7));
            }
        }
    }

}

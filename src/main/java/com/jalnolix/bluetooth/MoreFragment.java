/*
 * Hosts five child pages in one container and shows one at a time, chosen by the int field type,
 * which indexes both fragments and tags. Clicks reach onClickListener, which sets type and calls
 * TranFragmentToStack to add or refresh that child, hide the others and commit. The life page at
 * index 1 opens directly only while BaseActivity.mMode is 8; otherwise mode 8 is requested, and
 * onModeChanged(8) opens the page. The page index is saved in onSaveState, and onRestoreState
 * finds recreated children again by tag.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 定制监听事件生成fragment
 * <p/>
 * use the {@link MoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreFragment extends BaseFragment {
    private MoreChildFragment moreChildFragment;
    private LifeFragment lifeFragment;
    private ZTFragment ztFragment;
    private UpdateNameFragment updateNameFragment;
    private AboutFragment aboutFragment;

    /**
     * Created at declaration, so it is never null; it stays empty until onCreate or onRestoreState
     * fills it in tag order.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    private View mView;
    private int type = 0;
    private BaseFragment mFragment;

    /**
     * Same order as fragments, so tags[type] names fragments.get(type).
     */
    private String[] tags = new String[]{"moreChild", "life", "zt", "updateName", "about"};

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children are built only on a fresh start; after recreation onRestoreState reuses the
        // ones found by tag, so none is added twice.
        if (savedInstanceState == null) {
            moreChildFragment = MoreChildFragment.newInstance();
            lifeFragment = LifeFragment.newInstance();
            ztFragment = ZTFragment.newInstance();
            updateNameFragment = UpdateNameFragment.newInstance();
            aboutFragment = AboutFragment.newInstance();
            fragments.add(moreChildFragment);
            fragments.add(lifeFragment);
            fragments.add(ztFragment);
            fragments.add(updateNameFragment);
            fragments.add(aboutFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fram_layout, container, false);
        // On recreation the saved page is shown by onRestoreState instead.
        if (savedInstanceState == null) {
            TranFragmentToStack(tags[type]);
        }
        return mView;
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
            // Restore value of members from saved state
            moreChildFragment = (MoreChildFragment) getChildFragmentManager().findFragmentByTag(tags[0]);
            lifeFragment = (LifeFragment) getChildFragmentManager().findFragmentByTag(tags[1]);
            ztFragment = (ZTFragment) getChildFragmentManager().findFragmentByTag(tags[2]);
            updateNameFragment = (UpdateNameFragment) getChildFragmentManager().findFragmentByTag(tags[3]);
            aboutFragment = (AboutFragment) getChildFragmentManager().findFragmentByTag(tags[4]);
            type = savedInstanceState.getInt("type");
        }
        // Any child not found by tag gets a new instance. The list is then rebuilt in tag order
        // before the saved page is shown.
        if (moreChildFragment == null) {
            moreChildFragment = MoreChildFragment.newInstance();
        }
        if (lifeFragment == null) {
            lifeFragment = LifeFragment.newInstance();
        }
        if (ztFragment == null) {
            ztFragment = ZTFragment.newInstance();
        }
        if (updateNameFragment == null) {
            updateNameFragment = UpdateNameFragment.newInstance();
        }
        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance();
        }
        fragments = new ArrayList<>();
        fragments.add(moreChildFragment);
        fragments.add(lifeFragment);
        fragments.add(ztFragment);
        fragments.add(updateNameFragment);
        fragments.add(aboutFragment);
        TranFragmentToStack(tags[type]);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks the child from type, so callers set type first and pass tags[type]; the tag only names
     * a child on its first add. A child that is already added is refreshed through its tranSlef.
     */
    void TranFragmentToStack(String tag) {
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
        // Hides every child but idx and shows idx, so one page is visible after the commit.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (idx != i) {
                ft.hide(fragment);
            }
        }
        // 显示相应的片段.
        ft.show(fragments.get(idx));
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back always returns to the first page, whichever page is shown.
                    type = 0;
                    TranFragmentToStack(tags[type]);
                    break;
                case R.id.re_life_assistant:
                    // The life page opens directly only when the mode is already 8; otherwise this
                    // click only requests the mode change.
                    if (BaseActivity.mMode == 8) {
                        type = 1;
                        TranFragmentToStack(tags[type]);
                    } else {
                        ((MainActivity) getActivity()).setMode(8);
                    }
                    break;
                case R.id.re_subject_color:
                    type = 2;
                    TranFragmentToStack(tags[type]);
                    break;
                case R.id.re_update_name:
                    type = 3;
                    TranFragmentToStack(tags[type]);
                    break;
                case R.id.re_about:
                    type = 4;
                    TranFragmentToStack(tags[type]);
                    break;
            }
        }
    };

    /**
     * Makes the activity's music layout visible again and returns to the first page.
     */
    public void destroyLife() {
        ((MainActivity) getActivity()).setLayoutMusic(View.VISIBLE);
        type = 0;
        TranFragmentToStack(tags[type]);
    }

    public void onModeChanged(int state) {
        switch (state) {
            case 8:
                //日程提醒
                // Kept even before onCreate has filled fragments: onCreateView then opens it.
                type = 1;
                // Index 1 needs at least two entries in fragments, so the switch is skipped while
                // the list is still empty.
                if (fragments.size() > 1) {
                    TranFragmentToStack(tags[type]);
                }
                break;
        }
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
    void tranSlef() {
        // When this section is re-shown on the life page, mode 8 is requested again.
        if (type == 1) {
            ((MainActivity) getActivity()).setMode(8);
        }
    }
}

/*
 * Hosts the online music screen as a parent fragment that swaps two child fragments inside
 * R.id.fragment: a list child at index 0 and a web child at index 1. The type field picks which
 * child TranFragmentToStack shows. Site and search clicks pause playback, set url and switch to
 * the web child, while back returns to the list or hands off to the parent FeatureFragment. The
 * activity's music layout is hidden while this fragment is visible and shown again when it is
 * hidden.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

//在线音乐
public class OnLineFragment extends BaseFragment {
    private View mView;
    private MainActivity activity;
    private OnLineChildFragment onLineChildFragment;
    private WebFragment webFragment;
    private FeatureFragment featureFragment;
    private BaseFragment mFragment;
    /**
     * Index into fragments: 0 shows the list child and 1 shows the web child, so it must stay a
     * valid index.
     */
    private int type = 0;
    /**
     * Address chosen by the last search or site click, written just before switching to the web
     * child.
     */
    public String url;
    /**
     * Order matters because type indexes this list. After the web child is replaced, the new one
     * is appended, so it stays at index 1.
     */
    private ArrayList<BaseFragment> fragments;

    public static OnLineFragment newInstance() {
        OnLineFragment fragment = new OnLineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // 必须要有一个 无参数的构造函数
    public OnLineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity and throws ClassCastException otherwise.
        activity = (MainActivity) getActivity();
        onLineChildFragment = new OnLineChildFragment();
        webFragment = new WebFragment();
        fragments = new ArrayList<>();
        fragments.add(onLineChildFragment);
        fragments.add(webFragment);
        // Back presses at the list level are passed to this parent, which is assumed to be a
        // FeatureFragment.
        featureFragment = (FeatureFragment) getParentFragment();
        activity.setLayoutMusic(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fram_layout, container, false);
        TranFragmentToStack();
        return mView;
    }

    /**
     * A single listener dispatches on view id. Each site entry pauses playback, stores its address
     * in url and switches to the web child.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // At the list (type 0), back leaves through the parent. From the web child, it
                    // only returns to the list.
                    if (type == 0) {
                        featureFragment.onBack();
                    } else {
                        type = 0;
                        TranFragmentToStack();
                    }
                    break;
                case R.id.iv_search:
                    activity.mService.pause();
                    // Search takes its address from the list child instead of a string resource.
                    url = onLineChildFragment.getUrl();
                    type = 1;
                    TranFragmentToStack();
                    break;
                case R.id.re_qq_music:
                    activity.mService.pause();
                    url = getString(R.string.qq_url);
                    type = 1;
                    TranFragmentToStack();
                    break;
                case R.id.re_bd_music:
                    activity.mService.pause();
                    url = getString(R.string.bd_url);
                    type = 1;
                    TranFragmentToStack();
                    break;
                case R.id.re_kg_music:
                    activity.mService.pause();
                    url = getString(R.string.kg_url);
                    type = 1;
                    TranFragmentToStack();
                    break;
                case R.id.re_kw_music:
                    activity.mService.pause();
                    url = getString(R.string.kw_url);
                    type = 1;
                    TranFragmentToStack();
                    break;
                case R.id.re_tt_music:
                    activity.mService.pause();
                    url = getString(R.string.tt_url);
                    type = 1;
                    TranFragmentToStack();
                    break;
            }
        }
    };


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The activity is null before onCreate, so visibility changes before then are ignored.
        if (activity != null) {
            if (!hidden) {
                activity.setLayoutMusic(View.GONE);
            } else {
                activity.setLayoutMusic(View.VISIBLE);
            }
        }
    }

    void TranFragmentToStack() {
        mFragment = fragments.get(type);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The first display adds the child. Later displays call its tranSlef hook instead, so the
        // child is never added twice.
        if (!mFragment.isAdded()) {
            ft.add(R.id.fragment, mFragment);
        } else {
            mFragment.tranSlef();
        }
        showTab(ft, type);
        // Allowing state loss lets switches run even after state is saved, but such a switch may
        // be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void showTab(FragmentTransaction ft, int idx) {
        // Hides every child except idx, then shows idx. For example, idx 1 hides the list child
        // and shows the web child.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (idx != i) {
                ft.hide(fragment);
            }
        }
        ft.show(fragments.get(idx));
    }

    public void destroyWeb() {
        type = 0;
        TranFragmentToStack();
        // Removal happens after switching to the list, so the removed child is no longer the shown
        // one. A new WebFragment then takes index 1, so the next web visit adds a fresh child.
        getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
        fragments.remove(webFragment);
        webFragment = new WebFragment();
        fragments.add(webFragment);
    }

    public void destroyOnLine() {
        // Acts only while the web child is showing; otherwise nothing changes.
        if (type == 1) {
            type = 0;
            TranFragmentToStack();
            getChildFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
            fragments.remove(webFragment);
            webFragment = new WebFragment();
            fragments.add(webFragment);
        }
    }

    @Override
    void tranSlef() {
        // This is the same hook this class calls on its children. Here it hides the music layout,
        // as onCreate does.
        activity.setLayoutMusic(View.GONE);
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

/*
 * Shows a list of source entries whose taps are all handled by the shared onClickListener of the
 * parent FeatureFragment, so this fragment must be created as a child of FeatureFragment inside
 * MainActivity. Each resume and each tranSlef call refreshes the visibility of the re_sd, re_up,
 * re_aux and re_fm entries from the activity's modes flags and the global manager's feature
 * support.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FeatureChildFragment extends BaseFragment{

    private View mView;
    private MainActivity mActivity;
    private FeatureFragment featureFragment;

    public static FeatureChildFragment newInstance() {
        FeatureChildFragment fragment = new FeatureChildFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        // The parent is read in onCreate so its listener is available when initUIManager runs in
        // onCreateView.
        featureFragment = (FeatureFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fram_feature, container, false);
        initUIManager();
        return mView;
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
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void tranSlef() {
		updateUI();
	}

    private void initUIManager(){
        // The local and online music entries are never hidden by updateUI.
        mView.findViewById(R.id.re_local_music).setOnClickListener(featureFragment.onClickListener);
        mView.findViewById(R.id.re_online_music).setOnClickListener(featureFragment.onClickListener);
        re_sd = (RelativeLayout) mView.findViewById(R.id.re_sd);
        re_sd.setOnClickListener(featureFragment.onClickListener);
        re_up = (RelativeLayout) mView.findViewById(R.id.re_up);
        re_up.setOnClickListener(featureFragment.onClickListener);
        re_aux = (RelativeLayout) mView.findViewById(R.id.re_aux);
        re_aux.setOnClickListener(featureFragment.onClickListener);
        re_fm = (RelativeLayout) mView.findViewById(R.id.re_fm);
        re_fm.setOnClickListener(featureFragment.onClickListener);
    }

    private RelativeLayout re_fm;
    private RelativeLayout re_aux;
    private RelativeLayout re_up;
    private RelativeLayout re_sd;

    public void updateUI() {
        // Only initUIManager sets re_sd, so this check skips the refresh until the view exists.
        if (re_sd != null) {
            // re_fm follows feature 5 only when the global manager exists; otherwise it keeps its
            // current visibility.
            if (mActivity.getIGlobalManager() != null)
                re_fm.setVisibility(mActivity.getIGlobalManager().isFeatureSupport(5) ? View.VISIBLE
                        : View.GONE);
            // The modes indices map as 2 to re_sd, 0 to re_up and 1 to re_aux.
            re_sd.setVisibility(mActivity.modes[2] ? View.VISIBLE : View.GONE);
            re_up.setVisibility(mActivity.modes[0] ? View.VISIBLE : View.GONE);
            re_aux.setVisibility(mActivity.modes[1] ? View.VISIBLE : View.GONE);
        }
    }

}

/*
 * Line-in page nested in FeatureFragment. It caches the host activity and the parent in onCreate.
 * Whenever its view is built or it is shown again, it hides the activity's music bar, and the back
 * arrow goes to the parent's listener.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Line-in page (mode 3). The music bar stays hidden while it is shown.
 */
public class AuxFragment extends BaseFragment {
	private View mView;
	private MainActivity mActivity;
	private FeatureFragment fragment;

	public static AuxFragment newInstance() {
		AuxFragment fragment = new AuxFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here rather than in onCreateView so tranSlef can use it; it stays null until
		// onCreate runs, which is why tranSlef checks it.
		mActivity = (MainActivity) getActivity();
		// Must be a child of FeatureFragment, whose listener handles back.
		fragment = (FeatureFragment) getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_aux, container, false);
		// tranSlef hides the bar again because re-showing an added page does not rebuild its view.
		mActivity.setLayoutMusic(View.GONE);
		mView.findViewById(R.id.iv_back).setOnClickListener(
				fragment.onClickListener);
		return mView;
	}

	@Override
	void tranSlef() {
		if (mActivity != null)
			mActivity.setLayoutMusic(View.GONE);
	}
}

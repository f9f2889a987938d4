/*
 * Menu page inside MoreFragment. It inflates the menu layout and routes taps on its four rows to
 * the parent's single click listener, which tells the rows apart by view id.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The More menu; every entry is handled by MoreFragment.
 */
public class MoreChildFragment extends BaseFragment {
	private View mView;

	public static MoreChildFragment newInstance() {
		MoreChildFragment fragment = new MoreChildFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_more, container, false);
		// Must be a child of MoreFragment.
		View.OnClickListener listener = ((MoreFragment) getParentFragment()).onClickListener;
		// All four rows share the one listener fetched above.
		mView.findViewById(R.id.re_life_assistant).setOnClickListener(listener);
		mView.findViewById(R.id.re_subject_color).setOnClickListener(listener);
		mView.findViewById(R.id.re_update_name).setOnClickListener(listener);
		mView.findViewById(R.id.re_about).setOnClickListener(listener);
		return mView;
	}

	/**
	 * The menu is static, so there is nothing to refresh when it is shown again.
	 */
	@Override
	void tranSlef() {
	}
}

/*
 * About page shown inside MoreFragment. It inflates its layout, hands the back arrow to the
 * parent's shared click listener and fills the version text from the package manager's record of
 * this app.
 */
package com.jalnolix.bluetooth;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * About page: shows the app's version name.
 */
public class AboutFragment extends BaseFragment {
	private View mView;

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to container, because the fragment manager adds the returned
		// view itself.
		mView = inflater.inflate(R.layout.fram_about, container, false);
		// Must be a child of MoreFragment.
		mView.findViewById(R.id.iv_back).setOnClickListener(
				((MoreFragment) getParentFragment()).onClickListener);
		TextView tv_ver = (TextView) mView.findViewById(R.id.tv_ver);
		// If the package lookup fails, the exception is only printed and the version text keeps
		// whatever the layout sets.
		try {
			tv_ver.setText(getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mView;
	}

	/**
	 * There is nothing to refresh when the page is shown again.
	 */
	@Override
	void tranSlef() {
	}
}

/*
 * Site list page nested in OnLineFragment. It wires the back and search buttons and five site rows
 * to the parent's listener, and exposes the address field through getUrl so the parent can read
 * it.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * List of music sites and an address field; every entry is handled by OnLineFragment.
 */
public class OnLineChildFragment extends BaseFragment {
	private View mView;
	private EditText et_addr;

	/**
	 * An empty public constructor lets the framework recreate the fragment.
	 */
	public OnLineChildFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_online_music, container, false);
		// Must be a child of OnLineFragment.
		View.OnClickListener listener = ((OnLineFragment) getParentFragment()).onClickListener;
		mView.findViewById(R.id.iv_back).setOnClickListener(listener);
		mView.findViewById(R.id.iv_search).setOnClickListener(listener);
		mView.findViewById(R.id.re_qq_music).setOnClickListener(listener);
		mView.findViewById(R.id.re_bd_music).setOnClickListener(listener);
		mView.findViewById(R.id.re_kg_music).setOnClickListener(listener);
		mView.findViewById(R.id.re_kw_music).setOnClickListener(listener);
		mView.findViewById(R.id.re_tt_music).setOnClickListener(listener);
		// Kept as a field because getUrl reads it later; it is null until onCreateView has run.
		et_addr = (EditText) mView.findViewById(R.id.et_addr);
		return mView;
	}

	/**
	 * The address typed in et_addr, as typed.
	 */
	public String getUrl() {
		// The text is not trimmed and may be empty.
		return et_addr.getText().toString();
	}

	@Override
	void tranSlef() {
	}
}

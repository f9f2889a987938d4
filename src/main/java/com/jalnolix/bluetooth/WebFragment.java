/*
 * Hosts a web page as a child of OnLineFragment. On creation it keeps the hosting MainActivity and
 * parent fragment, and view setup configures the WebView and loads the parent's url field. The
 * back icon asks the parent to tear the page down through destroyWeb. Cache mode depends on
 * Utils.isOpenNetwork: when it returns true pages skip the cache, otherwise cached copies are
 * preferred. onKeyDown is not a framework Fragment callback, so back navigation through page
 * history only works if a caller forwards key events to it.
 */
package com.jalnolix.bluetooth;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnolix.bluetooth.util.Utils;
import com.jalnolix.bluetooth.view.MyWebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends BaseFragment {
	private MainActivity mActivity;
	private View mView;
	
	private MyWebView webView;
	private OnLineFragment onLineFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both casts throw ClassCastException if the fragment is hosted by another activity or
		// parent.
		mActivity = (MainActivity) getActivity();
		onLineFragment = (OnLineFragment) getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_webview, container, false);
		initUIManager();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void loadUrl(String url)
	{
		// webView is assigned only in initUIManager, so calling this before the view is created
		// throws NullPointerException.
		webView.loadUrl(url);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initUIManager() {
		webView = (MyWebView) mView.findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		if (Utils.isOpenNetwork(mActivity)) {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webView.setWebViewClient(new MyWebViewClient());
		
		mView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLineFragment.destroyWeb();
			}
		});
		
		loadUrl(onLineFragment.url);
	}

	@Override
	void tranSlef() {

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseActivity.LogI("url= " + url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when the back key was used to step back in page history; false leaves
		// the key for the caller to handle.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroyView() {
		// The WebView is destroyed before the base view teardown runs, and it cannot be used after
		// this.
		webView.destroy();
		super.onDestroyView();
	}
}

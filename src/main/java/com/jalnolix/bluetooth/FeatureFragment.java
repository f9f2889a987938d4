/*
 * Hosts six child pages inside this fragment's R.id.fragment container and keeps one of them
 * visible at a time. The pages sit in a list whose positions match both the tags array and the
 * type field, so type selects a page and its tag together. Clicks, mode changes from the activity
 * and back presses set type and then call TranFragmentToStack, which adds the page on first use
 * and hides every other page in the same transaction. Some mode changes first swap a fresh page
 * instance into its list slot. Calls from the activity are passed to a page only when that page is
 * the current one.
 */
package com.jalnolix.bluetooth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FeatureFragment extends BaseFragment
{
	/**
	 * Index of the current page into fragments and tags: 0 feature, 1 local music, 2 online, 3
	 * remote music, 4 radio, 5 aux. It is saved and restored when the fragment is recreated.
	 */
	private int type = 0;
	private AuxFragment auxFragment;
	private FeatureChildFragment featureChildFragment;
	private View mView;
	private MainActivity activity;
	private MusicLocalFragment musicLocalFragment;
	private OnLineFragment onLineFragment;
	private RemoteMusicFragment remoteMusicFragment;
	private RadioFragment radioFragment;
	private ArrayList<BaseFragment> fragments;
	/**
	 * Page last picked by TranFragmentToStack, which is fragments.get(type) at the time of that
	 * call.
	 */
	private BaseFragment mFragment;

	/**
	 * 子 Fragment 的标签, 下标与 type 对应.
	 */
	private String[] tags = { "feature", "musicLocal", "onLine",
			"remoteMusic", "radio" ,"aux"};

	public static FeatureFragment newInstance()
	{
		// Creates the fragment with an empty arguments bundle.
		FeatureFragment fragment = new FeatureFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		activity = (MainActivity) getActivity();
		// With saved state, the fields and the list stay null here, and onRestoreState looks the
		// pages up by tag and rebuilds the list.
		if (savedInstanceState == null)
		{
			featureChildFragment = FeatureChildFragment.newInstance();
			musicLocalFragment = MusicLocalFragment.newInstance();
			onLineFragment = OnLineFragment.newInstance();
			remoteMusicFragment = RemoteMusicFragment.newInstance();
			radioFragment = RadioFragment.newInstance();
			auxFragment = AuxFragment.newInstance();
			// The list order must match tags, since the page at index i is added under tags[i].
			fragments = new ArrayList<>();
			fragments.add(featureChildFragment);
			fragments.add(musicLocalFragment);
			fragments.add(onLineFragment);
			fragments.add(remoteMusicFragment);
			fragments.add(radioFragment);
			fragments.add(auxFragment);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fram_layout, container, false);

		if (savedInstanceState == null)
		{
			TranFragmentToStack(tags[type]);
		}

		return mView;
	}

	@Override
	protected void onSaveState(Bundle outState)
	{
		super.onSaveState(outState);
		// onRestoreState reads this back under the same key, so the same page is shown again after
		// recreation.
		outState.putInt("type", type);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState)
	{
		super.onRestoreState(savedInstanceState);

		if (savedInstanceState != null)
		{
			// Pages that were added earlier are found under the tag they were added with. Pages
			// that were never shown were never added, so they come back null.
			featureChildFragment = (FeatureChildFragment) getChildFragmentManager()
					.findFragmentByTag(tags[0]);
			musicLocalFragment = (MusicLocalFragment) getChildFragmentManager()
					.findFragmentByTag(tags[1]);
			onLineFragment = (OnLineFragment) getChildFragmentManager()
					.findFragmentByTag(tags[2]);
			remoteMusicFragment = (RemoteMusicFragment) getChildFragmentManager()
					.findFragmentByTag(tags[3]);
			radioFragment = (RadioFragment) getChildFragmentManager()
					.findFragmentByTag(tags[4]);
			auxFragment = (AuxFragment) getChildFragmentManager()
					.findFragmentByTag(tags[5]);
			type = savedInstanceState.getInt("type");

		}

		// Each missing page gets a fresh, unadded instance, so every list slot is filled before a
		// page is shown.
		if (featureChildFragment == null)
		{
			featureChildFragment = FeatureChildFragment.newInstance();

		}
		if (musicLocalFragment == null)
		{
			musicLocalFragment = MusicLocalFragment.newInstance();
		}
		if (onLineFragment == null)
		{
			onLineFragment = OnLineFragment.newInstance();
		}
		if (remoteMusicFragment == null)
		{
			remoteMusicFragment = RemoteMusicFragment.newInstance();
		}
		if(radioFragment == null){
			radioFragment = RadioFragment.newInstance();
		}
		if(auxFragment == null){
			auxFragment = AuxFragment.newInstance();
		}
		fragments = new ArrayList<>();
		fragments.add(featureChildFragment);
		fragments.add(musicLocalFragment);
		fragments.add(onLineFragment);
		fragments.add(remoteMusicFragment);
		fragments.add(radioFragment);
		fragments.add(auxFragment);


		TranFragmentToStack(tags[type]);

	}

	// hidden变化时调用
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Only the change to visible is passed on, and only to the current page.
		if (mFragment != null && !hidden)
		{
			mFragment.onHiddenChanged(hidden);
		}
	}

	/**
	 * 显示或隐藏相应的{@link android.support.v4.app.Fragment}.
	 *
	 */
	private void TranFragmentToStack(String tag)
	{
		// The page comes from type, not from tag. Callers set type first and pass tags[type], so
		// the page is added under the tag that matches its slot.
		mFragment = fragments.get(type);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// An unadded page is added under its tag; a page that is already added gets tranSlef
		// instead.
		if (!mFragment.isAdded())
		{
			ft.add(R.id.fragment, mFragment, tag);

		}
		else{
			mFragment.tranSlef();
		}
		showTab(ft, type);
		// commitAllowingStateLoss lets a page switch go through even after the state has been
		// saved.
		ft.commitAllowingStateLoss();

	}

	private void showTab(FragmentTransaction ft, int idx)
	{
		// For example, idx 3 hides slots 0, 1, 2, 4 and 5 and shows slot 3, all in the caller's
		// transaction.
		for (int i = 0; i < fragments.size(); i++)
		{
			Fragment fragment = fragments.get(i);
			if (idx != i)
			{

				ft.hide(fragment);
			}
		}
		ft.show(fragments.get(idx));
	}

	@Override
	void tranSlef()
	{
	}
	
	/**
	 * Swaps the page at index for newFragment only when the old page is added; otherwise the list
	 * and type stay unchanged and newFragment is dropped. The feature page is shown first, then
	 * the old page is removed, and the new instance goes back at the same index so the list order
	 * still matches tags.
	 */
	private void destroyFrament(int index,  BaseFragment newFragment)
	{
		Fragment fragment = fragments.get(index);
		if (fragment.isAdded())
		{
			type = 0;
			TranFragmentToStack(tags[type]);
			getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			fragments.remove(fragment);
			fragments.add(index, newFragment);
			
		}
	}
	
	/**
	 * Removes the remote page and puts a fresh, unadded instance in slot 3, so the next show of
	 * type 3 adds it. This method does not change type or the shown page.
	 */
	public void destroyFramentUC()
	{
		if (remoteMusicFragment.isAdded())
		{
			
			getChildFragmentManager().beginTransaction().remove(remoteMusicFragment).commitAllowingStateLoss();
			fragments.remove(remoteMusicFragment);
			remoteMusicFragment = RemoteMusicFragment.newInstance();
			fragments.add(3, remoteMusicFragment);
		}
	}
	
	public void destroyFramentAux()
	{
		// Does the same as destroyFramentUC, but for the aux page in slot 5.
		if (auxFragment.isAdded())
		{
			getChildFragmentManager().beginTransaction().remove(auxFragment).commitAllowingStateLoss();
			fragments.remove(auxFragment);
			auxFragment = AuxFragment.newInstance();
			fragments.add(5, auxFragment);
		}
	}
	
	public void destroyOnLine()
	{
		// Acts only when the online page is the current one.
		if (type == 2)
		{
			onLineFragment.destroyWeb();
		}
		
	}

	public View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each source button shows its page only when BaseActivity.mMode already matches;
			// otherwise it only asks the activity for that mode. Modes map to pages as 0→1, 1 and
			// 2→3, 4→4, 3→5.
			switch (v.getId())
			{
			case R.id.iv_back:
				type = 0;
				TranFragmentToStack(tags[type]);
				// The back button also passes View.VISIBLE to activity.setLayoutMusic, which
				// onBack does not do.
				activity.setLayoutMusic(View.VISIBLE);
				break;
			case R.id.re_local_music:
				if(BaseActivity.mMode == 0){
					type = 1;
					TranFragmentToStack(tags[type]);
				}else{
					activity.setMode(0);
				}
				break;
			case R.id.re_online_music:
				type = 2;
				TranFragmentToStack(tags[type]);
				break;
			case R.id.re_sd:
				if(BaseActivity.mMode == 1){
					type = 3;
					TranFragmentToStack(tags[type]);
				}else{
					activity.setMode(1);
				}
				break;
			case R.id.re_up:
				if(BaseActivity.mMode == 2){
					type = 3;
					TranFragmentToStack(tags[type]);
				}else{
					activity.setMode(2);
				}
				break;
			case R.id.re_fm:
				if(BaseActivity.mMode == 4){
					type = 4;
					TranFragmentToStack(tags[type]);
				}else{
					activity.setMode(4);
				}
				break;
			case R.id.re_aux:
				if(BaseActivity.mMode == 3){
					type = 5;
					TranFragmentToStack(tags[type]);
				}else{
					activity.setMode(3);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Returns to the feature page without touching the activity's layout.
	 */
	public void onBack()
	{
		type = 0;
		TranFragmentToStack(tags[type]);
	}
	
	public void upDateUI()
	{
		((FeatureChildFragment) fragments.get(0)).updateUI();
	}
	
	public void playSelect(int index)
	{
		// type 3 is only set right before slot 3 is shown, so mFragment is the remote page here.
		if(type == 3){
			((RemoteMusicFragment) mFragment).playSelect(index);
		}
	}
	
	public void onModeChanged(int mode)
	{
		// Each case picks the page for its mode. For example, mode 4 with the radio page added:
		// destroyFrament puts a new RadioFragment in slot 4 and shows the feature page, then type
		// 4 adds and shows the new instance under "radio". Unknown modes do nothing.
		switch (mode)
		{
		case 0:
			type = 1;
			TranFragmentToStack(tags[type]);
			break;
		// Modes 1, 2, 9 and 10 all show the remote music page, a fresh one for each source so that
		// it loads that source's list (from the cache when it has one).
		case 1:
			destroyFrament(3, RemoteMusicFragment.newInstance());
			// Reads the slot back instead of keeping the new instance, since destroyFrament keeps
			// the old page when it was not added.
			remoteMusicFragment = (RemoteMusicFragment) fragments.get(3);
			type = 3;
			TranFragmentToStack(tags[type]);
			break;
		case 2:
			destroyFrament(3, RemoteMusicFragment.newInstance());
			remoteMusicFragment = (RemoteMusicFragment) fragments.get(3);
			type = 3;
			TranFragmentToStack(tags[type]);
			break;
		case 3:
			// A fresh page replaces the previous one once it has been shown; the field follows the
			// page that the list keeps.
			destroyFrament(5, AuxFragment.newInstance());
			auxFragment = (AuxFragment) fragments.get(5);
			type = 5;
			TranFragmentToStack(tags[type]);
			break;
		case 4:
			
			destroyFrament(4, RadioFragment.newInstance());
			radioFragment = (RadioFragment) fragments.get(4);
			
			type = 4;
			TranFragmentToStack(tags[type]);
			break;
		case 9:
			destroyFrament(3, RemoteMusicFragment.newInstance());
			remoteMusicFragment = (RemoteMusicFragment) fragments.get(3);
			type = 3;
			TranFragmentToStack(tags[type]);
			break;
		case 10:
			destroyFrament(3, RemoteMusicFragment.newInstance());
			remoteMusicFragment = (RemoteMusicFragment) fragments.get(3);
			type = 3;
			TranFragmentToStack(tags[type]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		
	}

	public void updateListView()
	{
		// The local music page gets the list refresh only while it is the current page.
		if(type == 1){
			musicLocalFragment.updateListView();
		}
		
	}

	public void onMusicInfo(String name, int curTime, int totalTime)
	{
		// Playback info is dropped unless the local music page is the current page.
		if(type == 1){
			musicLocalFragment.onMusicInfo(name, curTime, totalTime);
		}
	}

	
}

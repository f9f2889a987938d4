/*
 * Runs the main screen that drives a connected Bluetooth device. It has four tabs
 * (FeatureFragment, SmartLampFragment, EQFragment and MoreFragment), a swipeable track pager,
 * play/pause and list buttons, and a photo picker. It binds MusicService for local playback. When
 * a device connects, it builds a BluzManager whose callbacks write into the shared states and
 * modes arrays and pass updates on to the fragments. The int type picks the visible tab and
 * indexes both fragments and tags, so TranFragmentToStack must run after every change to type.
 * isSD chooses between remote control through mMusicManager and local playback through mService,
 * and isChang marks pager moves made by code.
 */
package com.jalnolix.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IBluzManager;
import com.actions.ibluz.manager.IGlobalManager;
import com.actions.ibluz.manager.IMusicManager;
import com.jalnolix.bluetooth.adapter.HAdapter;
import com.jalnolix.bluetooth.adapter.HAdapter1;
import com.jalnolix.bluetooth.bean.Command;
import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.dialog.MusicDialog;
import com.jalnolix.bluetooth.dialog.RemoMusicDialog;
import com.jalnolix.bluetooth.service.MusicService;
import com.jalnolix.bluetooth.util.ColorUtils;
import com.jalnolix.bluetooth.util.Utils;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements
		MusicService.ServiceListener, ViewPager.OnPageChangeListener {
	/**
	 * Static, so the choice between remote playback (true) and local MusicService playback (false)
	 * is shared by every instance and any class that reads it; onModeChanged resets it to false.
	 */
	public static boolean isSD = false;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	/**
	 * Index of the selected tab, from 0 to 3, used both as the fragments list position and as the
	 * tags array position.
	 */
	private int type = 0;
	/**
	 * Last state passed to onStateChanged; 1 means the play/pause button shows the pause icon and
	 * the remote branch of iv_play_state pauses.
	 */
	protected int remoState;
	private LinearLayout re_top, bt_smart;
	private RelativeLayout layout_music;
	/**
	 * Absolute path of the picture chosen by camera or gallery, set in onActivityResult just
	 * before the lamp fragment is told to change its photo.
	 */
	protected String url;
	private ImageView iv_music, iv_smart, iv_eq, iv_more;
	private TextView tv_music, tv_smart, tv_eq, tv_more;
	private ViewPager viewPager;
	private FeatureFragment featureFragment;
	private SmartLampFragment smarrtLampFragment;
	private EQFragment eqFragment;
	private MoreFragment moreFragment;
	private ArrayList<BaseFragment> fragments;
	public MusicService mService;
	protected IMusicManager mMusicManager;
	public Prefs prefs;
	public boolean mMediaFree = true;
 	private HAdapter adapter;
	private HAdapter1 adapter1;

	private AlertDialog.Builder dialog;
	private boolean mForeground = false;
 	/**
 	 * Plug state per source, in the order set by the hotplug callbacks: 0 USB host, 1 line-in, 2
 	 * card.
 	 */
 	protected boolean[] modes = new boolean[3];
 	/**
 	 * True between onPause and onResume, so the licence check does not show its dialog on a hidden
 	 * screen.
 	 */
 	boolean isStop = false;
	/**
	 * While true, onPageSelected ignores page changes, so pager moves done by code do not restart
	 * playback.
	 */
	boolean isChang = false;
	private ImageView mImgBtnPlayAndPause;
	/**
	 * Fragment tags, index-aligned with fragments and type, so fragments restored after recreation
	 * can be found by tag.
	 */
	private String[] tags = { "one", "two", "three", "four" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Bound before the device check, so onDestroy can always unbind, even when finish() runs
		// at once.
		bindService(new Intent(MainActivity.this, MusicService.class),
				connection, BIND_AUTO_CREATE);
		if (iBluzDevice == null) {
			show(R.string.notice_bluetooth_not_supported);
			finish();
		} else{ 
			iBluzDevice.setOnConnectionListener(this);
			if (!iBluzDevice.isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 111 is matched in onActivityResult, which starts discovery on
				// success and closes the activity on refusal.
				startActivityForResult(intent, 111);
			}else{
				iBluzDevice.startDiscovery();
			}
			prefs = Prefs.getInstance(this);
			mForeground = false;
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.select_pictures)
					.setItems(new String[] { getText(R.string.take_photos).toString(),getText(R.string.album).toString() },
							onDialogClick);
			PgyCrashManager.register(this);
			initView();
			setZT(prefs.getInt("zt", getResources().getColor(R.color.bar1)));
			// On recreation the fragment manager already holds the tagged fragments, so they are
			// looked up in onRestoreInstanceState instead of being created twice; tempFile is also
			// restored there.
			if(savedInstanceState==null){
				featureFragment = FeatureFragment.newInstance();
				smarrtLampFragment = SmartLampFragment.newInstance();
				eqFragment = EQFragment.newInstance();
				moreFragment = MoreFragment.newInstance();
				fragments = new ArrayList<BaseFragment>();
				fragments.add(featureFragment);
				fragments.add(smarrtLampFragment);
				fragments.add(eqFragment);
				fragments.add(moreFragment);
				TranFragmentToStack(tags[type]);
				// The camera output file name is fixed here once, so the path saved in
				// onSaveInstanceState matches the file the camera writes.
				tempFile = new File(Utils.getDiskCacheDir(this), getPhotoFileName());
			}
		}
	}
 	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		// Saved so a photo taken after the activity is killed in the background can still be found
		// through tempFile.
		outState.putString("filePath", tempFile.getAbsolutePath());
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState); 
			if(savedInstanceState!=null){
				// Any tag not found falls back to a fresh instance below, so all four list slots
				// are always filled before TranFragmentToStack indexes them.
				featureFragment = (FeatureFragment) this.getSupportFragmentManager().findFragmentByTag(tags[0]); 
				smarrtLampFragment = (SmartLampFragment) this.getSupportFragmentManager().findFragmentByTag(tags[1]);
				eqFragment = (EQFragment) this.getSupportFragmentManager().findFragmentByTag(tags[2]);
				moreFragment = (MoreFragment) this.getSupportFragmentManager().findFragmentByTag(tags[3]);
				type = savedInstanceState.getInt("type");
			    tempFile = new File(savedInstanceState.getString("filePath")); 
			}
			if(featureFragment==null){
				featureFragment = FeatureFragment.newInstance();
			}
			if(smarrtLampFragment==null){
				smarrtLampFragment = SmartLampFragment.newInstance();
			}
			if(eqFragment==null){
				eqFragment = EQFragment.newInstance();
			}
			if(moreFragment==null){
				moreFragment = MoreFragment.newInstance();
			} 
			fragments = new ArrayList<BaseFragment>();
			fragments.add(featureFragment);
			fragments.add(smarrtLampFragment);
			fragments.add(eqFragment);
			fragments.add(moreFragment);
			TranFragmentToStack(tags[type]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStop = false; 
		if(mService!=null){
			mService.setListener(this); 
			if(!isSD){
				// Skipped in remote mode, where the play icon is driven by onStateChanged instead
				// of the local service.
				mService.getPlayState();
			}
			// Re-registered on every resume, because the service listener and receiver must point
			// at the visible activity.
			mService.registerReceiver();
		}
	}
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		mForeground = true;
		setBluzManagerForeground();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		isStop = true;
	}
	@Override
	protected void onStop() {
		super.onStop(); 
	} 

	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms quit: a first press at 10000 ms shows the toast and stores
		// 10000; a second at 11500 gives 1500, which is not over 2000, so finish() runs.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.message_press_quit, Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Track details are written before the service is released, while the shared play list
		// still holds the current entry.
		savePlayerInfo(); 
		mForeground = false;
		// Tells the manager the screen is gone before releaseManager drops it.
		setBluzManagerForeground(); 
		if(mService!=null){ 
			mService.release();
		}
		unbindMusicService();
		releaseManager();
		releaseDevice();
	}

	private void savePlayerInfo() {
		// Track details are saved only while CURRENT_PLAY_INDEX points inside a non-empty list.
		if (Constant.MusicPlayData.myMusicList.size() > 0
				&& Constant.MusicPlayData.CURRENT_PLAY_INDEX < Constant.MusicPlayData.myMusicList.size()) {
			prefs.saveInt("songId", Constant.MusicPlayData.CURRENT_PLAY_INDEX);
			prefs.saveString("songName",
					Constant.MusicPlayData.myMusicList.get(
							Constant.MusicPlayData.CURRENT_PLAY_INDEX)
							.getFileName());
			prefs.saveInt("currentTime",
					Constant.MusicPlayData.CURRENT_PLAY_POSITION);
			prefs.saveInt("totalTime", totalTime);
			prefs.saveString("songArtist",
					Constant.MusicPlayData.myMusicList.get(
							Constant.MusicPlayData.CURRENT_PLAY_INDEX)
							.getMusicArtist());
		}
	}

	private void unbindMusicService() {
		unbindService(connection);
	}

	private void initView() {
		re_top = (LinearLayout) findViewById(R.id.main_buttom_tool_bar);
		layout_music = (RelativeLayout) findViewById(R.id.linearLayout2);
		bt_smart = (LinearLayout) findViewById(R.id.bt_smart);
		iv_music = (ImageView) findViewById(R.id.iv_music);
		iv_smart = (ImageView) findViewById(R.id.iv_smart);
		iv_eq = (ImageView) findViewById(R.id.iv_eq);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_music = (TextView) findViewById(R.id.tv_music);
		tv_smart = (TextView) findViewById(R.id.tv_smart);
		tv_eq = (TextView) findViewById(R.id.tv_eq);
		tv_more = (TextView) findViewById(R.id.tv_more);
		mImgBtnPlayAndPause = (ImageView) findViewById(R.id.iv_play_state);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			 // If user scroll the screen
			float oldX = 0, newX = 0, sens = 5;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					newX = event.getX();
					// A drag of 3 px counts as a tap and is consumed, so onClick gets
					// R.id.viewpager and opens a player screen. A drag of 40 px returns false and
					// the pager handles the swipe.
					if (Math.abs(oldX - newX) < sens) {
						// It was a "click"
						v.performClick();
						return true;
					}
					oldX = 0;
					newX = 0;
					break;
				}
				return false;
			}
		});
		// Guarded so that any page callback raised while the listener is attached is not taken as
		// a user swipe.
		isChang = true;
		viewPager.setOnPageChangeListener(this);
		isChang = false;
	}

	public void setUICheck() {
		// Every tab is first reset to its normal selector, then only the one at index type gets
		// the pressed image and color.
		iv_music.setImageResource(R.drawable.select_m_music);
		tv_music.setTextColor(getResources().getColorStateList(R.drawable.bt_state_color));
		iv_smart.setImageResource(R.drawable.select_m_smart);
		tv_smart.setTextColor(getResources().getColorStateList(R.drawable.bt_state_color));
		iv_eq.setImageResource(R.drawable.select_m_eq);
		tv_eq.setTextColor(getResources().getColorStateList(R.drawable.bt_state_color));
		iv_more.setImageResource(R.drawable.select_m_more);
		tv_more.setTextColor(getResources().getColorStateList(R.drawable.bt_state_color));
		switch (type) {
		case 0:
			iv_music.setImageResource(R.drawable.m_music_press);
			tv_music.setTextColor(getResources().getColor(R.drawable.bt_color_press));
			break;
		case 1:
			iv_smart.setImageResource(R.drawable.m_smart_press);
			tv_smart.setTextColor(getResources().getColor(R.drawable.bt_color_press));
			break;
		case 2:
			iv_eq.setImageResource(R.drawable.m_eq_press);
			tv_eq.setTextColor(getResources().getColor(R.drawable.bt_color_press));
			break;
		case 3:
			iv_more.setImageResource(R.drawable.m_more_press);
			tv_more.setTextColor(getResources().getColor(R.drawable.bt_color_press));
			break;
		}
	}

	public void setLayoutMusic(int visible) {
		layout_music.setVisibility(visible);
	}

	public void setZT(int ztID) {
		re_top.setBackgroundColor(ztID);
		layout_music.setBackgroundColor(ztID);
	}

	private void TranFragmentToStack(String tag) {
		// The fragment is picked by type, not by tag. The tag is used only when the fragment is
		// first added, so callers must set type before calling.
		BaseFragment mFragment = fragments.get(type);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!mFragment.isAdded()) {
			ft.add(R.id.fragment, mFragment, tag);
		} else {
			// A fragment that is already attached is only told to refresh itself; adding it again
			// would throw.
			mFragment.tranSlef();
		}
		showTab(ft, type);
		// Allows the commit after the state is saved, as happens from device callbacks and
		// activity results.
		ft.commitAllowingStateLoss();
		setUICheck();

	}

	private void showTab(FragmentTransaction ft, int idx) {
		// Hides every other slot, then shows idx, so exactly one of the four tab fragments is
		// visible.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (idx != i) {
				ft.hide(fragment);
			}
		}
		ft.show(fragments.get(idx));
	}

	private void setBluzManagerForeground() {
		if (null != mBluzManager) {
			// The manager is created only after a device connects, so earlier calls do nothing.
			mBluzManager.setForeground(mForeground);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			startActivity(new Intent(this, ActivityBlueConnect.class));
			overridePendingTransition();
			break;
		case R.id.bt_my_music:
			if (type != 0) {
				type = 0;
				TranFragmentToStack(tags[type]);
				// Returning from mode 8 restores the mode saved in mMode2. The music bar is hidden
				// for modes 3 and 4 and shown otherwise.
				if (mMode == 8) {
					setMode(mMode2);
					if (mMode2 == 3 || mMode2 == 4) {
						setLayoutMusic(View.GONE);
					} else {
						setLayoutMusic(View.VISIBLE);
					}
				}
			}
			break;
		case R.id.bt_smart:
			if (type != 1) {
				type = 1;
				// Tabs 1 to 3 always show the music bar again, undoing the hiding done for modes 3
				// and 4 on the music tab.
				TranFragmentToStack(tags[type]);
				setLayoutMusic(View.VISIBLE);
			}
			break;
		case R.id.bt_eq:
			if (type != 2) {
				type = 2;
				TranFragmentToStack(tags[type]);
				setLayoutMusic(View.VISIBLE);
			}
			break;
		case R.id.bt_more:
			if (type != 3) {
				type = 3;
				TranFragmentToStack(tags[type]);
				setLayoutMusic(View.VISIBLE);
			}
			break;
		case R.id.viewpager:
			if (isSD) {
				startActivity(new Intent(this, ActivityPlaySDMusic.class));
			} else {
				startActivity(new Intent(this, ActivityPlayMusic.class));
			}
			overridePendingTransition();
			break;
		case R.id.iv_play_state:
			// Any online playback in the feature fragment is stopped before local or remote
			// play/pause is toggled.
			featureFragment.destroyOnLine();
			if(isSD){
				// remoState 1 is the playing state reported by onStateChanged, so pressing the
				// button pauses; any other state resumes.
				if(remoState==1){
					mMusicManager.pause();
				}else{
					mMusicManager.play();
				}
			}else{
				mService.doPauseResume();
			}
			break;
		case R.id.iv_menu_list:
			if(isSD){
				// The remote list dialog is created lazily and reused; the local one is built in
				// onServiceConnected from the bound service.
				if (remoMusicDialog == null) {
					remoMusicDialog = new RemoMusicDialog(mMusicManager);
				}
				if (!remoMusicDialog.isAdded()) {
					remoMusicDialog.show(getSupportFragmentManager(),"REMOMUSIC", mMusicManager);
				}	
			}else{
				if (!musicDialog.isAdded()) {
					musicDialog.show(getSupportFragmentManager(), "MUSICDIALOG");
				}
			}
			break;
		case R.id.iv_red:
			// Colors are packed ARGB ints with full alpha; orange is built with Color.rgb, which
			// also sets alpha to 255.
			smarrtLampFragment.sendColor(0xFFFF0000);
			break;
		case R.id.iv_orange:
			smarrtLampFragment.sendColor(Color.rgb(255, 127, 0));
			break;
		case R.id.iv_yellow:
			smarrtLampFragment.sendColor(0xFFFFFF00);
			break;
		case R.id.iv_green:
			smarrtLampFragment.sendColor(0xFF00FF00);
			break;
		case R.id.iv_blue:
			smarrtLampFragment.sendColor(0xFF00FFFF);	
			break;
		case R.id.iv_deep_blue:
			smarrtLampFragment.sendColor(0xFF0000FF);
			break;
		case R.id.iv_purple:
			smarrtLampFragment.sendColor(0xFFFF00FF);
			break;
		case R.id.iv_qj:
			dialog.show();
			break;
		}
	}

	private File tempFile;
	DialogInterface.OnClickListener onDialogClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which follows the order of the items given to the builder in onCreate: 0 is the
			// camera, 1 is the gallery.
			switch (which) {
			case 0:
				startCamearPicCut(dialog);
				break;
			case 1:
				startImageCaptrue(dialog);
				break;
			}
		}		
	};
	public void startCamearPicCut(DialogInterface dialog) {
		dialog.dismiss();
		// 跳转到调用系统相机
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 1);
        intent.putExtra("autofocus", true); // 自动对焦 
        intent.putExtra("fullScreen", false); // 全屏
        intent.putExtra("showActionIcons", false);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}
	

	private void startImageCaptrue(DialogInterface dialog) {
		dialog.dismiss();
		// 打开可以选择的图片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names have the form IMG_ followed by yyyyMMdd_HHmmss
		// and then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Bluetooth enable result is handled first. With RESULT_OK it then falls into the
		// switch below, where 111 matches no case.
		if (requestCode == 111) {
			if(resultCode == RESULT_OK){
				if (iBluzDevice != null) {
					iBluzDevice.startDiscovery();
				}
			}else{
				show(R.string.bluetooth_is_not_open);
				finish();
			}

		}
		if(resultCode!=RESULT_OK){
			return;
		}
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO: 
			url = tempFile.getAbsolutePath();
			smarrtLampFragment.changFramPhoto();
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data == null)
				break;
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The gallery returns a content Uri, so its DATA column is queried to turn it into a
			// file path for url.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			url = cursor.getString(columnIndex);
			cursor.close();
			smarrtLampFragment.changFramPhoto();
			break;
		}
	}

	

	public IBluzManager getIBluzManager() {
		// All four getters expose the same manager or device; the three manager getters differ
		// only in the interface type returned.
		return mBluzManager;
	}

	public IBluzDevice getIBluzDevice() {
		return iBluzDevice;
	}

	public BluzManager getBluzManager() {
		return mBluzManager;
	}

	public IGlobalManager getIGlobalManager() {
		return mBluzManager;
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		// 和服务绑定
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only for a binder returned by MusicService in this process.
			MusicService.MyBind myBind = (MusicService.MyBind) service;
			mService = myBind.getMyService();
			mService.setListener(MainActivity.this);
			// The local track list dialog needs the service, so it is only created after the
			// binding completes.
			musicDialog = new MusicDialog(mService);
		}
	};
	private MusicDialog musicDialog;
	private RemoMusicDialog remoMusicDialog;

	// 本地音樂列表
		public void changeLocalMusic() {
			if (Constant.MusicPlayData.myMusicList != null) {
				// A new adapter is built from the shared list on every update, which resets the
				// pager to that list.
				adapter = new HAdapter(MainActivity.this,Constant.MusicPlayData.myMusicList);
				viewPager.setAdapter(adapter);
			}
		}
	
	private List<BluzManagerData.PListEntry> list;
	public void upDateViewPager(List<BluzManagerData.PListEntry> list) { 
		this.list = list;
		adapter1= new HAdapter1(MainActivity.this,list);
		// isChang stays true after this, so page selections caused by the new remote list are not
		// treated as user picks.
		isChang = true;
		viewPager.setAdapter(adapter1);  
}
	public void upUpdateViewPager() { 
		adapter1.notifyDataSetChanged();
   }

 
	public void onStateChanged(int state) { 
		remoState = state;
  		if (state == 1) {
			mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_pause);
		} else {
			mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_play);
		}
	}

	public void onChanged(BluzManagerData.MusicEntry music) {
		// 更新歌曲标题
 		isChang = true;
		// music.index is 1-based and pages are 0-based, so entry 1 shows page 0.
		viewPager.setCurrentItem(music.index - 1);
		isChang = false;
	}
	@Override
	public void onMusicListUpdate() {
		Log.e("xing", "onMusicListUpdate");
		changeLocalMusic(); 
		if (!isSD) {
			isChang = true;
			// Bounds check: an index equal to or past the list size leaves the pager on its
			// current page.
			if(Constant.MusicPlayData.CURRENT_PLAY_INDEX<Constant.MusicPlayData.myMusicList.size()){
				viewPager.setCurrentItem(Constant.MusicPlayData.CURRENT_PLAY_INDEX);
			}
			isChang = false;
		}
		featureFragment.updateListView();
	}

	private int curTime, totalTime;
	@Override
	public void onMusicInfo(String name, int curTime, int totalTime) {
		Log.e("xing", "name=" + name);
		this.curTime = curTime;
		this.totalTime = totalTime;
		if (!isSD) {
			isChang = true;
			if(Constant.MusicPlayData.CURRENT_PLAY_INDEX<Constant.MusicPlayData.myMusicList.size()){
				viewPager.setCurrentItem(Constant.MusicPlayData.CURRENT_PLAY_INDEX);
			}
			isChang = false;
		}
		featureFragment.onMusicInfo(name, curTime, totalTime);
	}

	@Override
	public void onPlayState() {
		// Reads the play state from the service rather than from remoState, since this callback
		// serves local playback.
		if (mService.isPlaying()) {
			mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_pause);
		} else {
			mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_play);
		}
	}

	@Override
	public void onMusicProgress(int progress) {
			if (type != 0) {

			}
	}

	@Override
	public void onConnected(BluetoothDevice device) {
		Log.e("xing", "onConnected");
		// Local playback stops so the connected device becomes the audio source.
		mService.release();
		 	createBluzManager();  
		    mForeground = true;
			setBluzManagerForeground();
			JalnolixApp.finish();
	}

	@Override
	public void onDisconnected(BluetoothDevice device) {
		Log.e("xing", "onDisconnected");
		// Rebuilds all tabs, so no fragment keeps state from the device that was lost.
		destroyAllView();
		if(mService!=null){ 
			mService.release();
		}
		mForeground = false;
		setBluzManagerForeground();
		releaseManager();
	}

	public void destroyAllView() {
		// A new array clears all three source plug flags to false.
		modes = new boolean[3];
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		ft.remove(fragments.get(0));
		// Each slot is removed and refilled at the same index, keeping positions 0 to 3 aligned
		// with tags. The removals commit before TranFragmentToStack adds the new music tab in its
		// own transaction.
		fragments.remove(0);
		featureFragment = FeatureFragment.newInstance();
		fragments.add(0, featureFragment);

		ft.remove(fragments.get(1));
		fragments.remove(1);
		smarrtLampFragment = SmartLampFragment.newInstance();
		fragments.add(1, smarrtLampFragment);

		ft.remove(fragments.get(2));
		fragments.remove(2);
		eqFragment = EQFragment.newInstance();
		fragments.add(2, eqFragment);

		ft.remove(fragments.get(3));
		fragments.remove(3);
		moreFragment = MoreFragment.newInstance();
		fragments.add(3, moreFragment);

		ft.commitAllowingStateLoss();
		type = 0;
		TranFragmentToStack(tags[type]);
		setLayoutMusic(View.VISIBLE);

	}

	private void createBluzManager() {
		if (null == iBluzDevice) {
			mBluzManager = null;
		} else {
			// Nothing is sent to the device until onReady fires, so all listeners and the first
			// query are set up inside it.
			mBluzManager = new BluzManager(MainActivity.this, iBluzDevice,new BluzManagerData.OnManagerReadyListener() {
				@Override
				public void onReady() {
					if (null != mBluzManager) {
						mBluzManager.setSystemTime();
						featureFragment.upDateUI();
						mBluzManager.setOnCustomCommandListener(MainActivity.this);
						// Starts the query whose reply arrives as what 154 in onReady; that reply
						// removes the delayed AUTHO message.
						sendCommand(Command.GET_ID,0,0,null);
						// 3 秒内未收到机台信息则按非正版处理
						handler.sendEmptyMessageDelayed(AUTHO, 3000);
						mBluzManager.setOnHotplugChangedListener(MainActivity.this);
						mBluzManager.setOnGlobalUIChangedListener(MainActivity.this);
					}
				}

			});
		}
	}

	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) { 
			case AUTHO:
				// Runs only if no what 154 reply cancelled it within 3000 ms. The value in
				// states[6] is then compared with the two accepted codes, and any other value
				// disconnects the device.
				if (states[6] == 0x2805 || states[6] == 0x2825) {
					LogI("正版");
				} else{
					if(!isStop){
						showNoteDialog();
					}
					if (iBluzDevice != null) {
						iBluzDevice.disconnect(iBluzDevice.getConnectedDevice());
					}
				}
				break;
			}
		}
	};
	/**
	 * what code of the delayed check message; it is only needed to be unique within this handler.
	 */
	private final int AUTHO =30;
	@Override
	public void onReady(int key, int what, int value, byte[] data) {
		LogI("接收数据key=" + key + " -参数1=" + what + " -参数2=" + value
				+ " -data=" + data);
		// Replies can arrive while the activity is closing; returning early avoids touching its
		// views.
		if(isFinishing()){
			return;
		}
		// Most cases store value in a states slot and then send a follow-up query; 157 and 156
		// only store the value.
		switch (what) {
		case 151:// B状态（蓝牙音箱3 虚拟卡仓状态4 U盘 5LINEIN）
			states[7] = value;
			// B state 3 hides the smart lamp tab; any other value shows it and lets the lamp
			// fragment adjust its type.
			if(states[7] == 3){
				bt_smart.setVisibility(View.GONE);
			}else{
				bt_smart.setVisibility(View.VISIBLE);
				smarrtLampFragment.changeType();
			}
			sendCommand(Command.GET_B_STATE, 0, 0, null);
			break;
		case 158://模式改变广播
			states[11] = value;
			sendCommand(Command.GET_C_MODE, 0, 0, null);
			break;
		case 145: // B版灯亮与息屏 0黑屏 1亮屏
			states[1] = value; 
			sendCommand(Command.GET_B_LIGHT, 0, 0, null);
			 
			break;
		case 147: // C版灯亮与息屏 0黑屏 1亮屏
			states[2] = value;
			sendCommand(Command.GET_C_LIGHT, 0, 0, null);
			 
			break;
		case 157:// 音量改变
			states[10] = value; 
			break;
		case 146:// 实时情境灯亮灭 0x00 灭 ,0x01 亮
			states[5] = value;
			if (type == 1) {
				smarrtLampFragment.updateUI();
			}
			sendCommand(Command.GET_QJ, 0, 0, null);
			break; 
		case 152:// 获取灯光信息，多色灯特效，（获取状态在C版才有）
			// 亮度 Max = 15
			states[3] = value > 15 ? 15 : value;
			sendCommand(Command.GET_C_COLOR, 0, 0, null); 
			break;
		case 148: // 获取灯光状态 0 关 1 开 2 声控模式
			states[0] = value; 
			sendCommand(Command.GET_C_STATE, 0, 0, null); 
			break;
		case 144:// 光圈颜色
			// The raw value is converted by ColorUtils.getFColor before being stored as a color.
			states[4] = ColorUtils.getFColor(value); 
			sendCommand(Command.GET_SW, 0, 0, null);
			break;
		case 154://获取机台信息
			states[6] = value;
			handler.removeMessages(AUTHO); 
			sendCommand(Command.GET_INFO, 0, 0, null);
			break; 
		case 156:
			states[8] = value; 
			break; 
		}
	}

	@Override
	public void onUhostChanged(boolean plugged) {
		LogI("onUhostChanged= " + plugged);
		// modes[0] and modes[2] clear the same feature views on unplug, through destroyFramentUC.
		modes[0] = plugged;
		featureFragment.upDateUI();
		if (!plugged) {
			featureFragment.destroyFramentUC();
		}
	}

	@Override
	public void onLineinChanged(boolean plugged) {
		LogI("onLineinChanged= " + plugged);
		modes[1] = plugged;
		featureFragment.upDateUI();
		if (!plugged) {
			featureFragment.destroyFramentAux();
		}
	}

	@Override
	public void onCardChanged(boolean plugged) {
		LogI("onCardChanged= " + plugged);
		modes[2] = plugged;
		featureFragment.upDateUI(); 
		if (!plugged) {
			featureFragment.destroyFramentUC();
		}
	}

	@Override
	public void onVolumeChanged(int volume, boolean muted) {
	    states[9] = volume;
		LogI("onVolumeChanged= " + volume + "-" + muted);
		// Sent as a broadcast so any open screen listening for the onVolumeChanged action can
		// update its volume display.
		Intent intent = new Intent("onVolumeChanged");
		intent.putExtra("volume", volume);
		sendBroadcast(intent);
	}

	@Override
	public void onEQChanged(int type) {
		LogI("onEQChanged= " + type);
		prefs.saveInt("linein_equalizer_type", type);
	}

	@Override
	public void onBatteryChanged(int ap, boolean charging) {
		LogI("onBatteryChanged= " + ap + "-" + charging);
	}

	@Override
	public void onModeChanged(int mode) {
		LogI("modeChanged= " + mode);
		// Entering mode 8 saves the previous mode in mMode2, unless mMode2 already holds 8;
		// bt_my_music later restores it. From mode 2 to 8, mMode2 becomes 2.
		if(mode==8&&mMode2!=8){
			mMode2 = mMode;
		}
		// Checked before mMode is overwritten, so moreFragment learns that mode 8 has been left.
		if (mMode == 8 && mMode != mode) {
			moreFragment.onModeChanged(mode);
		}
		isSD = false;
		mMode = mode;
		if (mMode != 8 && mMode != 0) {
			// Local playback is paused for every device mode except 0 and 8.
			mService.pause();
		}
		JalnolixApp.finish();
		// Every mode opens the music tab except 8, which opens tab 3; the fragment on the chosen
		// tab then receives the mode.
		switch (mode) {
		case 0:
			type = 0;
			break;
		case 1:
			type = 0;
			break;
		case 2:
			type = 0;
			break;
		case 3:
			type = 0;
			break;
		case 4:
			type = 0;
			break;
		case 8:
			type = 3; 
			break;
		case 9:
			type = 0;
			break;
		case 10:
			type = 0;
			break;
		default:
			type = 0;
			break;
		}
		TranFragmentToStack(tags[type]);
		if (type == 0) {
			featureFragment.onModeChanged(mode);
		} else if (type == 3) {
			moreFragment.onModeChanged(mode);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		 // A user swipe in modes other than 1 and 2 starts the local track at that page from
		 // position 0. In modes 1 and 2 it selects the remote entry with that page's index.
		 if (!isChang) {
			 if(mMode!=1
						&& mMode !=2){
				 	Constant.MusicPlayData.IS_PLAY_NEW= true;
					Constant.MusicPlayData.CURRENT_PLAY_POSITION=0;
					Constant.MusicPlayData.CURRENT_PLAY_INDEX = position;
					mService.playMusic(false);
			 }else{
				 mMusicManager.select(list.get(position).index);
			 }
		}
	}

	@Override
	public void mIntentReceiver(String cmd) {
		// Any broadcast command received by the service stops online playback in the feature
		// fragment.
		featureFragment.destroyOnLine(); 
	}     
}

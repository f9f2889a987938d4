/*
 * Music player screen that binds to MusicService and registers itself as its listener, then
 * redraws the title, artist, artwork, progress, lyrics and play button from the service callbacks.
 * The current track, list, position and play mode live in static fields of Constant that this
 * screen and the service both read and write. Volume changes go out through the inherited
 * mBluzManager and come back as "onVolumeChanged" broadcasts. When the "yyy" preference is on, a
 * shake jumps to a random track. mService stays null until binding completes, and the button
 * handlers that use it rely on that having happened.
 */
package com.jalnolix.bluetooth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.bean.LrcProcess;
import com.jalnolix.bluetooth.bean.MusicData;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.dialog.MusicDialog;
import com.jalnolix.bluetooth.dialog.TWSDialog;
import com.jalnolix.bluetooth.service.MusicService;
import com.jalnolix.bluetooth.util.MusicUtils;
import com.jalnolix.bluetooth.util.Utils;
import com.jalnolix.bluetooth.view.CircleImageView;
import com.jalnolix.bluetooth.view.FlingGalleryView;
import com.jalnolix.bluetooth.view.LrcView;
import com.jalnolix.bluetooth.view.NavigaBarView;

public class ActivityPlayMusic extends BaseActivity implements ShakeListener.OnShakeListener,
		CompoundButton.OnCheckedChangeListener, MusicService.ServiceListener, FlingGalleryView.OnScrollToScreenListener {

	private ImageView mImgBtnPlayAndPause;
	private TextView mTxtPlayName, mTxtAuthorName;
	private CheckBox checkBox;
	private SeekBar volume_SeekBar;

	private int mMusicListLength = 0;
	private TextView mTxtCurrPlayTime;
	private TextView mTxtPlayTotalTime;
	private SeekBar mSeekBar;
	private CircleImageView iv_photo;
	private Animation operatingAnim;
	private LrcProcess lrcProcess;
	private LrcView lyricView;

	private Prefs prefs;
	private MusicDialog musicDialog;
	private ImageView iv_loop;
	private NavigaBarView barView;

	private ShakeListener shakeListener;
	private ImageView iv_tws;
	private TWSDialog twsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_music);
		// mService and musicDialog are set only in onServiceConnected, after this asynchronous
		// bind.
		bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
		twsDialog = new TWSDialog(this);
		prefs = Prefs.getInstance(this);
		shakeListener = ShakeListener.getShake(this);
		shakeListener.setTime(200);
		initUIManager();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so the volume bar follows external changes
		// only while the screen is visible.
		registerReceiver(receiver, new IntentFilter("onVolumeChanged"));
		JalnolixApp.addActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		JalnolixApp.removeActivity(this);
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The listener is set before getPlayState is called, and musicDialog is created only
			// here.
			MusicService.MyBind bind = (MusicService.MyBind) service;
			mService = bind.getMyService();
			mService.setListener(ActivityPlayMusic.this);
			mService.getPlayState();
			musicDialog = new MusicDialog(mService);
		}
	};
	private MusicService mService;
	/**
	 * Dragging only records the position in the shared CURRENT_PLAY_POSITION, and the service
	 * seeks once, when the finger is lifted.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mService.seekTo(Constant.MusicPlayData.CURRENT_PLAY_POSITION);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				Constant.MusicPlayData.CURRENT_PLAY_POSITION = progress;
			}
		}
	};

	public void onDestroy() {
		super.onDestroy();
		iv_photo.clearAnimation();
		unbindService(connection);
	}

	@Override
	public void onResume() {
		super.onResume();
		shakeListener.setOnShakeListener(this);
		// The shake detector runs only while the screen is resumed and the "yyy" preference is
		// true, and onPause stops it again.
		if (prefs.getBoolean("yyy", false)) {
			shakeListener.start();
		}
		// On the first resume the binding has usually not completed, so mService is still null and
		// onServiceConnected does the listener setup instead.
		if (mService != null) {
			mService.setListener(this);
			mService.registerReceiver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		shakeListener.setOnShakeListener(null);
		shakeListener.stop();
	}

	// 初始化界面显示
	private void initUIManager() {

		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
		operatingAnim.setInterpolator(new LinearInterpolator());

		barView = (NavigaBarView) findViewById(R.id.navigaBarView1);
		barView.setPage(2);

		flingGalleryView = (FlingGalleryView) findViewById(R.id.fgv_player_main);
		flingGalleryView.setOnScrollToScreenListener(this);
		iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
		lyricView = (LrcView) findViewById(R.id.musicLyricView);
		checkBox = (CheckBox) findViewById(R.id.ck_yyy);
		checkBox.setChecked(prefs.getBoolean("yyy", false));
		checkBox.setOnCheckedChangeListener(this);
		mImgBtnPlayAndPause = (ImageView) findViewById(R.id.iv_play_state);
		volume_SeekBar = (SeekBar) findViewById(R.id.volume_SeekBar);
		// The volume bar starts from states[9], and the TWS button is hidden when states[6] equals
		// 10245.
		volume_SeekBar.setProgress(states[9]);
		mSeekBar = (SeekBar) findViewById(R.id.play_SeekBar);
		mTxtCurrPlayTime = (TextView) findViewById(R.id.current_Time);
		mTxtPlayTotalTime = (TextView) findViewById(R.id.total_Time);
		mTxtPlayName = (TextView) findViewById(R.id.tv_play_name);
		mTxtAuthorName = (TextView) findViewById(R.id.tv_music_aithor);
		iv_tws = (ImageView) findViewById(R.id.iv_tws);
		if (states[6] == 10245) {
			iv_tws.setVisibility(View.GONE);
		}
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		volume_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags send a volume, so a setProgress call from the broadcast receiver
				// does not echo a setVolume back.
				if (fromUser && mBluzManager != null) {
					mBluzManager.setVolume(progress);
				}
			}
		});

		iv_loop = (ImageView) findViewById(R.id.iv_loop);
		setMode();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_play_state:
			mService.doPauseResume();
			break;
		case R.id.iv_menu_list:
			if (!musicDialog.isAdded()) {
				musicDialog.show(getSupportFragmentManager(), "MUSICDIALOG");
			}
			break;
		case R.id.iv_loop: {
			// Each tap moves the mode one step through 0, 3, 2 and back to 0, and any other value
			// falls back to 0.
			if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == 0) {
				Constant.MusicPlayMode.CURRENT_PLAY_MODE = 3;
			} else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == 3) {
				Constant.MusicPlayMode.CURRENT_PLAY_MODE = 2;
			} else {
				Constant.MusicPlayMode.CURRENT_PLAY_MODE = 0;
			}
			setMode();
			break;
		}
		case R.id.iv_previous: {
			mService.playPreviousMusic();
			break;
		}
		case R.id.iv_next: {
			mService.playNextMusic();
			break;
		}
		case R.id.iv_min:
			if (mBluzManager != null) {
				mBluzManager.setVolume(0);
			}
			break;
		case R.id.iv_max:
			if (mBluzManager != null) {
				// 31 matches the default the volume receiver uses when the broadcast carries no
				// value.
				mBluzManager.setVolume(31);
			}
			break;
		case R.id.iv_tws: {
			twsDialog.show(getSupportFragmentManager(), "TWS");
			break;
		}
		}
	}

	/**
	 * For any mode other than 0, 3 or 2 the icon is left as it was.
	 */
	private void setMode() {
		if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == 0) {
			iv_loop.setImageResource(R.drawable.p_m1);
		} else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == 3) {
			iv_loop.setImageResource(R.drawable.p_m2);
		} else if (Constant.MusicPlayMode.CURRENT_PLAY_MODE == 2) {
			iv_loop.setImageResource(R.drawable.p_m3);
		}
	}

	public void initTextShow() { // 歌词界面数据显示
		mTxtPlayName.setVisibility(View.INVISIBLE);
		mTxtAuthorName.setVisibility(View.INVISIBLE);
		mTxtPlayTotalTime.setText("00:00");
		mTxtCurrPlayTime.setText("00:00");
		mSeekBar.setProgress(0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		prefs.saveBoolean("yyy", isChecked);
		if (isChecked) {
			shakeListener.start();
		} else {
			shakeListener.stop();
		}
	}

	@Override
	public void onShake() {
		// An empty list ignores the shake. Otherwise the position resets to 0 and IS_PLAY_NEW is
		// set, so playMusic starts the track chosen by generateRandom from its start.
		if (Constant.MusicPlayData.myMusicList.size() > 0) {
			Constant.MusicPlayData.IS_PLAY_NEW = true;
			Constant.MusicPlayData.CURRENT_PLAY_POSITION = 0;
			Constant.MusicPlayData.CURRENT_PLAY_INDEX = Utils.generateRandom(Constant.MusicPlayData.myMusicList.size(),
					Constant.MusicPlayData.CURRENT_PLAY_INDEX);
			mService.playMusic(false);
		}
	}

	@Override
	public void onMusicListUpdate() {

	}

	@Override
	public void onPlayState() {
		// Clearing the animation first restarts the artwork rotation from the beginning rather
		// than stacking a second animation.
		if (mService.isPlaying()) {
			mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_pause);
			iv_photo.clearAnimation();
			iv_photo.startAnimation(operatingAnim);
		} else {
			mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_play);
			iv_photo.clearAnimation();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("onVolumeChanged")) {
				volume_SeekBar.setProgress(intent.getIntExtra("volume", 31));
			}
		}

	};

	@Override
	public void onMusicProgress(int pos) {
		// pos must use the same units as the totalTime passed to setMax in onMusicInfo, because it
		// drives the seek bar, the time label and the lyric line.
		mSeekBar.setProgress(pos);
		mTxtCurrPlayTime.setText(Utils.showTime(pos));
		lyricView.setIndex(pos);
	}

	@Override
	public void onMusicInfo(String playName, int currTime, int totalTime) {
		int currPlayIndex = Constant.MusicPlayData.CURRENT_PLAY_INDEX;
		mMusicListLength = Constant.MusicPlayData.myMusicList.size();
		// The index must fall inside the list: with 3 tracks, index 3 or -1 resets the display
		// through initTextShow.
		if (mMusicListLength > 0 && currPlayIndex >= 0 && currPlayIndex < Constant.MusicPlayData.myMusicList.size()) {
			MusicData md = Constant.MusicPlayData.myMusicList.get(currPlayIndex);
			// A new LrcProcess is built for each track, and it reports back through handler, whose
			// messages read lrcProcess again.
			lrcProcess = new LrcProcess(md.getFilePath(), handler);
			Bitmap p = MusicUtils.getArtwork(this, md.getMusicID(), md.getAlbum_id(), false);
			iv_photo.clearAnimation();
			iv_photo.setImageBitmap(p);
			if (mService.isPlaying()) {
				iv_photo.startAnimation(operatingAnim);
			}
			mTxtPlayName.setText(playName);
			mTxtAuthorName.setText(md.getMusicArtist());
			mTxtCurrPlayTime.setText(Utils.showTime(currTime));
			mSeekBar.setMax(totalTime);
			mSeekBar.setProgress(Constant.MusicPlayData.CURRENT_PLAY_POSITION);
			mTxtPlayName.setVisibility(View.VISIBLE);
			mTxtAuthorName.setVisibility(View.VISIBLE);
			mTxtPlayTotalTime.setText(Utils.showTime(totalTime));
		} else {
			initTextShow();
		}
	}

	private FlingGalleryView flingGalleryView;

	@Override
	public void operation(int newPos, int total) {
		// The bar item is one more than the gallery's screen position, so screen 0 selects item 1.
		barView.setItem(newPos + 1);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 100 and 101 are handled the same way, both loading the current lyric list into
			// the view.
			switch (msg.what) {
			case 100:
				lyricView.setmLrcList(lrcProcess.getLrcList());
				break;
			case 101:
				lyricView.setmLrcList(lrcProcess.getLrcList());
				break;
			}
		}
	};

	@Override
	public void mIntentReceiver(String txt) {
	}

}

/*
 * Plays songs from the device's external media store through one static MediaPlayer. The song
 * list, current index, position and play mode are kept in static fields of MusicPlayData,
 * MusicPlayState and MusicPlayMode, and other code reads and writes them too. Binding starts a
 * one-second timer. It posts AUTO_UPDATE to the handler, which reads the position and reports it
 * to the single ServiceListener. getMusicList rebuilds the list on create, when the media store
 * changes, and on mount or scanner-finished broadcasts. Next and previous compute a new index with
 * checkNowSong and setCurrIndexByPlayType, then call playMusic, which must win audio focus before
 * it builds a new player.
 */
package com.jalnolix.bluetooth.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.jalnolix.bluetooth.BluetoothBoxControl;
import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.bean.Constant.MusicPlayData;
import com.jalnolix.bluetooth.bean.Constant.MusicPlayMode;
import com.jalnolix.bluetooth.bean.Constant.MusicPlayState;
import com.jalnolix.bluetooth.bean.MusicData;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MediaPlayer calls back here for completion and errors, and AudioManager calls back here for
 * focus changes, so all playback transitions pass through this class.
 */
public class MusicService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	private AudioManager mAudioManager;

	private MyBind mBind = new MyBind();

	private MessageHandler messageHandler = new MessageHandler();

	/**
	 * Kept so releaseReceiver can unregister the same component that registerReceiver gave to the
	 * audio manager.
	 */
	private ComponentName mBluetoothBoxControl;
	/**
	 * The handler's message codes; the list-refresh message uses the bare value 22 instead of a
	 * named constant.
	 */
	private final static int AUTO_UPDATE = 1;
	private final static int FADEDOWN = 2;
	private final static int FADEUP = 3;
	/**
	 * A cancelled Timer cannot be scheduled again, so setTimerTask always builds a fresh one and
	 * stopTimeTask leaves this null.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Static, so every service instance shares one player; null means nothing is loaded, and the
	 * next playMusic must then read the file again.
	 */
	private static MediaPlayer mMediaPlayer;
	private Cursor cur;
	/**
	 * Only one listener at a time; setListener replaces the previous one, and every callback
	 * checks for null.
	 */
	private ServiceListener listener;

	public void setListener(ServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Cancels any earlier timer first so repeated binds don't stack timers. It then fires at once
	 * and every 1000 ms after that; the timer thread only posts a message, so the player is read
	 * on the handler's thread.
	 */
	private void setTimerTask() {
		stopTimeTask();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendUpdateMessage(AUTO_UPDATE);
			}
		}, 0, 1000);
	}

	private void stopTimeTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void sendUpdateMessage(int what) {
		Message message = Message.obtain();
		message.what = what;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before registerReceiver, which uses it.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		registerReceiver();
		registerListeners();
		// A failure here is only logged, so the service still starts, possibly with an empty list.
		try {
			getMusicList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerReceiver() {
		mBluetoothBoxControl = new ComponentName(getPackageName(),
		BluetoothBoxControl.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
	}

	/**
	 * Once, from onCreate: the screens call registerReceiver on every resume to take the media
	 * buttons back, and a receiver registered again would get each broadcast once more.
	 */
	private void registerListeners() {
		getContentResolver().registerContentObserver(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
				mContentObserver);
		registerExternalStorageListener();
		final IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.bluetooth.music.musicservicecommand");
		commandFilter.addAction("com.bluetooth.music.togglepause");
		commandFilter.addAction("com.bluetooth.music.pause");
		commandFilter.addAction("com.bluetooth.music.next");
		commandFilter.addAction("com.bluetooth.music.previous");
		registerReceiver(mIntentReceiver, commandFilter);
	}

	/**
	 * Stops the timer before releasing the player so no AUTO_UPDATE arrives for a dead player,
	 * then drops any pending fade or list-refresh messages.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimeTask();
		release();
		messageHandler.removeCallbacksAndMessages(null);
		releaseReceiver();
	}

	/**
	 * Unregisters exactly what onCreate registered; unregistering a receiver that was never
	 * registered throws, so this depends on onCreate having run fully.
	 */
	private void releaseReceiver() {
		getContentResolver().unregisterContentObserver(mContentObserver);
		unregisterReceiver(mUnmountReceiver);
		mAudioManager.abandonAudioFocus(this);
		mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
		unregisterReceiver(mIntentReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		setTimerTask();
		return mBind;
	}

	/**
	 * Lets clients bound in the same process call the service's methods directly.
	 */
	public class MyBind extends Binder {
		public MusicService getMyService() {
			return MusicService.this;
		}
	}

	private void registerExternalStorageListener() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media mount and eject broadcasts carry a file: URI, so without this scheme the filter
		// would match none of them.
		iFilter.addDataScheme("file");
		registerReceiver(mUnmountReceiver, iFilter);
	}

	/**
	 * Records whether music was playing at the last transient loss, so regaining focus only
	 * resumes playback that the loss paused.
	 */
	boolean isPlay = false;

	@Override
	public void onAudioFocusChange(int focusChange) {
		// A transient loss pauses, and a later gain resumes through doPauseResume; that call
		// toggles a paused player back to playing. A permanent loss stops and releases the player
		// and gives up focus.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			isPlay = isPlaying();
			if (isPlay) {
				pause();
			}
			Log.d("xing", "AUDIOFOCUS_LOSS_TRANSIENT=" + isPlay);
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (isPlay) {
				doPauseResume();
			}
			Log.d("xing", "AUDIOFOCUS_GAIN");
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			stop();
			mAudioManager.abandonAudioFocus(this);
			Log.d("xing", "AUDIOFOCUS_LOSS");
		} else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			stop();
			Log.d("xing", "AUDIOFOCUS_REQUEST_GRANTED");
		} else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			stop();
			Log.d("xing", "AUDIOFOCUS_REQUEST_FAILED");
		}
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Without the "command" extra, the last part of the action is the command, such as
			// "next" for "com.bluetooth.music.next". The listener sees the command before the
			// service acts on it.
			String cmd = intent.getStringExtra("command");
			if (cmd == null) {
				cmd = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
			}
			if (listener != null) {
				listener.mIntentReceiver(cmd);
			}
			// The listener has already seen cmd. "play" toggles only when nothing is playing, so a
			// repeated play doesn't pause; unknown commands do nothing more.
			if (cmd.equals("next")) {
				playNextMusic();
			} else if (cmd.equals("pre") || cmd.equals("previous")) {
				playPreviousMusic();
			} else if (cmd.equals("pause")) {
				pause();
			} else if ((cmd.equals("play") && !isPlaying()) || cmd.equals("play-pause")
					|| cmd.equals("togglepause")) {
				controlPauseResume();
			} else if (cmd.equals("fastforward")) {
				doFastForward();
			} else if (cmd.equals("rewind")) {
				doRewind();
			}
		}
	};

	private BroadcastReceiver mUnmountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On eject the player is released and the shared list emptied; message 22 then tells
			// the listener to refresh on the handler thread.
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				pause();
				release();
				MusicPlayData.myMusicList.clear();
				messageHandler.sendEmptyMessage(22);
				Utils.displayToast(R.string.music_storge_busy);
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				try {
					getMusicList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				try {
					getMusicList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public int getPlayIndex() {
		return MusicPlayData.CURRENT_PLAY_INDEX;
	}

	/**
	 * Created with the service, so it runs on the thread that built the service; the fade ramps
	 * and the list refresh all run there.
	 */
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Saving the position in CURRENT_PLAY_POSITION lets a later playMusic seek back to it.
			case AUTO_UPDATE:
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					int position = mMediaPlayer.getCurrentPosition();
					MusicPlayData.CURRENT_PLAY_POSITION = position;
					if (listener != null) {
						listener.onMusicProgress(position);
					}
				}
				break;
			// Lowers volume by 0.05 every 10 ms, down to a floor of 0.2. From 1.0 that takes about
			// sixteen steps, roughly 160 ms.
			case FADEDOWN:
				mCurrentVolume -= .05f;
				if (mCurrentVolume > .2f) {
					messageHandler.sendEmptyMessageDelayed(FADEDOWN, 10);
				} else
					mCurrentVolume = .2f;

				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
				}
				break;
			// Raises volume by 0.01 every 10 ms up to 1.0, so from 0.2 it takes about 80 steps. At
			// 1.0 one message clamps it and posts no more.
			case FADEUP:
				mCurrentVolume += .01f;
				if (mCurrentVolume < 1.0f) {
					messageHandler.sendEmptyMessageDelayed(FADEUP, 10);
				} else
					mCurrentVolume = 1.0f;
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
				}
				break;
			case 22:
				if (listener != null) {
					listener.onMusicListUpdate();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Belongs to the handler, not the player, so the level carries over when a new player is
		 * built.
		 */
		float mCurrentVolume = 1.0f;
	}

	/**
	 * Sends the play state first, then the current file name, position and duration;
	 * CURRENT_PLAY_INDEX must be in range when the list is not empty.
	 */
	public void getPlayState() {
		if (listener != null) {
			listener.onPlayState();
			if (MusicPlayData.myMusicList.size() > 0 && mMediaPlayer != null) {
				listener.onMusicInfo(
						MusicPlayData.myMusicList.get(MusicPlayData.CURRENT_PLAY_INDEX)
								.getFileName(),
						mMediaPlayer.getCurrentPosition(),
						mMediaPlayer.getDuration());
			}
		}
	}

	/**
	 * Bound to a Handler on the creating thread; any change under the external audio URI rebuilds
	 * the whole list.
	 */
	private ContentObserver mContentObserver = new ContentObserver(
			new Handler()) {
		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				getMusicList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Synchronized because onCreate, the observer and the storage receiver can all call it. The
	 * list is cleared first, so readers see it empty until the rebuild ends. Column numbers follow
	 * the projection order: 0 _ID through 10 ALBUM_ID.
	 */
	public synchronized void getMusicList() throws Exception {
		MusicPlayData.myMusicList.clear();
		if (cur != null) {
			cur.close();
			cur = null;
		}
		cur = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DISPLAY_NAME, Media.TITLE,
						Media.DURATION, Media.ARTIST, Media.ALBUM, Media.YEAR,
						Media.MIME_TYPE, Media.SIZE, Media.DATA, Media.ALBUM_ID },
				null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				MusicData song = new MusicData();
				song.setMusicID(cur.getLong(0));
				song.setFileName(cur.getString(1));
				song.setMusicName(cur.getString(2));
				song.setMusicArtist(cur.getString(4));
				song.setMusicDuration(cur.getInt(3));
				song.setMusicAlbum(cur.getString(5));
				if (cur.getString(6) != null) {
					song.setMusicYear(cur.getString(6));
				} else {
					song.setMusicYear("undefine");
				}
				String mimeType = cur.getString(7);
				// audio/mpeg becomes "mp3" and audio/x-ms-wma becomes "wma"; any other MIME type,
				// null included, is stored as is.
				if (mimeType != null && "audio/mpeg".equals(mimeType.trim())) {
					song.setFileType("mp3");
				} else if (mimeType != null && "audio/x-ms-wma".equals(mimeType.trim())) {
					song.setFileType("wma");
				} else {
					song.setFileType(mimeType);
				}
				if (cur.getString(8) == null) {
					song.setFileSize("undefine");
				}
				// skip files smaller than 1 MB
				if (cur.getLong(8) / 1024 / 1024 < 1) {
					// The division is on integers, so 1,000,000 bytes gives 976 and then 0 and the
					// file is skipped; 1,048,576 bytes is the smallest size kept.
					continue;
				}
				song.setFileSize(cur.getString(8));
				if (cur.getString(9) != null) {
					song.setFilePath(cur.getString(9));
				}
				song.setAlbum_id(cur.getLong(10));
				MusicPlayData.myMusicList.add(song);
			}
			cur.close();
			// Restores the last session from Prefs: index, position, total time and the file name
			// that was playing.
			Prefs mPrefs = Prefs.getInstance(getApplicationContext());
			MusicPlayData.CURRENT_PLAY_INDEX = mPrefs.getInt("songId",
					0);
			MusicPlayData.CURRENT_PLAY_POSITION = mPrefs.getInt(
					"currentTime", 0);
			MusicPlayData.TOTAL_TIME = mPrefs.getInt("totalTime", 0);
			String playName = mPrefs
					.getString("songName", "song");
			// Looks up the saved name without case, and the first match wins over the saved index.
			if (MusicPlayData.myMusicList.size() > 0) {
				for (int i = 0; i < MusicPlayData.myMusicList.size(); i++) {
					if (MusicPlayData.myMusicList.get(i).getFileName()
							.equalsIgnoreCase(playName)) {
						MusicPlayData.CURRENT_PLAY_INDEX = i;
						break;
					}
				}
				// If no file name matched, the song at the index cannot match either, so index,
				// position and time all reset to 0. With an empty list the saved index is left as
				// it was.
				if (MusicPlayData.myMusicList.size() > MusicPlayData.CURRENT_PLAY_INDEX) {
					if (!MusicPlayData.myMusicList.get(MusicPlayData.CURRENT_PLAY_INDEX)
							.getFileName().equalsIgnoreCase(playName)) {
						MusicPlayData.CURRENT_PLAY_INDEX = 0;
						MusicPlayData.CURRENT_PLAY_POSITION = 0;
						MusicPlayData.TOTAL_TIME = 0;
					}
				} else {
					MusicPlayData.CURRENT_PLAY_INDEX = 0;
					MusicPlayData.CURRENT_PLAY_POSITION = 0;
					MusicPlayData.TOTAL_TIME = 0;
				}
			}
			// With no listener yet, the refresh is posted with a one-second delay, so a listener
			// set in the meantime still gets it.
			if (listener != null) {
				listener.onMusicListUpdate();
			} else {
				messageHandler.sendEmptyMessageDelayed(22, 1000);
			}
		} else {
			Utils.displayToast(R.string.notice_list_null);
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * Marks IS_PLAY_NEW so the next playMusic loads the file again, and tells the listener even
	 * when there was no player.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			MusicPlayData.IS_PLAY_NEW = true;
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (listener != null) {
			listener.onPlayState();
		}
	}

	/**
	 * Nothing happens unless focus is granted. Any old player is released first. When IS_PLAY_NEW
	 * is set, the file at CURRENT_PLAY_INDEX is prepared synchronously. The new player then seeks
	 * to CURRENT_PLAY_POSITION, starts, and fades up.
	 */
	public void playMusic(boolean is) {
		int ret = mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			try {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				if (MusicPlayData.myMusicList.size() > 0) {
					mMediaPlayer = new MediaPlayer();
					if (MusicPlayData.IS_PLAY_NEW) {
						mMediaPlayer.reset();
						mMediaPlayer
								.setDataSource(MusicPlayData.myMusicList
										.get(MusicPlayData.CURRENT_PLAY_INDEX)
										.getFilePath());
						mMediaPlayer.prepare();
						MusicPlayData.IS_PLAY_NEW = false;
					} else if (MusicPlayState.CURRENT_PLAY_STATE == 0) {
						Utils.displayToast(R.string.notice_playmode_continue);
					}

					MusicPlayState.CURRENT_PLAY_STATE = 1;
					mMediaPlayer
							.seekTo(MusicPlayData.CURRENT_PLAY_POSITION);
					mMediaPlayer.start();
					setFadeUpToDown(false);
					count = 0;
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setOnErrorListener(this);

					if (listener != null) {
						listener.onPlayState();
						listener.onMusicInfo(
								MusicPlayData.myMusicList
										.get(MusicPlayData.CURRENT_PLAY_INDEX)
										.getFileName(),
								mMediaPlayer.getCurrentPosition(),
								mMediaPlayer.getDuration());
					}
				}
			} catch (Exception e) {
				// Counts failures in a row. After the first and second failure it moves on to the
				// next song, and the third stops this chain. A successful start resets count to 0.
				count++;
				e.printStackTrace();
				Utils.displayToast(R.string.music_info_error);
				if (count < 3) {
					playNextMusic();
				}
			}
		}
	}

	int count = 0;

	public void seekTo(int p) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(p);
		}
	}

	/**
	 * Shares the service lock with stop. The listener is told only when a playing player was
	 * actually paused.
	 */
	public void pause() {
		synchronized (this) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				if (listener != null) {
					listener.onPlayState();
				}
			}
		}
	}

	/**
	 * Only a player that is playing gets released; a paused player stays loaded.
	 */
	public void stop() {
		synchronized (this) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				if (listener != null) {
					listener.onPlayState();
				}
				MusicPlayData.IS_PLAY_NEW = true;
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * With no player, this starts fresh through playMusic; otherwise it toggles the existing
	 * player.
	 */
	public void controlPauseResume() {
		if (mMediaPlayer == null) {
			playMusic(true);
		} else {
			doPauseResume();
		}
	}

	/**
	 * Needs focus again even to pause. Either way it fades up afterwards, so a player that resumes
	 * returns to full volume.
	 */
	public void doPauseResume() {
		int ret = mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.start();
				}
				if (listener != null) {
					listener.onPlayState();
				}
			} else {
				playMusic(true);
			}
			setFadeUpToDown(false);
		}
	}

	/**
	 * Removes the opposite ramp's pending message first so the two ramps never alternate; true
	 * fades down.
	 */
	public void setFadeUpToDown(boolean isFade) {
		if (messageHandler != null) {
			if (isFade) {
				messageHandler.removeMessages(FADEUP);
				messageHandler.sendEmptyMessage(FADEDOWN);
			} else {
				messageHandler.removeMessages(FADEDOWN);
				messageHandler.sendEmptyMessage(FADEUP);
			}
		}
	}

	/**
	 * Acts only while playing, and the target can go past the duration. Rewind also works while
	 * paused and clamps at zero; for example, 3200 ms gives -1800 and then 0.
	 */
	public void doFastForward() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			int forward = mMediaPlayer.getCurrentPosition();
			forward += 5000;
			mMediaPlayer.seekTo(forward);
		}
	}

	public void doRewind() {
		if (mMediaPlayer != null) {
			int rewind = mMediaPlayer.getCurrentPosition();
			rewind -= 5000;
			if (rewind < 0)
				rewind = 0;
			mMediaPlayer.seekTo(rewind);
		}
	}

	/**
	 * Position resets so the new song starts from the beginning. Case 1 falls through into case 2
	 * with no break, so after moving the index it plays. Case 2 plays the first song without
	 * moving. Direction 2 is previous and 3 is next.
	 */
	public void playPreviousMusic() {
		MusicPlayData.CURRENT_PLAY_POSITION = 0;
		switch (checkNowSong()) {
		case 0:
			return;
		case 1:
			MusicPlayData.CURRENT_PLAY_INDEX = setCurrIndexByPlayType(
					MusicPlayMode.CURRENT_PLAY_MODE,
					2,
					MusicPlayData.CURRENT_PLAY_INDEX,
					MusicPlayData.myMusicList.size());
		case 2:
			MusicPlayData.IS_PLAY_NEW = true;
			MusicPlayState.CURRENT_PLAY_STATE = 1;
			playMusic(true);
			break;
		default:
			return;
		}
	}

	/**
	 * Same flow as playPreviousMusic with direction 3; an empty list shows an error toast instead
	 * of returning silently.
	 */
	public void playNextMusic() {
		MusicPlayData.CURRENT_PLAY_POSITION = 0;
		switch (checkNowSong()) {
		case 0:
			Utils.displayToast(R.string.music_info_error);
			return;
		case 1:
			MusicPlayData.CURRENT_PLAY_INDEX = setCurrIndexByPlayType(
					MusicPlayMode.CURRENT_PLAY_MODE,
					3,
					MusicPlayData.CURRENT_PLAY_INDEX,
					MusicPlayData.myMusicList.size());
		case 2:
			MusicPlayData.IS_PLAY_NEW = true;
			MusicPlayState.CURRENT_PLAY_STATE = 1;
			playMusic(false);
			break;
		default:
			return;
		}
	}

	// 1: index valid, 2: index reset to first song, 0: no songs
	private int checkNowSong() {
		// With an empty list the index becomes -1; any exception counts as no songs.
		int result = 0;
		try {
			if (MusicPlayData.CURRENT_PLAY_INDEX >= 0
					&& MusicPlayData.CURRENT_PLAY_INDEX < MusicPlayData.myMusicList
							.size()) {
				result = 1;
			} else if (MusicPlayData.myMusicList.size() > 0) {
				MusicPlayData.CURRENT_PLAY_INDEX = 0;
				result = 2;
			} else {
				MusicPlayData.CURRENT_PLAY_INDEX = -1;
				result = 0;
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Mode 0 stops at the ends, so next from the last song stays there. Mode 1 wraps: next from
	 * index 4 of 5 gives 0, and previous from 0 gives 4. Mode 2 takes a random index from Utils,
	 * and mode 3 keeps the index; unknown modes return it unchanged.
	 */
	private int setCurrIndexByPlayType(int mode, int playDirection, int index,
			int allCount) {
		int newIndex = index;
		switch (mode) {
		case 0:
			if (playDirection == 2) {
				if (index == 0) {
					newIndex = index;
				} else {
					newIndex = index - 1;
				}
			} else if (playDirection == 3) {
				if (index == (allCount - 1)) {
					newIndex = index;
				} else {
					newIndex = index + 1;
				}
			}
			break;

		case 1:
			if (playDirection == 2) {
				if (index == 0) {
					newIndex = allCount - 1; // 如果是第一首，则顺序播放上一首时，播放最后一首
				} else {
					newIndex = index - 1;
				}
			} else if (playDirection == 3) {
				if (index == (allCount - 1)) {
					newIndex = 0; // 如果是最后一首，则顺序播放下一首时，从第一首开始播放
				} else {
					newIndex = index + 1;
				}
			}
			break;

		case 2:
			if (allCount > 0) { // 如果歌曲列表中存在歌曲
				newIndex = Utils.generateRandom(allCount, index);
			}
			break;
		case 3:
			newIndex = index; // 如果是单曲播放，则歌曲索引永远为当前播放的索引
			break;
		default:
			break;
		}
		return newIndex;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playNextMusic();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if ((MusicPlayData.CURRENT_PLAY_INDEX == MusicPlayData.myMusicList
				.size() - 1)
				&& (MusicPlayMode.CURRENT_PLAY_MODE == 0)) {
			Utils.displayToast(R.string.notice_playmode_lastsong);
			mMediaPlayer.pause();
			MusicPlayState.CURRENT_PLAY_STATE = 0;
			MusicPlayData.IS_PLAY_NEW = false;
		} else {
			if (MusicPlayMode.CURRENT_PLAY_MODE == 3) {
				MusicPlayData.CURRENT_PLAY_POSITION = 0;
				MusicPlayData.IS_PLAY_NEW = true;
				playMusic(false);
			} else {
				playNextMusic();
			}
		}
		if (listener != null) {
			listener.onPlayState();
		}
	}

	/**
	 * Callbacks run on whichever thread called into the service or on the handler's thread;
	 * mIntentReceiver gets the raw command before the service acts on it.
	 */
	public interface ServiceListener {
		public void mIntentReceiver(String cmd);

		public void onMusicListUpdate();

		public void onMusicInfo(String musicName, int progress, int max);

		public void onMusicProgress(int progress);

		public void onPlayState();
	}
}

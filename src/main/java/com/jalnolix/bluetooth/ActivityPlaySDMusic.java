/*
 * Shows and controls playback from the connected device's music manager: track name, artist,
 * progress, volume, loop mode, a rotating cover and synced lyrics. onResume obtains the music
 * manager and registers the entry and UI listeners. The manager's ready callback starts a
 * once-a-second refresh loop on the handler, and onPause stops that loop and drops the manager.
 * Each entry change updates the texts and loads lyrics, either from a local .lrc file or from the
 * device through onReady. The current entry and loop mode live in static fields of
 * RemoteMusicFragment, which other code can also read and write.
 */
package com.jalnolix.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.bean.LrcProcess;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.dialog.RemoMusicDialog;
import com.jalnolix.bluetooth.dialog.TWSDialog;
import com.jalnolix.bluetooth.util.Utils;
import com.jalnolix.bluetooth.view.CircleImageView;
import com.jalnolix.bluetooth.view.FlingGalleryView;
import com.jalnolix.bluetooth.view.LrcView;
import com.jalnolix.bluetooth.view.NavigaBarView;

import java.io.File;
import java.util.ArrayList;

public class ActivityPlaySDMusic extends BaseActivity implements
        ShakeListener.OnShakeListener, CompoundButton.OnCheckedChangeListener, FlingGalleryView.OnScrollToScreenListener,
        BluzManagerData.OnMusicEntryChangedListener, BluzManagerData.OnMusicUIChangedListener,
        BluzManagerData.OnLyricEntryReadyListener {
    /**
     * The what value of the handler's periodic refresh message; the lyric messages use the
     * literals 100, 101 and 102.
     */
    private static final int MESSAGE_REFRESH_UI = 1;
    private ImageView mImgBtnPlayAndPause,iv_tws;
    private IMusicManager mMusicManager;
    /**
     * Last play state reported by onStateChanged, where 1 means playing. It stays -1 until the
     * first report, so the first tap on the play button calls play.
     */
    private int mPlayStatePreset = -1;
    private RemoMusicDialog musicDialog;
    private TextView mTxtPlayTotalTime, mTxtCurrPlayTime, mTxtPlayName, mTxtAuthorName;
    private SeekBar mSeekBar, volume_SeekBar;
    private ShakeListener shakeListener;
    private CheckBox checkBox;
    private Prefs prefs;
    private ImageView iv_loop;
    private CircleImageView iv_photo;
    private NavigaBarView barView;
    private FlingGalleryView flingGalleryView;
    private Animation operatingAnim;
    private File lrcDir;
    private LrcProcess lrcProcess;

    /** 显示歌词的对象 */
    private LrcView lyricView;
    private TWSDialog twsDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_music);
        twsDialog =new TWSDialog(this);
        prefs = Prefs.getInstance(this);
        shakeListener = ShakeListener.getShake(this);
        shakeListener.setTime(200);

        initUIManager();

    }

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
        // The shake-to-switch toggle is saved under "yyy"; onResume and onCheckedChanged decide
        // whether to start the shake listener from the same key.
        checkBox.setChecked(prefs.getBoolean("yyy", false));
        checkBox.setOnCheckedChangeListener(this);

        mImgBtnPlayAndPause = (ImageView) findViewById(R.id.iv_play_state);
        mSeekBar = (SeekBar) findViewById(R.id.play_SeekBar);
        volume_SeekBar = (SeekBar) findViewById(R.id.volume_SeekBar);
        // The volume bar starts from states[9]; later changes arrive through the "onVolumeChanged"
        // broadcast.
        volume_SeekBar.setProgress(states[9]);
        mTxtCurrPlayTime = (TextView) findViewById(R.id.current_Time);
        mTxtPlayTotalTime = (TextView) findViewById(R.id.total_Time);
        mTxtPlayName = (TextView) findViewById(R.id.tv_play_name);
        // RemoteMusicFragment.curEntry must already be set when this screen is created.
        mTxtPlayName.setText(RemoteMusicFragment.curEntry.name);
        mTxtAuthorName = (TextView) findViewById(R.id.tv_music_aithor);
        iv_tws = (ImageView) findViewById(R.id.iv_tws);
        // The TWS button is hidden when states[6] equals 10245.
        if(states[6]==10245){
            iv_tws.setVisibility(View.GONE);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Dragging only records the position in
                    // Constant.MusicPlayData.CURRENT_PLAY_POSITION; the refresh loop overwrites
                    // the bar's progress from the manager every second.
                    Constant.MusicPlayData.CURRENT_PLAY_POSITION = progress;
                }
            }
        });
        volume_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mBluzManager != null) {
                        // Progress is passed straight to the device as its volume; the min and max
                        // buttons set 0 and 31.
                        mBluzManager.setVolume(progress);
                    }
                }
            }
        });
        iv_loop = (ImageView) findViewById(R.id.iv_loop);
        setMode();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_play_state:
                if (mPlayStatePreset == 1) {
                    mMusicManager.pause();
                } else {
                    mMusicManager.play();
                }
                break;
            case R.id.iv_menu_list:
                // musicDialog exists only after the manager's onReady callback, so taps before
                // that do nothing; isAdded keeps it from being shown twice.
                if (musicDialog != null && !musicDialog.isAdded()) {
                    musicDialog.show(getSupportFragmentManager(), "REMOMUSIC");
                }
                break;
            case R.id.iv_loop:

                // cycle loop mode: 0 -> 1 -> 3 -> 0
                if (RemoteMusicFragment.MODE == 0) {
                    mMusicManager.setLoopMode(1);
                    RemoteMusicFragment.MODE = 1;
                } else if (RemoteMusicFragment.MODE == 1) {
                    mMusicManager.setLoopMode(3);
                    RemoteMusicFragment.MODE = 3;
                } else {
                    // Any mode other than 0 or 1, including 3, goes back to 0.
                    mMusicManager.setLoopMode(0);
                    RemoteMusicFragment.MODE = 0;
                }

                setMode();
                break;
            case R.id.iv_previous:
                mMusicManager.previous();
                break;
            case R.id.iv_next:
                mMusicManager.next();
                break;
            case R.id.iv_min:
                if (mBluzManager != null)
                    mBluzManager.setVolume(0);
                break;
            case R.id.iv_max:
                if (mBluzManager != null)
                    mBluzManager.setVolume(31);
                break;
            case R.id.iv_tws:
                twsDialog.show(getSupportFragmentManager(),"TWS");
                break;
            default:
                break;
        }
    }

    /**
     * Only modes 0, 1 and 3 have icons; any other value leaves the previous icon in place.
     */
    private void setMode() {
        if (RemoteMusicFragment.MODE == 0) {
            iv_loop.setImageResource(R.drawable.p_m1);
        } else if (RemoteMusicFragment.MODE == 1) {
            iv_loop.setImageResource(R.drawable.p_m2);
        } else if (RemoteMusicFragment.MODE == 3) {
            iv_loop.setImageResource(R.drawable.p_m3);
        }
    }

    /**
     * Built during activity construction on the main thread, so its messages run there and may
     * update views; LrcProcess is given this handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_UI: {
                    mTxtCurrPlayTime.setText(Utils.showTime(mMusicManager.getCurrentPosition()));
                    mSeekBar.setProgress(mMusicManager.getCurrentPosition());
                    lyricView.setIndex(mMusicManager.getCurrentPosition());
                    // Re-posts itself every 1000 ms; the loop runs from the manager's onReady
                    // until onPause removes the pending message.
                    handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_UI, 1000);
                    break;
                }
                // Codes 100 and 101 both load the current LrcProcess's parsed lines into the lyric
                // view; 102 clears the view when the entry has no lyrics.
                case 100: {
                    lyricView.setmLrcList(lrcProcess.getLrcList());
                    break;
                }
                case 101: {
                    lyricView.setmLrcList(lrcProcess.getLrcList());
                    break;
                }
                case 102: {
                    lyricView.setmLrcList(new ArrayList<>());
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Hides name and artist and zeroes both times and the progress; onChanged makes the texts
     * visible again.
     */
    public void initTextShow() {
        mTxtPlayName.setVisibility(View.INVISIBLE);
        mTxtAuthorName.setVisibility(View.INVISIBLE);
        mTxtPlayTotalTime.setText("00:00");
        mTxtCurrPlayTime.setText("00:00");
        mSeekBar.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        shakeListener.setOnShakeListener(this);

        if (prefs.getBoolean("yyy", false)) {
            shakeListener.start();
        }
        // The manager is fetched again on every resume because onPause drops it; listeners attach
        // at once, while the dialog, duration and refresh loop wait for onReady.
        if (mBluzManager != null) {
            mMusicManager = mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    musicDialog = new RemoMusicDialog(mMusicManager);
                    mSeekBar.setMax(mMusicManager.getDuration());
                    mTxtPlayTotalTime.setText(Utils.showTime(mMusicManager.getDuration()));
                    handler.sendEmptyMessage(MESSAGE_REFRESH_UI);
                }
            });
            mMusicManager.setOnMusicEntryChangedListener(this);
            mMusicManager.setOnMusicUIChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        shakeListener.stop();
        shakeListener.setOnShakeListener(null);
        // Stops the refresh loop so it no longer reads mMusicManager, which is set to null below.
        handler.removeMessages(MESSAGE_REFRESH_UI);
        if (mMusicManager != null) {
            mMusicManager.setOnMusicEntryChangedListener(null);
            mMusicManager.setOnMusicUIChangedListener(null);
            mMusicManager = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.saveBoolean("yyy", isChecked);
        // Toggling starts or stops listening at once; onPause stops it in any case, and onResume
        // restarts it only if the saved flag is set.
        if (isChecked) {
            shakeListener.start();
        } else {
            shakeListener.stop();
        }
    }

    @Override
    public void onShake() {
        // An empty playlist is skipped. The current index is passed along with the size so the
        // pick can take it into account; the speaker counts its entries from 1, generateRandom
        // from 0.
        if (mMusicManager != null && mMusicManager.getPListSize() > 0) {
            // Example: with 5 entries and the current entry at index 3, generateRandom gets (5,
            // 2); if it returns 4, entry 5 is selected.
            int index = Utils.generateRandom(mMusicManager.getPListSize(),
                    RemoteMusicFragment.curEntry.index - 1) + 1;
            mMusicManager.select(index);
        }
    }

    @Override
    public void operation(int currentScreen, int screenCount) {
        // Gallery screens count from 0 and bar items from 1, so screen 0 selects item 1.
        barView.setItem(currentScreen + 1);
    }

    @Override
    public void onLoopChanged(int loopMode) {
        // The loop mode reported by the device overwrites the shared MODE, so the next iv_loop tap
        // continues the cycle from the device's actual mode.
        RemoteMusicFragment.MODE = loopMode;
        setMode();
    }

    @Override
    public void onStateChanged(int state) {
        mPlayStatePreset = state;
        onPlayState(state);
    }
    
    public void onPlayState(int state){
        Log.d("xing","SD onPlayState"+state);
        // Clearing before starting restarts the cover rotation from the beginning; any state other
        // than 1 shows the play icon and stops the rotation.
        if (state == 1) {
            mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_pause);
            iv_photo.clearAnimation();
            iv_photo.startAnimation(operatingAnim);
        } else {
            mImgBtnPlayAndPause.setImageResource(R.drawable.select_ic_play);
            iv_photo.clearAnimation();
        }
    }

    @Override
    public void onChanged(BluzManagerData.MusicEntry entry) {

        Log.d("xing","SD onChanged"+entry.name);
        // Updating the shared curEntry first matters: initLyric and onReady build file names from
        // its title, and onShake reads its index.
        RemoteMusicFragment.curEntry = entry;
        initLyric();
        iv_photo.clearAnimation();

        // Rotation resumes for the new entry only if the last reported state was playing.
        if (mPlayStatePreset == 1) {
            iv_photo.startAnimation(operatingAnim);
        }
        mTxtPlayName.setText(entry.name);
        mTxtAuthorName.setText(entry.artist);
        mTxtCurrPlayTime.setText(Utils.showTime(mMusicManager.getCurrentPosition()));
        // The maximum is set from the new duration before the progress, because SeekBar clamps
        // progress to its current maximum.
        mSeekBar.setMax(mMusicManager.getDuration());
        mSeekBar.setProgress(mMusicManager.getCurrentPosition());
        mTxtPlayName.setVisibility(View.VISIBLE);
        mTxtAuthorName.setVisibility(View.VISIBLE);
        mTxtPlayTotalTime.setText(Utils.showTime(mMusicManager.getDuration()));
    }

    private void initLyric() {
        // When no lyric directory is returned, no lyrics are loaded and the view keeps its current
        // lines.
        lrcDir = Utils.isLrcExists(this);
        if (lrcDir != null) {
            // The file name is the entry title plus ".lrc", the same name onReady passes to
            // Utils.createLrcFile.
            File f = new File(lrcDir, RemoteMusicFragment.curEntry.title + ".lrc");
            if (f.exists()) {
                lrcProcess = new LrcProcess(f.getAbsolutePath(), handler);
                Log.d("xing", "有歌词");
            } else {
                if (RemoteMusicFragment.curEntry.lyric) {
                    Log.d("xing", "有歌词");
                    // Requests the lyric bytes from the device; they arrive in onReady on this
                    // activity.
                    mMusicManager.getLyric(this);
                } else {
                    handler.sendEmptyMessage(102);
                }
            }
        }
    }

    @Override
    public void onReady(byte[] buffer) {
        // Writes the received bytes to a file named after the current title and parses it with the
        // handler, as is done for a local file.
        lrcProcess = new LrcProcess(Utils.createLrcFile(this, RemoteMusicFragment.curEntry.title
                + ".lrc", buffer), handler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so volume updates arrive only while
        // the screen is visible.
        registerReceiver(receiver, new IntentFilter("onVolumeChanged"));
        JalnolixApp.addActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
        JalnolixApp.removeActivity(this);
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        JalnolixApp.removeActivity(this);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("onVolumeChanged")) {
                // A missing extra falls back to 31, the same level the max button sets.
                volume_SeekBar.setProgress(intent.getIntExtra("volume", 31));
            }
        }
    };
}

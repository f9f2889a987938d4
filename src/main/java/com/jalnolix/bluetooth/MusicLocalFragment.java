/*
 * Lists the local songs from the shared MusicPlayData.myMusicList and filters them by the search
 * text. A tapped song is started or resumed through the activity's music service, then
 * ActivityPlayMusic is opened. The shown list musicDatas is a copy, so filtering changes only this
 * page, while taps are mapped back to positions in the shared list, which is what
 * MusicPlayData.CURRENT_PLAY_INDEX indexes. setCurrentShow highlights the current song among the
 * rows shown. The parent must be a FeatureFragment, whose listener handles the back button.
 */
package com.jalnolix.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnolix.bluetooth.adapter.ListViewAdapter;
import com.jalnolix.bluetooth.bean.Constant.MusicPlayData;
import com.jalnolix.bluetooth.bean.MusicData;

import java.util.ArrayList;

/**
 * 本地音乐的列表
 * <p/>
 * use the {@link MusicLocalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MusicLocalFragment extends BaseFragment implements TextWatcher {
    private View mView;
    private MainActivity mActivity;
    private FeatureFragment fragment;

    private EditText et_search;
    private ListView mListView;
    private ArrayList<MusicData> musicDatas;
    private ListViewAdapter mListViewAdapter;

    boolean isChang = false;

    public static MusicLocalFragment newInstance() {
        MusicLocalFragment fragment = new MusicLocalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MusicLocalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        musicDatas = new ArrayList<>();
        // The cast assumes the parent is a FeatureFragment; its onClickListener is wired to the
        // back button in onCreateView.
        fragment = (FeatureFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fram_local_music, container, false);
        et_search = (EditText) mView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        mListView = (ListView) mView.findViewById(R.id.music_listview);
        // A shallow copy. The search clears and refills musicDatas, which would empty the shared
        // list if it were that same list.
        musicDatas = (ArrayList<MusicData>) MusicPlayData.myMusicList.clone();
        mActivity.changeLocalMusic();
        mListViewAdapter = new ListViewAdapter(mActivity, musicDatas);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // 搜索过滤时列表位置需换算成完整列表中的位置
                int playIndex = position;
                // A shown list shorter than the shared one means a search is active, so the tapped
                // song is looked up in the shared list with indexOf. For songs A, B, C with only C
                // shown, row 0 becomes 2.
                if (mListViewAdapter.getCount() < MusicPlayData.myMusicList.size()) {
                    playIndex = MusicPlayData.myMusicList.indexOf(mListViewAdapter.getItem(position));
                }
                // Tapping the current song resumes it if paused and opens the player without
                // restarting it.
                if (MusicPlayData.CURRENT_PLAY_INDEX == playIndex) {
                    if (!mActivity.mService.isPlaying()) {
                        mActivity.mService.doPauseResume();
                    }
                    startActivity(new Intent(mActivity, ActivityPlayMusic.class));
                    mActivity.overridePendingTransition();
                } else {
                    if (mListViewAdapter.getCount() < MusicPlayData.myMusicList.size()) {
                        MusicPlayData.CURRENT_PLAY_INDEX = MusicPlayData.myMusicList.indexOf(mListViewAdapter.getItem(position));
                    } else {
                        MusicPlayData.CURRENT_PLAY_INDEX = position;
                    }
                    // Marks the song as new and starts it from position 0 before asking the
                    // service to play it.
                    MusicPlayData.IS_PLAY_NEW = true;
                    MusicPlayData.CURRENT_PLAY_POSITION = 0;
                    mActivity.mService.playMusic(false);
                    startActivity(new Intent(mActivity, ActivityPlayMusic.class));
                    mActivity.overridePendingTransition();
                }
            }
        });
        mView.findViewById(R.id.iv_back).setOnClickListener(fragment.onClickListener);
        mActivity.setLayoutMusic(View.VISIBLE);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity's music service is released when this page is destroyed.
        mActivity.mService.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play state is requested only once the service exists.
        if (mActivity.mService != null) {
            mActivity.mService.getPlayState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Replaces the shown rows with a fresh copy of the shared list, which drops any search filter.
     */
    public void updateListView() {// 更新歌曲列表
        if (MusicPlayData.myMusicList != null) {
            musicDatas = (ArrayList<MusicData>) MusicPlayData.myMusicList.clone();
            mListViewAdapter.setListDate(musicDatas);
        }
    }

    public void setCurrentShow() {
        // An index below 0 means no song is selected. Otherwise the song's row in the shown list
        // (a search shows only some songs) is highlighted and scrolled to 100 pixels below the top;
        // a song the search hides highlights no row.
        if (MusicPlayData.CURRENT_PLAY_INDEX > -1
                && MusicPlayData.CURRENT_PLAY_INDEX < MusicPlayData.myMusicList.size()) {
            int row = musicDatas.indexOf(MusicPlayData.myMusicList.get(MusicPlayData.CURRENT_PLAY_INDEX));
            mListViewAdapter.setSelectItem(row);
            mListViewAdapter.notifyDataSetChanged();
            mListView.setSelectionFromTop(row, 100);
        }
    }

    /**
     * The name and times are not used; each update only re-highlights the current song.
     */
    public void onMusicInfo(String name, int curTime, int totalTime) {
        setCurrentShow();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // The shown list is rebuilt on every text change. Empty text restores a full copy;
        // otherwise the songs whose name contains the text, case-sensitively, are kept in shared
        // order, so "lo" keeps "Hello" but not "LOVE".
        musicDatas.clear();
        if (TextUtils.isEmpty(s)) {
            musicDatas = (ArrayList<MusicData>) MusicPlayData.myMusicList.clone();
        } else {
            for (MusicData item : MusicPlayData.myMusicList) {
                if (item.getMusicName().contains(s.toString())) {
                    musicDatas.add(item);
                }
            }
        }
        mListViewAdapter.setListDate(musicDatas);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    void tranSlef() {
        // On re-showing, the music layout is shown and the activity is told to refresh local
        // music; play state and list are refreshed only when the service exists.
        mActivity.setLayoutMusic(View.VISIBLE);
        mActivity.changeLocalMusic();
        if (mActivity.mService != null) {
            mActivity.mService.getPlayState();
            updateListView();
        }
    }
}

/*
 * Shows the playlist of the connected device's current source and keeps a copy of it in
 * preferences. When the music manager is ready, initData either reloads the cached list for the
 * active mode, or clears stale caches and starts a paging loop. In that loop the handler asks for
 * the next batch of at most ten entries, and onReady appends the batch and posts the handler
 * again. This repeats until the list size matches the device's count, and then the list is stored.
 * musicDatas and curEntry are static and shared with MainActivity's view pager. The manager lives
 * on the activity, and onPause sets it to null, which halts paging until onResume.
 */
package com.jalnolix.bluetooth;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.IGlobalManager;
import com.jalnolix.bluetooth.adapter.SDAdapter;
import com.jalnolix.bluetooth.bean.Prefs;

import java.util.ArrayList;
import java.util.List;

public class RemoteMusicFragment extends BaseFragment
		implements TextWatcher, BluzManagerData.OnMusicEntryChangedListener,
		BluzManagerData.OnMusicUIChangedListener,
		BluzManagerData.OnPListEntryReadyListener {

	/**
	 * Handler message that requests the next playlist batch, or finishes loading once every entry
	 * has arrived.
	 */
	private static final int MESSAGE_GET_PLISTENTRY = 4;

	/**
	 * Loop mode last reported by the device through onLoopChanged; it is static so other screens
	 * can read it without this instance.
	 */
	public static int MODE = 0;
	private View mView;
	private MainActivity mActivity;
	private ListView mListView;
	private SDAdapter mListViewAdapter;
	private EditText et_search;

	private TextView tv_title;
	private ImageView iv_title;

	public static ArrayList<PListEntry> musicDatas;// 音乐列表源数据
	/**
	 * Subset of musicDatas that matches the search box and is handed to the adapter by
	 * onTextChanged; musicDatas stays the full list used for paging and caching.
	 */
	private ArrayList<PListEntry> coneDatas;

	/**
	 * Entry the device reports as playing, kept static across instances so a freshly loaded list
	 * can scroll to it and pass it to the activity. Its index is one-based, which is why rows are
	 * addressed as index - 1 (entry 1 is row 0).
	 */
	public static MusicEntry curEntry;

	/**
	 * Set from the global manager once the music manager is ready; when true, every cached
	 * playlist is dropped and the list is fetched afresh.
	 */
	private boolean isChanged = false;
	/**
	 * Each of these flags is set when the preference for its mode holds no stored list; any one of
	 * them forces a fetch from the device.
	 */
	private boolean isSDCardPListUpdate = false;
	// 标识USB设备播放列表是否需要更新
	private boolean isUhostPListUpdate = false;
	// 标识CRecord播放列表是否需要更新
	private boolean isCRecordPListUpdate = false;
	// 标识URecord播放列表是否需要更新
	private boolean isURecordPListUpdate = false;
	// 标识特殊文件夹播放列表是否更新
	private boolean isSpecialcatalogUpdate = false;
	/**
	 * Folders from the global manager. Modes other than 1, 2, 9 and 10 are matched against each
	 * folder's value, and the folder's name is the preference key for that folder's cached list.
	 */
	private List<FolderEntry> mFolderEntryList;

	private ProgressDialog mProgressDialog;

	boolean isChang = false;

	public static RemoteMusicFragment newInstance() {
		RemoteMusicFragment fragment = new RemoteMusicFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity; the manager, prefs and view-pager calls
		// below all go through it.
		mActivity = (MainActivity) getActivity();
		// Replaces the static list, so a new instance starts empty even if an earlier instance had
		// loaded entries.
		musicDatas = new ArrayList<>();
		coneDatas = new ArrayList<>();
		// One dialog covers loading: initData shows it, the paging code dismisses it, and onPause
		// uses its visibility to tell whether paging was cut off.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage(getText(R.string.music_preparation_message));
		mProgressDialog.setCanceledOnTouchOutside(false);
		prefs = mActivity.prefs;
		MainActivity.isSD = true;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fram_local_music, container, false);
		et_search = (EditText) mView.findViewById(R.id.et_search);
		et_search.addTextChangedListener(this);
		mListView = (ListView) mView.findViewById(R.id.music_listview);
		// The adapter is built on the shared musicDatas, so appending to that list and calling
		// notifyDataSetChanged is how loaded batches reach the screen.
		mListViewAdapter = new SDAdapter(mActivity, musicDatas);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mListViewAdapter);
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		iv_title = (ImageView) mView.findViewById(R.id.iv_title);
		// Mode 2 uses the uhost_plist cache and gets its own title and icon; every other mode
		// shows the card title.
		if (BaseActivity.mMode == 2) {
			tv_title.setText(R.string.up);
			iv_title.setImageResource(R.drawable.ic_up);
		} else {
			tv_title.setText(R.string.tf_card);
			iv_title.setImageResource(R.drawable.ic_sd);
		}
		// The back button uses the parent's listener, so this fragment must be nested in a
		// FeatureFragment or the cast fails.
		mView.findViewById(R.id.iv_back).setOnClickListener(
				((FeatureFragment) getParentFragment()).onClickListener);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position refers to the adapter's current, possibly filtered list; playSelect
				// maps it to the entry's device index before the player screen opens.
				playSelect(position);
				startActivity(new Intent(mActivity, ActivityPlaySDMusic.class));
				mActivity.overridePendingTransition();
			}
		});
		mActivity.setLayoutMusic(View.VISIBLE);
		initData();
		return mView;
	}

	/**
	 * Loads the playlist for BaseActivity.mMode. It shows the progress dialog and waits for the
	 * music manager's onReady, which chooses between the cache and the device. If there is no bluz
	 * manager, nothing is requested and the list stays as it is.
	 */
	private void initData() {
		// Pushes the current, possibly empty list to the activity before any loading starts.
		mActivity.upDateViewPager(musicDatas);
		if (mActivity.getBluzManager() != null) {
			mActivity.mMusicManager = mActivity.getBluzManager()
					.getMusicManager(new OnManagerReadyListener() {
						@Override
						public void onReady() {
							mBluzConnector = mActivity.getIBluzDevice();
							globalManager = mActivity.getBluzManager();
							mFolderEntryList = globalManager
									.getMusicFolderList();
							isChanged = globalManager.isContentChanged();
							// 查询是否更新音乐列表
							String currentConnectDeviceAddress = mBluzConnector
									.getConnectedDevice().getAddress(); // 当前连接设备的地址
							String preConnectDevcieAddress = prefs.getString(
									"key_device_address", ""); // 上一次连接设备的地址
							// An address different from the one saved last time forces a refetch
							// and wipes every cached list below.
							boolean isSameDevice = currentConnectDeviceAddress
									.equalsIgnoreCase(preConnectDevcieAddress);

							// Decides whether the cache for the current mode is missing. Modes 1,
							// 2, 9 and 10 have fixed keys, and any other mode looks up its folder.
							switch (BaseActivity.mMode) {
							case 1: {
								String sdCardPlist = prefs.getString(
										"music_plist", "");
								if (sdCardPlist.length() == 0) {
									isSDCardPListUpdate = true;
								}
							}
								break;

							case 2:
								String uHostCardPlist = prefs.getString(
										"uhost_plist", "");
								if (uHostCardPlist.length() == 0) {
									isUhostPListUpdate = true;
								}
								break;

							case 9: {
								String uRecordPlist = prefs.getString(
										"urecord_plist", "");
								if (uRecordPlist.length() == 0) {
									isURecordPListUpdate = true;
								}
							}
								break;

							case 10: {
								String cRecordPlist = prefs.getString(
										"crecord_plist", "");
								if (cRecordPlist.length() == 0) {
									isCRecordPListUpdate = true;
								}
							}
								break;

							default:
								// Folders are matched by value; when one matches, its name is the
								// preference key.
								for (int i = 0; i < mFolderEntryList.size(); i++) {
									if (BaseActivity.mMode == mFolderEntryList.get(i).value) {
										String specialCatalogPlist = prefs
												.getString(
														mFolderEntryList.get(i).name,
														"");
										if (specialCatalogPlist.length() == 0) {
											isSpecialcatalogUpdate = true;
										}
									}
								}
								break;
							}

							// Refetch when any of these holds: another device, changed content on
							// the device, or no cached list for this mode.
							if (!isSameDevice || isChanged
									|| isSpecialcatalogUpdate
									|| isSDCardPListUpdate
									|| isUhostPListUpdate
									|| isCRecordPListUpdate
									|| isURecordPListUpdate) {
								// 设备地址变更或者内容更新或者播放列表需要更新
								// 更新设备地址
								prefs.saveString("key_device_address",
										currentConnectDeviceAddress);

								/* 清除相关的播放列表数据 */
								if (isChanged || !isSameDevice) { // 设备地址改变或内容更新
									// Entries already listed are stale too, so paging starts over.
									musicDatas.clear();
									mListViewAdapter.notifyDataSetChanged();
									mActivity.upUpdateViewPager();
									// All cached lists are wiped, not just the current mode's,
									// because a new device or changed content makes each of them
									// out of date.
									prefs.saveString("music_plist", "");
									prefs.saveString("uhost_plist", "");
									prefs.saveString("crecord_plist", "");
									prefs.saveString("urecord_plist", "");

									for (int i = 0; i < mFolderEntryList.size(); i++) {
										prefs.saveString(
												mFolderEntryList.get(i).name,
												"");
									}
								}
								// Starts the paging loop. If the list was not cleared above,
								// paging continues after the entries already held.
								mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
							} else {
								// The cache is current, so the list is rebuilt from the stored
								// copy for this mode without any requests to the device.
								List<PListEntry> mTempPListList = new ArrayList<>();
								if (BaseActivity.mMode == 1) {
									mTempPListList = (List<PListEntry>) prefs
											.getComplexDataInPreference("music_plist");
								} else if (BaseActivity.mMode == 2) {
									mTempPListList = (List<PListEntry>) prefs
											.getComplexDataInPreference("uhost_plist");
								} else if (BaseActivity.mMode == 10) {
									mTempPListList = (List<PListEntry>) prefs
											.getComplexDataInPreference("crecord_plist");
								} else if (BaseActivity.mMode == 9) {
									mTempPListList = (List<PListEntry>) prefs
											.getComplexDataInPreference("urecord_plist");
								} else {
									for (int j = 0; j < mFolderEntryList.size(); j++) {
										if (BaseActivity.mMode == mFolderEntryList.get(j).value) {
											mTempPListList = (List<PListEntry>) prefs
													.getComplexDataInPreference(mFolderEntryList
															.get(j).name);
										}
									}
								}

								musicDatas.clear();
								musicDatas.addAll(mTempPListList); // 从本地配置文件中获取对应的播放列表来更新
								mListViewAdapter.notifyDataSetChanged();
								mActivity.upUpdateViewPager();
								// Passes the playing entry to the activity and scrolls its row to
								// 200 pixels from the top.
								if (curEntry != null) {
									mActivity.onChanged(curEntry);
									mListView
											        .setSelectionFromTop(
													(curEntry.index - 1),
													200);
								}
								if (mProgressDialog.isShowing())
									mProgressDialog.dismiss();
							}// end of else
						}
					});
			// Shown right after the request and not dismissable by touching outside, so the list
			// cannot be used until loading ends.
			mProgressDialog.show();
		}
	}

	/**
	 * Preferences wrapper taken from the activity in onCreate; it holds the last device address
	 * and one cached playlist per mode.
	 */
	private Prefs prefs;

	/**
	 * Runs one paging step per message on the thread that created the fragment, so batch requests
	 * and onReady appends alternate rather than overlap.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_PLISTENTRY: {
				// A null manager means onPause ran; the step is dropped and onResume posts it
				// again.
				if (mActivity.mMusicManager != null) {
					if (musicDatas.size() < mActivity.mMusicManager
							.getPListSize()) {
						// 每次最多请求10条
						int left = mActivity.mMusicManager.getPListSize()
								- musicDatas.size();
						// Positions are one-based. With 20 of 25 entries held, left is 5 and the
						// call is getPList(21, 5); with 3 of 40 held, it is getPList(4, 10).
						mActivity.mMusicManager.getPList(
								musicDatas.size() + 1, left >= 10 ? 10
										: left, RemoteMusicFragment.this);
					} else if (musicDatas.size() == mActivity.mMusicManager
							.getPListSize()) {
						// Every entry has arrived, so the list is cached under the current mode's
						// key and the loading dialog closes.
						storeMusicPList();

						if (curEntry != null) {
							mListView.setSelectionFromTop((curEntry.index - 1),
									200);
						}
						mActivity.upUpdateViewPager();
						if (curEntry != null) {
							mActivity.onChanged(curEntry);
						}
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
					}
				}
			}
				break;
			}
		};
	};

	/**
	 * Tells the device to play the entry at an adapter position. It uses the entry's own index
	 * rather than the position, so it still works on a filtered list. Does nothing while the
	 * manager is null.
	 */
	public void playSelect(int position) {
		if (mActivity.mMusicManager != null) {
			mActivity.mMusicManager.select(mListViewAdapter.getItem(position).index);
		}
	}

	private IBluzDevice mBluzConnector;
	private IGlobalManager globalManager;

	/**
	 * Saves the full list under the key for BaseActivity.mMode, the same key initData reads back.
	 * Folder modes first refresh the folder list, then use the matching folder's name.
	 */
	private void storeMusicPList() {
		if (BaseActivity.mMode == 1) {
			prefs.storeComplexDataInPreference("music_plist", musicDatas);
		} else if (BaseActivity.mMode == 2) {
			prefs.storeComplexDataInPreference("uhost_plist", musicDatas);
		} else if (BaseActivity.mMode == 10) {
			prefs.storeComplexDataInPreference("crecord_plist", musicDatas);
		} else if (BaseActivity.mMode == 9) {
			prefs.storeComplexDataInPreference("urecord_plist", musicDatas);
		} else {
			mFolderEntryList = globalManager.getMusicFolderList();
			for (int i = 0; i < mFolderEntryList.size(); i++) {
				if (BaseActivity.mMode == mFolderEntryList.get(i).value) {
					prefs.storeComplexDataInPreference(
							mFolderEntryList.get(i).name, musicDatas);
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mActivity != null) {
			// A hidden fragment should not leave its modal dialog on screen, so the dialog is
			// dismissed; paging itself is not stopped here.
			if (hidden && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Listeners and the manager must be set up again because onPause cleared them.
		setListener();
		if (isPagingPaused) {
			isPagingPaused = false;
			// Paging picks up at musicDatas.size() + 1, using the manager that setListener just
			// created.
			mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
		}
	}

	/**
	 * Set by onPause when it cuts off paging that is still under way, so that onResume goes on
	 * with it from the entries already listed.
	 */
	private boolean isPagingPaused = false;

	/**
	 * Makes sure the activity has a music manager, creating one without a ready callback if it is
	 * missing, then registers this fragment for entry and UI changes. Does nothing if there is no
	 * bluz manager.
	 */
	private void setListener() {
		if (mActivity.getBluzManager() != null) {
			if (mActivity.mMusicManager == null) {
				mActivity.mMusicManager = mActivity.getBluzManager()
						.getMusicManager(null);
				mActivity.mMusicManager
						.setOnMusicEntryChangedListener(RemoteMusicFragment.this);
				mActivity.mMusicManager
						.setOnMusicUIChangedListener(RemoteMusicFragment.this);
			} else {
				mActivity.mMusicManager
						.setOnMusicEntryChangedListener(RemoteMusicFragment.this);
				mActivity.mMusicManager
						.setOnMusicUIChangedListener(RemoteMusicFragment.this);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Clearing the shared manager stops the paging loop, because the handler and onReady both skip
	 * their work while it is null; onResume starts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mActivity.mMusicManager != null) {
			mActivity.mMusicManager.setOnMusicEntryChangedListener(null);
			mActivity.mMusicManager.setOnMusicUIChangedListener(null);
			mActivity.mMusicManager = null;
			// A dialog that is still showing means loading had not finished, so onResume knows to
			// continue it.
			isPagingPaused = mProgressDialog.isShowing();
		}
	}

	@Override
	public void onDestroyView() {
		Log.d("xing", "onDestroyView!");
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// Pending paging steps are removed so the handler does not touch a destroyed view.
		mHandler.removeMessages(MESSAGE_GET_PLISTENTRY);
		MainActivity.isSD = false;
		super.onDestroyView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Filters by case-sensitive substring of the entry name: "lo" matches "Hello" but not "LOVE".
	 * An empty query gives a copy of the whole list. The adapter then shows coneDatas, while
	 * paging keeps adding only to musicDatas.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		coneDatas.clear();
		if (TextUtils.isEmpty(s)) {
			coneDatas = (ArrayList<PListEntry>) musicDatas.clone();
		} else {
			for (PListEntry data : musicDatas) {
				if (data.name.contains(s.toString())) {
					coneDatas.add(data);
				}
			}
		}
		mListViewAdapter.setListDate(coneDatas);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onLoopChanged(int loop) {
		MODE = loop;
	}

	@Override
	public void onStateChanged(int state) {
		Log.d("xing", "onStateChanged=" + state);
		// Play state is handled by the activity, not by this fragment.
		mActivity.onStateChanged(state);
	}

	/**
	 * Records the playing entry, highlights it, scrolls its row to 100 pixels from the top, and
	 * then passes it on to the activity.
	 */
	@Override
	public void onChanged(MusicEntry entry) {
		Log.d("xing", "onChanged=" + entry.name);
		curEntry = entry;
		mListViewAdapter.setSelectItem(curEntry);
		mListView.setSelectionFromTop((curEntry.index - 1), 100);
		mActivity.onChanged(entry);
	}

	/**
	 * Receives one batch requested by the handler, appends it, shows the total and loaded counts
	 * in the dialog, and posts the next step. A null batch, or one that arrives after onPause, is
	 * dropped and ends the loop until onResume.
	 */
	@Override
	public void onReady(List<PListEntry> entries) {
		if (mActivity.mMusicManager != null && entries != null) {
			musicDatas.addAll(entries);
			mListViewAdapter.notifyDataSetChanged();
			mActivity.upUpdateViewPager();
			if (mProgressDialog.isShowing()) {
				mProgressDialog
						.setMessage(getText(R.string.notice_loadingnum)
								+ String.valueOf(mActivity.mMusicManager.getPListSize())
								+ "\n"
								+ getText(R.string.notice_loadingcurrentnum)
								+ musicDatas.size());
			}
			mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRY);
		}
	}

	/**
	 * Runs when this fragment is shown again. If the full, non-empty list is already held, it is
	 * only handed to the activity; otherwise loading starts over through initData.
	 */
	@Override
	void tranSlef() {
		mActivity.setLayoutMusic(View.VISIBLE);
		if (mActivity.mMusicManager != null) {
			MainActivity.isSD = true;
			// An empty list never counts as complete, so a device reporting zero entries is asked
			// again each time.
			if (musicDatas.size() >= mActivity.mMusicManager.getPListSize()
					&& musicDatas.size() != 0) {
				mActivity.upDateViewPager(musicDatas);
				mActivity.onChanged(curEntry);
			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					// A new dialog replaces the one that was showing, and initData shows it again.
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog
							.setMessage(getText(R.string.music_preparation_message));
				}
				// Stops the running paging loop so it cannot append to a list that initData may
				// clear.
				mHandler.removeMessages(MESSAGE_GET_PLISTENTRY);
				initData();
			}
			setListener();
		}
	}
}

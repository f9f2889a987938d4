/*
 * Shows a bottom sheet listing the remote device's playlist from RemoteMusicFragment.musicDatas,
 * with a loop-mode toggle and a close button. The entry whose index matches the field index is
 * highlighted. Choosing a row or changing the mode goes straight to the IMusicManager. The manager
 * is static, so a recreated sheet keeps the one set by the constructor or by the show overload.
 * The current mode is kept in RemoteMusicFragment.MODE, shared with that fragment, and setMode
 * redraws the toggle from it.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.RemoteMusicFragment;

import java.util.ArrayList;

public class RemoMusicDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView listView;
	private ImageView iv_mode;
	private TextView tv_info;
	/**
	 * Playlist index of the highlighted entry. Rows are compared against index - 1, so entry index
	 * 1 is the first row.
	 */
	public int index;
	private MyAdapter adapter;
	/**
	 * Static, so a sheet the framework recreates through the empty constructor uses the manager
	 * its host gave last.
	 */
	private static IMusicManager mMusicManager;
	
	public RemoMusicDialog() {
	}
	
	public RemoMusicDialog(IMusicManager iMusicManager) {
		mMusicManager = iMusicManager;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_music, null);
		listView = (ListView) contentView.findViewById(R.id.listView1);
		iv_mode = (ImageView) contentView.findViewById(R.id.iv_loop);
		// Starts from the entry the fragment last recorded as current. When there is none, index
		// keeps its current value.
		if(RemoteMusicFragment.curEntry != null){
		  index = RemoteMusicFragment.curEntry.index;
		}
		adapter = new MyAdapter(getActivity(), RemoteMusicFragment.musicDatas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Scrolls the highlighted row, at position index - 1, to 100 pixels below the top of the
		// list.
		listView.setSelectionFromTop(index - 1, 100);
		contentView.findViewById(R.id.bt_close).setOnClickListener(this);
        iv_mode.setOnClickListener(this);
        tv_info = (TextView) contentView.findViewById(R.id.tv_info);
        setMode();
        
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_anim); 
		return dialog;

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_loop:
			// Each tap sends the next loop mode to the device and then records it in MODE, going
			// from 0 to 1 to 3 and back to 0; any other value resets to 0. The manager call comes
			// first, so MODE follows what was last sent.
			if(RemoteMusicFragment.MODE == 0){
				mMusicManager.setLoopMode(1);
				RemoteMusicFragment.MODE = 1;
			}else if(RemoteMusicFragment.MODE == 1){
				mMusicManager.setLoopMode(3);
				RemoteMusicFragment.MODE = 3;
			}else{
				mMusicManager.setLoopMode(0);
				RemoteMusicFragment.MODE = 0;
			}
			setMode();
			break;
		case R.id.bt_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the icon and label for modes 0, 1 and 3; any other value leaves them unchanged.
	 */
	private void setMode() {
		if(RemoteMusicFragment.MODE == 0){
			iv_mode.setImageResource(R.drawable.p_m1);
			tv_info.setText(R.string.loop1);
		}else if(RemoteMusicFragment.MODE == 1){
			iv_mode.setImageResource(R.drawable.p_m2);
			tv_info.setText(R.string.loop2);
		}else if(RemoteMusicFragment.MODE == 3){
			iv_mode.setImageResource(R.drawable.p_m3);
			tv_info.setText(R.string.loop3);
		}
	}
	
	/**
	 * Sets the static manager before showing, which gives a sheet built with the empty constructor
	 * a manager to call.
	 */
	public void show(FragmentManager manager, String tag, IMusicManager iMusicManager) {
		mMusicManager = iMusicManager;
		super.show(manager, tag);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View container, int position,
			long id) {
		// Selects by the entry's own index rather than by its row, and tapping the current row
		// still calls select. Storing the value in index also moves the highlight when the list
		// redraws.
		index = adapter.getItem(position).index;
		mMusicManager.select(index);
		adapter.notifyDataSetChanged();
	}

	
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<BluzManagerData.PListEntry> mList;

		public MyAdapter(Context context,ArrayList<BluzManagerData.PListEntry> list){
			inflater = LayoutInflater.from(context);
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public BluzManagerData.PListEntry getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vh = null;
			if(convertView == null){
				vh = new ViewHold();
				convertView = inflater.inflate(R.layout.list_item_music_dialog, parent, false);
				vh.sName = (TextView) convertView.findViewById(R.id.music_list_item_name);
				convertView.setTag(vh);
			}else{
				vh = (ViewHold) convertView.getTag();
				// Clears any highlight that a recycled row carried over from its earlier position.
				convertView.setBackgroundColor(0);
			}

			vh.sName.setText(mList.get(position).name);
			// Highlights the row at index - 1. With index 5, the fifth row, at position 4, gets
			// the selected background and the marquee.
			if ((index - 1) == position) {
				convertView.setBackgroundResource(R.drawable.list_bg_selected);
				vh.sName.setSingleLine(true);
				vh.sName.setSelected(true);
				vh.sName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			} else {
				vh.sName.setEllipsize(TextUtils.TruncateAt.END);
			}
			return convertView;
		}
		
		class ViewHold{
			public TextView sName;
		}
	}
	
}

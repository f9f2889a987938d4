/*
 * Shows a bottom sheet listing the local track list kept in Constant.MusicPlayData, with the row
 * at CURRENT_PLAY_INDEX highlighted, a play-mode toggle and a close button. Tapping another row
 * writes the new index into that shared state and asks the MusicService to play. The mode toggle
 * rewrites Constant.MusicPlayMode.CURRENT_PLAY_MODE and then refreshes the icon and label through
 * setMode. Selection and mode live in those static fields, so the sheet itself keeps only its
 * views and adapter.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.bean.MusicData;
import com.jalnolix.bluetooth.service.MusicService;

import java.util.List;

public class MusicDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private ImageView iv_mode;
	private TextView tv_info;
	private MyAdapter adapter;
	/**
	 * Static, so a sheet the framework recreates through the empty constructor plays through the
	 * service its host bound last.
	 */
	private static MusicService service;
	
	public MusicDialog() {
	}
	
	public MusicDialog(MusicService service) {
		MusicDialog.service = service;
	}
	
	/**
	 * Builds the whole sheet here and binds the list to the shared track list. It scrolls so the
	 * current track sits 100 pixels below the top. setMode runs only after tv_info is found,
	 * because it writes to both iv_mode and tv_info.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_music, null);
		listView = (ListView) contentView.findViewById(R.id.listView1);
		iv_mode = (ImageView) contentView.findViewById(R.id.iv_loop);
		
		adapter = new MyAdapter(getActivity(),Constant.MusicPlayData.myMusicList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setSelectionFromTop(Constant.MusicPlayData.CURRENT_PLAY_INDEX, 100);
		contentView.findViewById(R.id.bt_close).setOnClickListener(this);
        iv_mode.setOnClickListener(this);
        tv_info = (TextView) contentView.findViewById(R.id.tv_info);
        setMode();
        
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		// Pins the window to the bottom edge of the screen and applies the dialog_anim enter and
		// exit animations.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_anim); 
		return dialog;

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_loop:
			// Cycles the mode from 0 to 3 to 2 and back to 0. Any other stored value also falls
			// back to 0, so one tap always brings the mode into that cycle.
			if(Constant.MusicPlayMode.CURRENT_PLAY_MODE == 0){
				Constant.MusicPlayMode.CURRENT_PLAY_MODE = 3;
			}else if(Constant.MusicPlayMode.CURRENT_PLAY_MODE == 3){
				Constant.MusicPlayMode.CURRENT_PLAY_MODE = 2;
			}else{
				Constant.MusicPlayMode.CURRENT_PLAY_MODE = 0;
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
	 * Maps the three modes in the cycle to an icon and a label; any other value leaves both as
	 * they were.
	 */
	private void setMode() {
		if(Constant.MusicPlayMode.CURRENT_PLAY_MODE == 0){
			iv_mode.setImageResource(R.drawable.p_m1);
			tv_info.setText(R.string.loop1);
		}else if(Constant.MusicPlayMode.CURRENT_PLAY_MODE == 3){
			iv_mode.setImageResource(R.drawable.p_m2);
			tv_info.setText(R.string.loop2);
		}else if(Constant.MusicPlayMode.CURRENT_PLAY_MODE == 2){
			iv_mode.setImageResource(R.drawable.p_m3);
			tv_info.setText(R.string.loop3);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View container, int position,
			long id) {
		// Tapping the row already playing does nothing. For another row, IS_PLAY_NEW is raised and
		// the saved play position is reset to 0 before the index changes, so the service sees a
		// new track at position 0 when playMusic(false) is called. notifyDataSetChanged then moves
		// the highlight.
		if (!(Constant.MusicPlayData.CURRENT_PLAY_INDEX == position)) {
			Constant.MusicPlayData.IS_PLAY_NEW = true;
			Constant.MusicPlayData.CURRENT_PLAY_POSITION = 0;
			Constant.MusicPlayData.CURRENT_PLAY_INDEX = position;
			service.playMusic(false);
			adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Reads the shared MusicData list it was given on every call to getCount and getView, so each
	 * refresh reflects what that list holds at the time.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<MusicData> mList;

		public MyAdapter(Context context,List<MusicData> list){
			inflater = LayoutInflater.from(context);
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MusicData getItem(int position) {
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
				// A recycled row may still carry the highlight background from an earlier
				// position, so that background is cleared before the row is rebound.
				convertView.setBackgroundColor(0);
			}

			vh.sName.setText(mList.get(position).getFileName());
			// The playing row gets the selected background and a single-line marquee, which
			// scrolls only while the TextView is selected. Other rows end-truncate long names.
			if (position == Constant.MusicPlayData.CURRENT_PLAY_INDEX) {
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

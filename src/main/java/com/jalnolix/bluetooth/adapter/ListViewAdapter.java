/*
 * Shows music titles and artists from MusicData items and highlights the row chosen through
 * setSelectItem. setPlayState stores a play index and state for callers to read back, but getView
 * does not use them. setPlayState and setListDate both refresh the list.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.bean.MusicData;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MusicData> mList;
	private int mPlayIndex;
	private int mPlayState;
	private int selectItem=-1;

	public ListViewAdapter(Context context, List<MusicData> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void setPlayState(int playindex, int playstate) {
		mPlayIndex = playindex;
		mPlayState = playstate;
		notifyDataSetChanged();
	}

	public void setListDate(List<MusicData> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getPlayState() {
		return mPlayState;
	}

	public int getPlayIndex() {
		return mPlayIndex;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_music, null);
			holder = new ListViewHolder();
			holder.sName = (TextView) convertView.findViewById(R.id.music_list_item_name);
			holder.sArtist = (TextView) convertView.findViewById(R.id.music_list_item_author);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
			// Recycled rows are reset to grey first, or a row highlighted earlier would keep the
			// highlight colour at its new position. New rows keep the colour from the layout.
			holder.sName.setTextColor(0xff595858);
			holder.sArtist.setTextColor(0xff595858);
		}

		holder.sName.setText(mList.get(position).getMusicName());
		holder.sArtist.setText(mList.get(position).getMusicArtist());
		
		// selectItem starts at -1, so no row is highlighted until setSelectItem is called.
		if (position == selectItem) { 
			holder.sName.setTextColor(0xffea739e);
			holder.sArtist.setTextColor(0xffea739e);
        }
		
		return convertView;
	}
	
	/**
	 * Unlike setPlayState, this does not call notifyDataSetChanged, so the highlight appears at
	 * the list's next redraw.
	 */
	public void setSelectItem(int position) {
		selectItem=position;
	}

	static class ListViewHolder {
		public TextView sName;
		public TextView sArtist;
		public TextView sTime;
		public ImageButton imgState;

	}
}

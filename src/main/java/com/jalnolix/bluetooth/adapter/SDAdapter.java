/*
 * Shows a playlist of PListEntry items with name and artist, and highlights the row that matches
 * the music entry given to setSelectItem. setPlayState keeps a play index and state for callers,
 * but getView does not read them. setPlayState, setListDate and setSelectItem all refresh the
 * list.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.jalnolix.bluetooth.R;

import java.util.List;

public class SDAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BluzManagerData.PListEntry> mList;
	private int mPlayIndex;
	private int mPlayState;
	private BluzManagerData.MusicEntry mCurrentMusicEntry;

	public SDAdapter(Context context, List<BluzManagerData.PListEntry> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void setPlayState(int playindex, int playstate) {
		mPlayIndex = playindex;
		mPlayState = playstate;
		notifyDataSetChanged();
	}

	public void setListDate(List<BluzManagerData.PListEntry> list) {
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
	public BluzManagerData.PListEntry getItem(int position) {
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
			// Recycled rows are reset to grey so a highlight does not carry over to the position
			// the view now shows.
			holder.sName.setTextColor(0xff595858);
			holder.sArtist.setTextColor(0xff595858);
		}

		holder.sName.setText(mList.get(position).name);
		holder.sArtist.setText(mList.get(position).artist);
		if (mCurrentMusicEntry != null) {
			// MusicEntry.index counts from 1 while list positions count from 0, so index 1
			// highlights position 0.
			if (mCurrentMusicEntry.index - 1 == position) {
				holder.sName.setTextColor(0xffea739e);
				holder.sArtist.setTextColor(0xffea739e);
			}
		}

		return convertView;
	}

	/**
	 * Passing null removes the highlight from every row.
	 */
	public void setSelectItem(BluzManagerData.MusicEntry entry) {
		mCurrentMusicEntry = entry;
		notifyDataSetChanged();
	}

	static class ListViewHolder {
		public TextView sName;
		public TextView sArtist;
		public TextView sTime;
		public ImageButton imgState;

	}
}

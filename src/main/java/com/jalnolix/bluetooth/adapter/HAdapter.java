/*
 * Pager adapter over a list of MusicData. Each song gets one page, inflated from the name layout
 * and filled with the song's name and artist, and the page's root view serves as its key.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolix.bluetooth.R;
import com.jalnolix.bluetooth.bean.MusicData;

import java.util.List;

/**
 * Bottom bar pager of the phone's songs: one page a song, with its name and artist.
 */
public class HAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private List<MusicData> mList;

    public HAdapter(Context context, List<MusicData> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * It keeps the default item position, unlike HAdapter1, so pages already built are not rebuilt
     * when the list changes.
     */
    @Override
    public int getCount() {
        // The size is read live from the list, so the caller must call notifyDataSetChanged after
        // changing it.
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.list_item_name, container, false);
        // position is always within [0, size), because the pager only asks for counted pages.
        MusicData data = mList.get(position);
        ((TextView) view.findViewById(R.id.music_name)).setText(data.getMusicName());
        ((TextView) view.findViewById(R.id.music_author)).setText(data.getMusicArtist());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes a view the pager no longer keeps near the current page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

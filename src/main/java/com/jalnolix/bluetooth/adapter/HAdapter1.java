/*
 * Pager adapter over the speaker's play list entries. It is built like HAdapter but reads the
 * public name and artist fields of each PListEntry, and it discards every page on
 * notifyDataSetChanged so that refilled entries are shown.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.jalnolix.bluetooth.R;

import java.util.List;

/**
 * Bottom bar pager of the speaker's play list (card or USB): one page an entry, with its name
 * and artist. The list is shared with the caller and grows or is refilled in place.
 */
public class HAdapter1 extends PagerAdapter {
    private LayoutInflater mInflater;
    private List<PListEntry> mList;

    public HAdapter1(Context context, List<PListEntry> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // This is the live size of the shared list, so after a refill the caller must call
        // notifyDataSetChanged before the pager asks for pages past the old size.
        return mList.size();
    }

    /**
     * The caller may refill the list in place, so every page is rebuilt on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // Each notifyDataSetChanged therefore destroys and re-inflates every page the pager holds,
        // that is, the current page and its neighbours.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.list_item_name, container, false);
        // An entry is read only when its page is created, so a page keeps showing the entry that
        // was at its position then, until the next rebuild.
        PListEntry entry = mList.get(position);
        ((TextView) view.findViewById(R.id.music_name)).setText(entry.name);
        ((TextView) view.findViewById(R.id.music_author)).setText(entry.artist);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view.
        return view == object;
    }
}

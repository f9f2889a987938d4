/*
 * Pager adapter that fakes an endless loop of labels. It reports Integer.MAX_VALUE pages, maps
 * each position onto the names array by remainder, inflates one label view per page and removes it
 * when the pager destroys it.
 */
package com.jalnolix.bluetooth.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolix.bluetooth.R;

/**
 * Endless pager of names (EQ presets, radio bands): page p shows names[p % names.length], so
 * callers start in the middle of the range and can swipe either way.
 */
public class EQAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private String[] mNames;

    public EQAdapter(Context context, String[] names) {
        mInflater = LayoutInflater.from(context);
        mNames = names;
    }

    @Override
    public int getCount() {
        // There is no real end; the pager only creates pages near the current one, so the huge
        // count does not build many views.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.list_item_eq, container, false);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        // For example, with 3 names, positions 3, 4 and 5 show names 0, 1 and 2. names must be
        // non-empty, because a length of 0 makes the remainder throw ArithmeticException.
        tv_name.setText(mNames[position % mNames.length]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, which is what instantiateItem returns.
        return view == object;
    }
}

/*
 * Shows a bottom sheet of the radio page's saved channels, each drawn as an FM frequency with a
 * delete icon. The list comes from RadioFragment. Tapping a row hands that channel back through
 * setChannelChanged and closes the sheet. The delete icon asks the fragment to remove the channel
 * and then redraws the list.
 */
package com.jalnolix.bluetooth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.jalnolix.bluetooth.RadioFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RadioLikeDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private MyAdapter adapter;
	private DecimalFormat mDecimalFormat = new DecimalFormat("###.0");
	private RadioFragment radioFragment;
	private ArrayList<Integer> list;
	
	public RadioLikeDialog() {
	}
	
	public RadioLikeDialog(RadioFragment radioFragment) {
		this.radioFragment = radioFragment;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated through the empty constructor: the sheet is shown in the radio page's child
		// fragment manager, so that page is its parent.
		if (radioFragment == null) {
			radioFragment = (RadioFragment) getParentFragment();
		}

		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_radio_like, null);
		listView = (ListView) contentView.findViewById(R.id.listView1);
		// The adapter keeps whatever list this call returns and reads it again on each redraw, so
		// later changes to that list show up there.
		list = radioFragment.getmLikeChannelArrayList();
		adapter = new MyAdapter(getActivity(),list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		contentView.findViewById(R.id.bt_close).setOnClickListener(this);
        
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
		case R.id.bt_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View container, int position,
			long id) {
		// adapter.getItem returns the stored channel value for the tapped row, and that value is
		// handed to the radio page before the sheet closes.
		radioFragment.setChannelChanged(adapter.getItem(position));
		dismiss();
	}
	
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<Integer> mList;

		public MyAdapter(Context context, ArrayList<Integer> list){
			inflater = LayoutInflater.from(context);
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Integer getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHold vh = null;
			if(convertView == null){
				vh = new ViewHold();
				convertView = inflater.inflate(R.layout.list_item_like, parent, false);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
				convertView.setTag(vh);
			}else{
				vh = (ViewHold) convertView.getTag();
			}
			final Integer c = getItem(position);
			// The stored integer is scaled by 0.001 and shown with one decimal place. For example,
			// 98100 becomes 98.1 and is displayed as FM 98.1MHz.
			vh.tv_name.setText("FM " + mDecimalFormat.format(c * 0.001f) + "MHz");
			// The listener is set again on every bind, because a recycled row would otherwise
			// delete the channel it showed earlier. It captures this row's value c, not its
			// position.
			vh.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radioFragment.removeLike(c);
					// Redraws from mList after the removal. The row drops out only as far as
					// removeLike changed the list this adapter holds.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHold{
			ImageView iv_del;
			TextView tv_name;
		}
	}
}

/*
 * Adapts a list of strings for a ListView-style widget, one row per string. Each row reuses a
 * recycled view when one is given and shows the string in the text1 view of the simple_list_item_2
 * layout.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvalin.mosipc5auto.R;

import java.util.ArrayList;

public class SimpleTextAdapter extends BaseAdapter {
	public ArrayList<String> items;
	public Context context;

	public SimpleTextAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated only when convertView is null. Inflating with a null parent means the
	 * layout's root layout parameters are not applied. getItemId returns the position, so ids
	 * follow positions rather than the strings.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.simple_list_item_2, null);
		}

		TextView mTvItem = (TextView) convertView.findViewById(R.id.text1);
		mTvItem.setText(items.get(position).toString());
		return convertView;
	}

}

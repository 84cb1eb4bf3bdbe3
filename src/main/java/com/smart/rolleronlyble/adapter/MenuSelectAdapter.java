/*
 * Fills a list with one text row per string in items, inflating the row layout only when there is
 * no recycled view and caching its TextView in a ViewHolder stored as the view's tag.
 */
package com.smart.rolleronlyble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.List;

public class MenuSelectAdapter extends BaseAdapter {
	public class ViewHolder {
		private TextView m_tvName;

		private ViewHolder() {
		}
	}

	public List<String> items;
	/**
	 * Holds only the holder of the most recently bound row. It is overwritten on every getView
	 * call.
	 */
	public ViewHolder viewHolder;
	/**
	 * Overwritten with the text of whichever row was bound last, not with a row the user selected.
	 */
	public String currentItem;
	public  Context context;

	public  MenuSelectAdapter(List<String> items, Context context) {
		this.items = items;
		this.context = context;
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
		// The id is simply the index, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int postion, View view, ViewGroup groups) {
		// A null view means no row is free for reuse. Inflating with a null parent drops the root
		// layout params from the XML.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_menu_select, null);
			viewHolder = new ViewHolder();
			viewHolder.m_tvName = (TextView) view.findViewById(R.id.tvName);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		currentItem = items.get(postion);
		viewHolder.m_tvName.setText(currentItem);

		return view;
	}
}

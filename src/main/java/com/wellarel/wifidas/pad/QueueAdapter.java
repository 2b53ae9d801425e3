package com.wellarel.wifidas.pad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellarel.util.QueueListItem;

import java.util.ArrayList;

// SKELETON: to be written for real.
public class QueueAdapter extends BaseAdapter {
	private ArrayList<QueueListItem> items;

	public QueueAdapter(Context context, ArrayList<QueueListItem> items) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}

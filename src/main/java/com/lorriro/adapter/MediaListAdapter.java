/*
 * Shows a list of MediaListItem in rows inflated from localfile_item, binding a recycled row again
 * when one is given. The adapter keeps the caller's list itself, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.lorriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetia.R;
import com.lorriro.bean.MediaListItem;

import java.util.List;

/**
 * Rows of the local photo and video lists: the file name, then its date and size.
 */
public class MediaListAdapter extends BaseAdapter {
	private List<MediaListItem> list;
	private LayoutInflater inflater;

	public MediaListAdapter(Context con, List<MediaListItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(con);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids move when items are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached; the list view
			// adds it.
			convertView = inflater.inflate(R.layout.localfile_item, parent, false);
		}
		// Both texts are set on every call so a recycled row never shows the last item's values.
		MediaListItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.localfile_item_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.localfile_item_info)).setText(item.getDate() + "  "
				+ item.getSize());
		return convertView;
	}
}

package com.lorriro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetia.R;
import com.lorriro.activity.ImageViewerActivity;
import com.lorriro.adapter.MediaListAdapter;
import com.lorriro.bean.MediaListItem;
import com.lorriro.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo tab of the local-files page: the pictures in the snapshot folder, newest first. A tap
 * opens the viewer at that picture.
 */
public class FgLocalPhoto extends Fragment {
	/** The listed pictures. ImageViewerActivity works on this same list object. */
	public static List<MediaListItem> data = new ArrayList<MediaListItem>();
	/** Set when a picture was taken or deleted; the list reloads the next time it is shown. */
	public static boolean isSnap = false;

	private MediaListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localfile_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.localfile_list);
		listView.setEmptyView(view.findViewById(R.id.localfile_empty));
		adapter = new MediaListAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Reloads if a picture was taken or deleted since the last load. */
	public void refresh() {
		if (isSnap) {
			load();
		}
	}

	/** Lists the snapshot folder into data, in place, and clears isSnap. */
	public void load() {
		isSnap = false;
		data.clear();
		data.addAll(MediaListItem.list(Config.UserImageDir, ".jpg", ".jpeg", ".png", ".bmp"));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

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
import com.lorriro.activity.AcLocalVideoPlayBack;
import com.lorriro.adapter.MediaListAdapter;
import com.lorriro.bean.MediaListItem;
import com.lorriro.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The video tab of the local-files page: the recordings (.mp4) in the video folder, newest first.
 * A tap plays the recording.
 */
public class FgLocalVideo extends Fragment {
	/** Set when a recording was started or stopped; the list reloads the next time it is shown. */
	public static boolean isRecord = false;

	private List<MediaListItem> data = new ArrayList<MediaListItem>();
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
				Intent intent = new Intent(getActivity(), AcLocalVideoPlayBack.class);
				intent.putExtra("fileName", data.get(position).getFileName());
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

	/** Reloads if a recording was started or stopped since the last load. */
	public void refresh() {
		if (isRecord) {
			load();
		}
	}

	/** Lists the video folder and clears isRecord. */
	public void load() {
		isRecord = false;
		data.clear();
		data.addAll(MediaListItem.list(Config.UserVideoDir, ".mp4"));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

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
import com.lorriro.adapter.MediaListAdapter;
import com.lorriro.bean.MediaListItem;

import java.util.List;

/**
 * A tab of the local-files page: the files of one folder, newest first. A tap opens the file.
 */
public abstract class MediaListFragment extends Fragment {
	private final List<MediaListItem> data;
	private final String dir;
	private final String[] suffixes;
	private MediaListAdapter adapter;

	MediaListFragment(List<MediaListItem> data, String dir, String... suffixes) {
		this.data = data;
		this.dir = dir;
		this.suffixes = suffixes;
	}

	/** Clears the flag set when a file was added or deleted, and says whether it was set. */
	abstract boolean takeChanged();

	/** The activity that shows the file at this position. */
	abstract Intent open(int position, MediaListItem item);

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
				startActivity(open(position, data.get(position)));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Reloads if a file was added or deleted since the last load. */
	public void refresh() {
		if (takeChanged()) {
			load();
		}
	}

	/** Lists the folder into data, in place, and clears the flag. */
	public void load() {
		takeChanged();
		data.clear();
		data.addAll(MediaListItem.list(dir, suffixes));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

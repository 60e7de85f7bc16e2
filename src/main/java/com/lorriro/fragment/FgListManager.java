package com.lorriro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetia.R;
import com.lorriro.activity.AcAdd;
import com.lorriro.activity.AcSelectDevice;
import com.lorriro.adapter.DeviceManageAdapter;
import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;
import com.lorriro.helper.AddToPlayListener;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored recorders. Tapping a row shows its edit and delete buttons, a long press plays all its
 * channels, and the title's add button opens AcAdd.
 */
public class FgListManager extends Fragment {

	private static final int ACTION_TO_ADD = 0x31;

	/**
	 * The preview has 16 canvases.
	 */
	private static final int MAX_PLAY = 16;

	private View convertView;

	private SlidingMenu sm;

	private AddToPlayListener listener;

	private SQLiteDBHelper dbHelper;

	private DeviceManageAdapter adapter;

	/**
	 * Shared with the adapter, which refills it in place after an edit or a delete.
	 */
	private List<GroupBean> list = new ArrayList<GroupBean>();

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public void setAddToPlayListener(AddToPlayListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (convertView == null) {
			initeView(inflater);
		}
		// The view is kept across calls, so it is detached from its old parent first.
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	private void initeView(LayoutInflater inflater) {
		convertView = inflater.inflate(R.layout.fg_list_manager, null);
		dbHelper = new SQLiteDBHelper(getActivity());
		adapter = new DeviceManageAdapter(getActivity(), list);
		adapter.setDbHelper(dbHelper);
		ListView listView = (ListView) convertView.findViewById(R.id.dev_list_view);
		listView.setEmptyView(convertView.findViewById(R.id.dev_list_empty));
		listView.setAdapter(adapter);

		convertView.findViewById(R.id.dev_list_title_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null) {
					sm.showMenu();
				}
			}
		});
		convertView.findViewById(R.id.dev_list_title_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), AcAdd.class), ACTION_TO_ADD);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A second tap on the open row closes it again.
				adapter.checkedPosition = adapter.checkedPosition == position ? -1 : position;
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				play(list.get(position).getId());
				return true;
			}
		});
		reload();
	}

	/**
	 * Reads the list as the adapter's own fillListView does, and closes any open row.
	 */
	private void reload() {
		list.clear();
		list.addAll(dbHelper.selectList("select _id,dev_name from tb_lorriro order by _id", null));
		adapter.checkedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Plays every channel of the recorder with this row id, one per canvas.
	 */
	private void play(int id) {
		for (GroupBean bean : SQLiteDBHelper.queryGroupBeans(dbHelper)) {
			if (bean.getId() == id) {
				DevInfo devInfo = bean.getDevInfo();
				DevInfo[] infos = new DevInfo[Math.min(devInfo.getChannelNum(), MAX_PLAY)];
				for (int ch = 0; ch < infos.length; ch++) {
					infos[ch] = new DevInfo(devInfo, ch);
				}
				addToPlay(infos);
				return;
			}
		}
	}

	private void addToPlay(DevInfo[] infos) {
		if (listener != null && infos.length > 0) {
			listener.addToPlay(infos);
		}
	}

	/**
	 * Pages are hidden and shown, so the list is read again whenever it comes back (a recorder may
	 * have been added from a channel picker meanwhile).
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && adapter != null) {
			reload();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != ACTION_TO_ADD) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			reload();
		} else if (resultCode == AcSelectDevice.ADD_PLAY && AcSelectDevice.devInfos != null) {
			// AcAdd fills the first channelNum slots, but reuses an older array, so later slots
			// may hold an earlier selection: only the new recorder's channels are played.
			reload();
			DevInfo[] added = AcSelectDevice.devInfos;
			int count = added[0] == null ? 0 : Math.min(added[0].getChannelNum(), Math.min(added.length, MAX_PLAY));
			DevInfo[] infos = new DevInfo[count];
			System.arraycopy(added, 0, infos, 0, count);
			addToPlay(infos);
		}
	}
}

package com.lorriro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quanetia.R;
import com.lorriro.AppMain;
import com.lorriro.adapter.FavoriteAdapter;
import com.lorriro.bean.DevInfo;
import com.lorriro.helper.SaveRecord;
import com.lorriro.helper.Show;
import com.lorriro.helper.Utils;

import java.util.List;

/**
 * Adds the channel in extra "devinfo" to a favorites group: a tapped one, or the one named in the
 * field (made when it does not exist yet). Always ends with result code 0x77, back included.
 */
public class AcSelectFavorite extends Activity {
	private AppMain appMain;
	private DevInfo devInfo;
	private List<DevInfo> groups;
	private EditText etName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_favorite);
		setResult(0x77);
		appMain = (AppMain) getApplication();
		devInfo = (DevInfo) getIntent().getSerializableExtra("devinfo");
		groups = Utils.GetGroupList(appMain.getFavoriteList());

		ListView listView = (ListView) findViewById(R.id.fav_select_list);
		listView.setAdapter(new FavoriteAdapter(this, groups));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addToGroup(groups.get(position).devName);
			}
		});
		etName = (EditText) findViewById(R.id.fav_select_name);
		findViewById(R.id.fav_select_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				if (name.length() == 0) {
					etName.setError(getString(R.string.preview_fav_name_null));
				} else {
					addToGroup(name);
				}
			}
		});
		findViewById(R.id.fav_select_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The group is a level-0 entry named groupName, made when missing; the channel goes in as a
	 * level-1 copy whose parentid is the group name. The whole list is saved.
	 */
	private void addToGroup(String groupName) {
		List<DevInfo> list = appMain.getFavoriteList();
		boolean exists = false;
		for (DevInfo group : Utils.GetGroupList(list)) {
			if (groupName.equals(group.devName))
				exists = true;
		}
		if (!exists) {
			DevInfo group = new DevInfo();
			group.devName = groupName;
			group.level = 0;
			list.add(group);
		}
		DevInfo channel = DevInfo.DeepCopy(devInfo);
		channel.level = 1;
		channel.parentid = groupName;
		list.add(channel);
		if (SaveRecord.SaveFavorite(appMain.favoriteXmlName, list)) {
			Show.toast(this, getString(R.string.preview_fav_added, groupName));
		} else {
			Show.toast(this, R.string.emap_save_failed);
		}
		finish();
	}
}

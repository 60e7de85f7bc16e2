/*
 * An adapter that shows a flat list of DevInfo as a two-level listing. Entries with level 0 show
 * as group headers with a name and an arrow icon; all other entries show as channel rows with the
 * device name and a channel number. refresh swaps in a new list and redraws.
 */
package com.lorriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.R;
import com.lorriro.bean.DevInfo;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	

	private List<DevInfo> list;
	private LayoutInflater inflater;
	Context con;
	public FavoriteAdapter(Context con, List<DevInfo> list) {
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
		return position;
	}

	class ViewHolder {
		ImageView icon;
		TextView channelnum;
		TextView channelname;
		TextView devicename;
		TextView groupname;
		ImageView nextIcon;
		/**
		 * Looks up all six child views once for each inflated row, so recycled rows skip the
		 * lookups.
		 */
		public ViewHolder(View con) {
			icon = (ImageView) con.findViewById(R.id.img_channel);
			channelname = (TextView) con.findViewById(R.id.tv_channelname);
			channelnum = (TextView) con.findViewById(R.id.tv_channelnum);
			devicename = (TextView) con.findViewById(R.id.tv_devicename);
			groupname = (TextView)con.findViewById(R.id.helperItemTitle);
			nextIcon = (ImageView)con.findViewById(R.id.favItemImage);
		}
		
		public ViewHolder() {
		}
	
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.favorite_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//如果为第一层，则让分组名和分组图标出来，其他内容隐藏，反之亦然
		if(list.get(position).level == 0){ //0代表第一层，
			holder.icon.setVisibility(View.GONE);
			holder.nextIcon.setVisibility(View.VISIBLE);
			holder.channelname.setVisibility(View.GONE);
			holder.devicename.setVisibility(View.GONE);
			holder.channelnum.setVisibility(View.GONE);
			holder.groupname.setVisibility(View.VISIBLE);
			// For group headers, devName holds the text shown as the group name.
			holder.groupname.setText(list.get(position).devName);
		}else{
			holder.icon.setVisibility(View.VISIBLE);
			holder.nextIcon.setVisibility(View.GONE);
			holder.channelname.setVisibility(View.VISIBLE);
			holder.devicename.setVisibility(View.VISIBLE);
			holder.channelnum.setVisibility(View.VISIBLE);
			holder.groupname.setVisibility(View.GONE);
			holder.channelname.setText(R.string.remote_chn_num);
			// currentChannel counts from 0, so channel 0 is shown as "1".
			holder.channelnum.setText(Integer.toString(list.get(position).currentChannel + 1));
			holder.devicename.setText(list.get(position).devName);			
		}
		return convertView;
	}
	
	/**
	 * 刷新数据
	 */
	public void refresh(List<DevInfo> list) {
		// Keeps the given list itself, not a copy, so later changes to that list show on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	
}

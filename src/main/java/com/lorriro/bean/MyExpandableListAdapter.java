/*
 * Shows recorders as group rows and their channels as child rows, with groups and children as
 * parallel lists: index i of both is the same recorder, so every group position must be valid in
 * children too. The checked state lives in the beans; the check boxes call checkGroup or
 * checkChild, which update the beans and redraw through notifyDataSetChanged.
 */
package com.lorriro.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanetia.R;

import java.util.ArrayList;

/**
 * A group row per recorder and a row per channel. Check boxes show only after setShowCheck(true);
 * a group is checked exactly when all its channels are.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Row beans in display order; position i matches children.get(i).
	 */
	private ArrayList<GroupBean> groups;

	/**
	 * One list of channels per recorder, in the same order as groups.
	 */
	private ArrayList<ArrayList<ChildBean>> children;

	/**
	 * False until setShowCheck(true), so the boxes start hidden.
	 */
	private boolean showCheck;

	public MyExpandableListAdapter(Context context, ArrayList<GroupBean> groups,
			ArrayList<ArrayList<ChildBean>> children) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		// Redraws the visible rows so the boxes appear or vanish at once.
		notifyDataSetChanged();
	}

	/**
	 * The argument order is children then groups, the reverse of the constructor.
	 */
	public void setData(ArrayList<ArrayList<ChildBean>> children, ArrayList<GroupBean> groups) {
		this.children = children;
		this.groups = groups;
		notifyDataSetChanged();
	}

	/**
	 * Checks or unchecks a recorder together with all its channels.
	 */
	public void checkGroup(int groupPosition, boolean checked) {
		// The group and every channel get the same value: checking a recorder with 4 unchecked
		// channels checks all 4.
		groups.get(groupPosition).setChecked(checked);
		for (ChildBean child : children.get(groupPosition)) {
			child.setChecked(checked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Checks or unchecks one channel; its recorder is checked when all its channels are.
	 */
	public void checkChild(int groupPosition, int childPosition, boolean checked) {
		ArrayList<ChildBean> list = children.get(groupPosition);
		list.get(childPosition).setChecked(checked);
		// Recomputed from all channels: with 3 of 4 checked, checking the fourth checks the
		// recorder and unchecking any one unchecks it.
		boolean all = true;
		for (ChildBean child : list) {
			if (!child.isChecked()) {
				all = false;
			}
		}
		groups.get(groupPosition).setChecked(all);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Channels are looked up by group position in the parallel list.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_group_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.expandable_group_name);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.expandable_group_check);
		name.setText(groups.get(groupPosition).getTitle());
		// GONE also frees the box's space in the row.
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		// Set from the bean on every bind, since a recycled row still holds another row's state.
		check.setChecked(groups.get(groupPosition).isChecked());
		// A click listener, not a checked-change one, so rebinding a recycled row changes nothing.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked is the new
				// value.
				checkGroup(groupPosition, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_child_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.expandable_child_name);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.expandable_child_check);
		ChildBean child = children.get(groupPosition).get(childPosition);
		// Channels are 0-based but shown from 1: channel 0 is shown as channel 1.
		name.setText(context.getString(R.string.devices_channel_n, child.getChannel() + 1));
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		check.setChecked(child.isChecked());
		// Replaced on every bind so the listener carries this row's positions, not those of the
		// row last shown in the view.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	/**
	 * Channel rows must be selectable, or ExpandableListView never calls OnChildClickListener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

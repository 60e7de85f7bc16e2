package com.lorriro.bean;

import java.util.ArrayList;

/**
 * One stored recorder in a list: its row id, its title (the name), its DevInfo, whether it is
 * checked and its channels.
 */
public class GroupBean {

	private int id;

	private String title;

	private DevInfo devInfo;

	private boolean checked;

	private ArrayList<ChildBean> childBeans;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DevInfo getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DevInfo devInfo) {
		this.devInfo = devInfo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ArrayList<ChildBean> getChildBeans() {
		return childBeans;
	}

	public void setChildBeans(ArrayList<ChildBean> childBeans) {
		this.childBeans = childBeans;
	}
}

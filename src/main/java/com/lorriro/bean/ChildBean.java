package com.lorriro.bean;

/**
 * One channel of a recorder in a list: the recorder's name, the channel (0-based), whether it is
 * checked, and the DevInfo that plays it.
 */
public class ChildBean {

	private boolean checked;

	private String name;

	private int channel;

	private DevInfo devInfo;

	public ChildBean(boolean checked, String name, int channel) {
		this.checked = checked;
		this.name = name;
		this.channel = channel;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public DevInfo getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DevInfo devInfo) {
		this.devInfo = devInfo;
	}
}

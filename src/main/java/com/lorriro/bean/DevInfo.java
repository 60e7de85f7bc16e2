package com.lorriro.bean;

import java.io.Serializable;

/**
 * One recorder, or one channel of it (currentChannel). In the favourites list level 0 is a group
 * and level 1 a channel whose parentid names its group. Every field has a getter and a setter, so
 * fastjson writes and reads it back whole.
 */
public class DevInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String devName;

	public String devSerial;

	public int currentChannel;

	/**
	 * 0 = favourite group, 1 = channel in a group.
	 */
	public int level;

	/**
	 * The group name of a level-1 entry.
	 */
	public String parentid;

	private int id;

	/**
	 * 0 = serial (P2P), 1 = address.
	 */
	private int devType;

	private String devUsername;

	private String devPassword;

	private int port;

	private int channelNum;

	/**
	 * Stream types: 0 main, 1 extra.
	 */
	private int devPreviewType;

	private int devPlaybackType;

	public DevInfo() {
	}

	public DevInfo(int id, int type, String name, String serial, String user, String password, int previewType,
			int playbackType) {
		this.id = id;
		this.devType = type;
		this.devName = name;
		this.devSerial = serial;
		this.devUsername = user;
		this.devPassword = password;
		this.devPreviewType = previewType;
		this.devPlaybackType = playbackType;
	}

	/**
	 * A copy of info for one of its channels.
	 */
	public DevInfo(DevInfo info, int channel) {
		this.id = info.id;
		this.devType = info.devType;
		this.devName = info.devName;
		this.devSerial = info.devSerial;
		this.devUsername = info.devUsername;
		this.devPassword = info.devPassword;
		this.port = info.port;
		this.channelNum = info.channelNum;
		this.devPreviewType = info.devPreviewType;
		this.devPlaybackType = info.devPlaybackType;
		this.level = info.level;
		this.parentid = info.parentid;
		this.currentChannel = channel;
	}

	/**
	 * All fields are primitives or strings, so a field copy is a deep copy. Null gives null.
	 */
	public static DevInfo DeepCopy(DevInfo info) {
		return info == null ? null : new DevInfo(info, info.currentChannel);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevSerial() {
		return devSerial;
	}

	public void setDevSerial(String devSerial) {
		this.devSerial = devSerial;
	}

	public String getDevUsername() {
		return devUsername;
	}

	public void setDevUsername(String devUsername) {
		this.devUsername = devUsername;
	}

	public String getDevPassword() {
		return devPassword;
	}

	public void setDevPassword(String devPassword) {
		this.devPassword = devPassword;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getCurrentChannel() {
		return currentChannel;
	}

	public void setCurrentChannel(int currentChannel) {
		this.currentChannel = currentChannel;
	}

	public int getDevPreviewType() {
		return devPreviewType;
	}

	public void setDevPreviewType(int devPreviewType) {
		this.devPreviewType = devPreviewType;
	}

	public int getDevPlaybackType() {
		return devPlaybackType;
	}

	public void setDevPlaybackType(int devPlaybackType) {
		this.devPlaybackType = devPlaybackType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	/**
	 * For the logs; the password is left out.
	 */
	@Override
	public String toString() {
		return "DevInfo[id=" + id + ", devType=" + devType + ", devName=" + devName + ", devSerial=" + devSerial
				+ ", port=" + port + ", devUsername=" + devUsername + ", channelNum=" + channelNum
				+ ", currentChannel=" + currentChannel + ", devPreviewType=" + devPreviewType
				+ ", devPlaybackType=" + devPlaybackType + ", level=" + level + ", parentid=" + parentid + "]";
	}
}

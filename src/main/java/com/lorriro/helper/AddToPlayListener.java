package com.lorriro.helper;

import com.lorriro.bean.DevInfo;

/**
 * 添加到播放
 *
 */
public interface AddToPlayListener {

	/**
	 * 单窗口播放
	 */
	public void addToPlay(DevInfo devInfo);
	
	/**
	 * 多窗口播放
	 */
	public void addToPlay(DevInfo[] devInfos);
}

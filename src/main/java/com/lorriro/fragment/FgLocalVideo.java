package com.lorriro.fragment;

import android.content.Intent;

import com.lorriro.activity.AcLocalVideoPlayBack;
import com.lorriro.bean.MediaListItem;
import com.lorriro.utils.Config;

import java.util.ArrayList;

/**
 * The video tab of the local-files page: the recordings (.mp4) in the video folder. A tap plays the
 * recording.
 */
public class FgLocalVideo extends MediaListFragment {
	/** Set when a recording was started or stopped; the list reloads the next time it is shown. */
	public static boolean isRecord = false;

	public FgLocalVideo() {
		super(new ArrayList<MediaListItem>(), Config.UserVideoDir, ".mp4");
	}

	@Override
	boolean takeChanged() {
		boolean changed = isRecord;
		isRecord = false;
		return changed;
	}

	@Override
	Intent open(int position, MediaListItem item) {
		return new Intent(getActivity(), AcLocalVideoPlayBack.class).putExtra("fileName", item.getFileName());
	}
}

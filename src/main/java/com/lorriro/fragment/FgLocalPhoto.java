package com.lorriro.fragment;

import android.content.Intent;

import com.lorriro.activity.ImageViewerActivity;
import com.lorriro.bean.MediaListItem;
import com.lorriro.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo tab of the local-files page: the pictures in the snapshot folder. A tap opens the
 * viewer at that picture.
 */
public class FgLocalPhoto extends MediaListFragment {
	/** The listed pictures. ImageViewerActivity works on this same list object. */
	public static List<MediaListItem> data = new ArrayList<MediaListItem>();
	/** Set when a picture was taken or deleted; the list reloads the next time it is shown. */
	public static boolean isSnap = false;

	public FgLocalPhoto() {
		super(data, Config.UserImageDir, ".jpg", ".jpeg", ".png", ".bmp");
	}

	@Override
	boolean takeChanged() {
		boolean changed = isSnap;
		isSnap = false;
		return changed;
	}

	@Override
	Intent open(int position, MediaListItem item) {
		return new Intent(getActivity(), ImageViewerActivity.class).putExtra("position", position);
	}
}

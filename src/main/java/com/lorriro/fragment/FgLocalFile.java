package com.lorriro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanetia.R;
import com.lorriro.slidingmenu.lib.SlidingMenu;

/**
 * The local-files page: a title bar and two tabs, photos (FgLocalPhoto) and videos
 * (FgLocalVideo). support-v4 r7 has no child fragment manager, so the two lists are added by the
 * activity's fragment manager into containers of this page, and a tab shows one container.
 */
public class FgLocalFile extends Fragment implements View.OnClickListener {
	private SlidingMenu sm;
	private Button tabPhoto, tabVideo;
	private View photoContainer, videoContainer;
	private FgLocalPhoto fgLocalPhoto;
	private FgLocalVideo fgLocalVideo;
	private boolean photoShown = true;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_local_file, container, false);
		view.findViewById(R.id.localfile_title_left_image).setOnClickListener(this);
		tabPhoto = (Button) view.findViewById(R.id.localfile_tab_photo);
		tabVideo = (Button) view.findViewById(R.id.localfile_tab_video);
		tabPhoto.setOnClickListener(this);
		tabVideo.setOnClickListener(this);
		photoContainer = view.findViewById(R.id.localfile_photo_container);
		videoContainer = view.findViewById(R.id.localfile_video_container);
		showTab(photoShown);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is in the activity's window by now, so the containers can be found when the
		// transaction runs.
		if (fgLocalPhoto == null) {
			fgLocalPhoto = new FgLocalPhoto();
			fgLocalVideo = new FgLocalVideo();
			getFragmentManager().beginTransaction()
					.add(R.id.localfile_photo_container, fgLocalPhoto)
					.add(R.id.localfile_video_container, fgLocalVideo)
					.commit();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown again from the menu: pick up snapshots and recordings made meanwhile.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localfile_title_left_image:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.localfile_tab_photo:
			showTab(true);
			refresh();
			break;
		case R.id.localfile_tab_video:
			showTab(false);
			refresh();
			break;
		}
	}

	private void showTab(boolean photo) {
		photoShown = photo;
		photoContainer.setVisibility(photo ? View.VISIBLE : View.GONE);
		videoContainer.setVisibility(photo ? View.GONE : View.VISIBLE);
		tabPhoto.setBackgroundColor(getResources().getColor(
				photo ? R.color.localfiles_tab_selected_bg : R.color.localfiles_tab_bg));
		tabVideo.setBackgroundColor(getResources().getColor(
				photo ? R.color.localfiles_tab_bg : R.color.localfiles_tab_selected_bg));
		tabPhoto.setTextColor(getResources().getColor(photo ? R.color.localfiles_white : R.color.localfiles_black));
		tabVideo.setTextColor(getResources().getColor(photo ? R.color.localfiles_black : R.color.localfiles_white));
	}

	private void refresh() {
		if (fgLocalPhoto != null) {
			fgLocalPhoto.refresh();
			fgLocalVideo.refresh();
		}
	}
}

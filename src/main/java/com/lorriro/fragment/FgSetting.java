/*
 * Shows the stored CaptureMode as one of three radio buttons. Each change is written into the
 * static OptionInfo.CaptureMode, and then all options are saved through Option.Save with AppMain's
 * OptionInfo, so the playViewTotal saved alongside is the app's current one. Any stored value
 * other than 3 or 5 is shown as 1, and any other checked id is saved as 1.
 */
package com.lorriro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quanetia.R;
import com.lorriro.AppMain;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.slidingmenu.lib.SlidingMenu;

/**
 * Settings: how many pictures one snapshot takes (OptionInfo.CaptureMode), saved at once.
 */
public class FgSetting extends Fragment {
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_setting, container, false);
		view.findViewById(R.id.setting_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
			}
		});

		RadioGroup group = (RadioGroup) view.findViewById(R.id.setting_capture_group);
		// Checked before the listener is set, so showing the page saves nothing.
		if (OptionInfo.CaptureMode == 5)
			group.check(R.id.setting_capture_5);
		else if (OptionInfo.CaptureMode == 3)
			group.check(R.id.setting_capture_3);
		else
			group.check(R.id.setting_capture_1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to 5, 3 or 1 pictures; the default branch also covers
				// setting_capture_1.
				switch (checkedId) {
				case R.id.setting_capture_5:
					OptionInfo.CaptureMode = 5;
					break;
				case R.id.setting_capture_3:
					OptionInfo.CaptureMode = 3;
					break;
				default:
					OptionInfo.CaptureMode = 1;
					break;
				}
				// Save reads CaptureMode from the static field, so the switch above must run
				// first; commit writes synchronously before returning.
				Option.Save(((AppMain) getActivity().getApplication()).optionInfo, getActivity());
			}
		});
		return view;
	}
}

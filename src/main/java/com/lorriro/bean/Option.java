package com.lorriro.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps OptionInfo, its static CaptureMode included, in the app's SharedPreferences.
 */
public class Option {
	private static final String PREFS = "option";
	private static final String KEY_PLAY_VIEW_TOTAL = "playViewTotal";
	private static final String KEY_CAPTURE_MODE = "CaptureMode";

	/** Returns the stored options (defaults when none are stored) and restores CaptureMode. */
	public static OptionInfo Read(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		OptionInfo info = new OptionInfo();
		info.playViewTotal = sp.getInt(KEY_PLAY_VIEW_TOTAL, info.playViewTotal);
		OptionInfo.CaptureMode = sp.getInt(KEY_CAPTURE_MODE, 1);
		return info;
	}

	public static void Save(OptionInfo info, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt(KEY_PLAY_VIEW_TOTAL, info.playViewTotal)
				.putInt(KEY_CAPTURE_MODE, OptionInfo.CaptureMode)
				.commit();
	}
}

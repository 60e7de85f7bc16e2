package com.lorriro.helper;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorriro.fragment.FgPreview;
import com.quanetia.R;

import java.lang.reflect.Field;

public class Show {
	/**
	 * Keeps the last PTZ toast so the next call can cancel it before showing another.
	 */
	public static Toast toast = null;

	public static void toast(Context con, int id) {
		Toast.makeText(con, con.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context con, String text) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a short toast whose view is an empty LinearLayout of its own with the given drawable
	 * as background, since a toast made by makeText has no view for apps targeting SDK 30+.
	 */
	public static Toast toast(Context con, int bmpId, int gravity, int xOffset, int yOffset) {
		Toast toast = new Toast(con);
		LinearLayout toastView = new LinearLayout(con);
		toastView.setBackgroundResource(bmpId);
		toast.setView(toastView);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		return toast;
	}

	/**
	 * 显示PTZ控制方向放大镜
	 * 
	 * @param con
	 *        //上下文
	 * @param height
	 *        //全屏后的屏幕高度
	 * @param rect
	 *        //播放控制条的Rect
	 * @param moveDirection
	 *        //方向
	 * @param isLand
	 *        //是否是横屏
	 */
	public static void toast(Context con, int height, Rect rect, int moveDirection, boolean isLand) {
		if (toast != null) {
			toast.cancel();
		}
		// Status bar height in pixels. It stays 0 in landscape, where no correction is made.
		int fieldy = 0;
		if (!isLand) {
			try {
				// Reads the status bar height by reflection on the platform's internal dimen
				// resources. Any reflection failure returns without showing a toast.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int fieldn = Integer.parseInt(field.get(obj).toString());
				fieldy = con.getResources().getDimensionPixelSize(fieldn);
				// This changes the caller's Rect, e.g. a top of 300 with a 75 px status bar
				// becomes 225.
				rect.top = rect.top - fieldy;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				return;
			}
		}

		// Only the eight FgPreview directions pick an arrow and anchor. Any other value shows
		// nothing, after the previous toast was cancelled.
		switch (moveDirection) {
		case FgPreview.MD_UP: // 上
			toast = toast(con, R.drawable.btn_ptz_up_toast, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top);
			break;
		case FgPreview.MD_DOWN: // 下
			// For bottom anchors the offset is the gap below the bar, e.g. height 1080 minus
			// bottom 900 gives 180.
			toast = toast(con, R.drawable.btn_ptz_down_toast, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height - rect.bottom);
			break;
		case FgPreview.MD_LEFT: // 左
			// In portrait, side arrows move up by the status bar height. In landscape fieldy is 0,
			// so they stay centred.
			toast = toast(con, R.drawable.btn_ptz_left_toast, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, -fieldy);
			break;
		case FgPreview.MD_RIGHT: // 右
			toast = toast(con, R.drawable.btn_ptz_right_toast, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, -fieldy);
			break;
		case FgPreview.MD_LEFT_UP: // 左上
			toast = toast(con, R.drawable.btn_ptz_upleft_toast, Gravity.TOP | Gravity.LEFT, 0, rect.top);
			break;
		case FgPreview.MD_LEFT_DOWN: // 左下
			toast = toast(con, R.drawable.btn_ptz_downleft_toast, Gravity.BOTTOM | Gravity.LEFT, 0, height - rect.bottom);
			break;
		case FgPreview.MD_RIGHT_UP: // 右上
			toast = toast(con, R.drawable.btn_ptz_upright_toast, Gravity.TOP | Gravity.RIGHT, 0, rect.top);
			break;
		case FgPreview.MD_RIGHT_DOWN: // 右下
			toast = toast(con, R.drawable.btn_ptz_downright_toast, Gravity.BOTTOM | Gravity.RIGHT, 0, height - rect.bottom);
			break;
		}
	}
}

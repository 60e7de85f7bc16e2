package com.lorriro.helper;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message; it shows only when show() is called.
 */
public class ShowProgress {
	private Context context;
	private ProgressDialog dialog;

	public ShowProgress(Context context) {
		this.context = context;
		dialog = new ProgressDialog(context);
	}

	public void setMessage(int resId) {
		dialog.setMessage(context.getString(resId));
	}

	public void setMessage(String msg) {
		dialog.setMessage(msg);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

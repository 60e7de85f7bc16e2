package com.lorriro.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quanetia.R;

import java.util.Calendar;

/**
 * A date picker and a 24-hour time picker set to the given time. The caller sets the buttons;
 * pressing the positive one tells the OnDateTimeSetListener the picked time first.
 */
@SuppressWarnings("deprecation")
public class DateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private DatePicker datePicker;

	private TimePicker timePicker;

	private OnDateTimeSetListener onDateTimeSetListener;

	public DateTimePickerDialog(Context context, long time) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.date_time_date);
		timePicker = (TimePicker) view.findViewById(R.id.date_time_time);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		// The Integer setters and getters, since setHour/getHour need API 23 and minSdk is 21.
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		setTitle(R.string.devices_pick_time);
		setView(view);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.onDateTimeSetListener = listener;
	}

	/**
	 * The picked date and time (seconds 0) as a Calendar.
	 */
	public Calendar getTimeInMillis() {
		// Clearing focus commits a value still being typed into a picker field.
		datePicker.clearFocus();
		timePicker.clearFocus();
		Calendar c = Calendar.getInstance();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * setButton(text, listener) and setButton2 come here too; the positive button first tells the
	 * OnDateTimeSetListener, then the caller's listener.
	 */
	@Override
	public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
		if (whichButton != BUTTON_POSITIVE) {
			super.setButton(whichButton, text, listener);
			return;
		}
		super.setButton(whichButton, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onDateTimeSetListener != null) {
					onDateTimeSetListener.OnDateTimeSet(DateTimePickerDialog.this, getTimeInMillis().getTimeInMillis());
				}
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
	}
}

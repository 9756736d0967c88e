package com.fenvarix.evesalon.pickerwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker (layout date_time_dialog). mCalendar always holds the date and
 * time shown; callers take it when the user sets the dialog.
 */
public class DateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	public Calendar mCalendar = Calendar.getInstance();
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(context);
		addView(datePicker);
		addView(timePicker);
		timePicker.setOnTimeChangedListener(this);
		updateDateTime(mCalendar);
	}

	/** Shows a copy of c; the caller's calendar is left as it is. */
	public void updateDateTime(Calendar c) {
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
		// Set last: setHour reports the picker's old minute through onTimeChanged.
		mCalendar = (Calendar) c.clone();
	}

	/** Back to the current date and time. */
	public void reset() {
		updateDateTime(Calendar.getInstance());
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mCalendar.set(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
	}
}

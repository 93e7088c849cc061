/*
 * Shows five wheels for picking a date and time, starts them at the device's current moment, and
 * sends the chosen values through ClientManager when the save button is pressed. onCreateExt finds
 * the views and computes the text size, and init then fills every wheel; it needs mTextSize and
 * the wheel fields, so it must run after them. Year and month changes rebuild the day wheel
 * through updateDays, so its length always matches the chosen month. On save, each value is read
 * back from the wheel's displayed text with the unit stripped.
 */
package com.valvatec.fos.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.model.DateTime;
import com.valvatec.fos.view.ClickImageView;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SettingDateActivity extends BaseActivity {
	private ClickImageView backImage;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minWheel;

	private String mYearUnit;
	private String mMonthUnit;
	private String mDayUnit;
	private String mHourUnit;
	private String mMinUnit;

	private Calendar mCalendar;

	private int mTextSize;

	private TextView mSave;

	@Override
	protected void onCreateExt(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_date);
		backImage = this.findViewById(R.id.setting_back_image);

		mSave = this.findViewById(R.id.date_time_sync);
		// The save button turns white while focused and returns to the blue colour resource when
		// it loses focus.
		mSave.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSave.setTextColor(Color.WHITE);
				} else {
					mSave.setTextColor(getResources().getColor(R.color.blue));
				}
			}
		});
		backImage.setOnClickListener(this);
		mSave.setOnClickListener(this);

		yearWheel = this.findViewById(R.id.yearWheel);
		yearWheel.setCyclic(true);
		yearWheel.setDrawCenter(true);
		yearWheel.setLock(true);
		monthWheel = this.findViewById(R.id.monthWheel);
		monthWheel.setCyclic(true);
		monthWheel.setDrawCenter(true);
		monthWheel.setLock(true);
		dayWheel = this.findViewById(R.id.dayWheel);
		dayWheel.setCyclic(true);
		dayWheel.setDrawCenter(true);
		dayWheel.setLock(true);
		hourWheel = this.findViewById(R.id.hourWheel);
		hourWheel.setCyclic(true);
		hourWheel.setDrawCenter(true);
		hourWheel.setLock(true);
		minWheel = this.findViewById(R.id.minWheel);
		minWheel.setCyclic(true);
		minWheel.setDrawCenter(true);
		minWheel.setLock(true);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Dividing the pixel size by the screen density gives back a density-independent number
		// for the adapters; for example, 27 px at density 1.5 becomes 18.
		mTextSize = (int) (getResources().getDimensionPixelSize(R.dimen.textsize_18sp) / metrics.density);

	}

	@Override
	protected void init() {
		mYearUnit = getResources().getString(R.string.date_time_year);
		mMonthUnit = getResources().getString(R.string.date_time_month);
		mDayUnit = getResources().getString(R.string.date_time_day);
		mHourUnit = getResources().getString(R.string.date_time_hour);
		mMinUnit = getResources().getString(R.string.date_time_min);

		mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int startYear = 1970;
		int endYear = 2037;
		// The year wheel's item index is the offset from 1970, so a current year of 1980 becomes
		// item 10.
		year = year - startYear;
		DateTimeNumericAdapter yearAdapter = new DateTimeNumericAdapter(this, startYear, endYear, year, mYearUnit);
		yearAdapter.setTextSize(mTextSize);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(year);
		// The listener is added only after setCurrentItem, so the initial positioning does not
		// trigger updateDays.
		yearWheel.addChangingListener(dateListener);

		// Calendar.MONTH counts from 0, so it is already the item index; item 0 is shown as 1.
		int month = mCalendar.get(Calendar.MONTH);
		DateTimeNumericAdapter monthAdapter = new DateTimeNumericAdapter(this, 1, 12, month, mMonthUnit);
		monthAdapter.setTextSize(mTextSize);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(month);
		monthWheel.addChangingListener(dateListener);

		// This must follow the year and month setup, because updateDays reads both wheels' current
		// items to size the day wheel.
		updateDays(yearWheel, monthWheel, dayWheel);
		// Day items start at 0 for the 1st, so the calendar day is shifted down by one.
		int day = mCalendar.get(Calendar.DAY_OF_MONTH) - 1;
		dayWheel.setCurrentItem(day);

		// Hour and minute wheels get no change listener, since the day count does not depend on
		// them.
		int curHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		DateTimeNumericAdapter hourAdapter = new DateTimeNumericAdapter(this, 0, 23, curHour, mHourUnit);
		hourAdapter.setTextSize(mTextSize);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCurrentItem(curHour);

		int curMin = mCalendar.get(Calendar.MINUTE);
		DateTimeNumericAdapter minAdapter = new DateTimeNumericAdapter(this, 0, 59, curMin, mMinUnit);
		minAdapter.setTextSize(mTextSize);
		minWheel.setViewAdapter(minAdapter);
		minWheel.setCurrentItem(curMin);
	}

	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// A copy on the 1st gives the month's length: today's day (the 31st) would roll a shorter
		// month into the next, and mCalendar keeps today's day for the highlight.
		Calendar monthStart = (Calendar) mCalendar.clone();
		monthStart.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel starts at 1970, so its item index is an offset from that year
		monthStart.set(Calendar.YEAR, 1970 + year.getCurrentItem());
		monthStart.set(Calendar.MONTH, month.getCurrentItem());
		int maxDay = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
		DateTimeNumericAdapter dayAdapter = new DateTimeNumericAdapter(this, 1, maxDay, mCalendar.get(Calendar.DAY_OF_MONTH) - 1, mDayUnit);
		dayAdapter.setTextSize(mTextSize);
		day.setViewAdapter(dayAdapter);
		// Keeps the selected day inside the new month. For example, if the 31st (item 30) is
		// selected and the month changes to one with 30 days, min(30, 31) - 1 gives item 29, the
		// 30th.
		day.setCurrentItem(Math.min(maxDay, day.getCurrentItem() + 1) - 1, false);
	}

	/**
	 * Attached only to the year and month wheels. A year change matters for February, whose length
	 * moves between 28 and 29 days.
	 */
	OnWheelChangedListener dateListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(yearWheel, monthWheel, dayWheel);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_back_image:
			finish();
			break;
		case R.id.date_time_sync:
			// Each value is parsed from the wheel's displayed number, so the month sent is 1 to 12
			// rather than the zero-based item index.
			setTime(Integer.parseInt(getStringYear()), Integer.parseInt(getStringMonth()), Integer.parseInt(getStringDay()), Integer.parseInt(getStringHour()), Integer.parseInt(getStringMin()));
			showToast(R.string.sync_succ);
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * A numeric adapter that appends a unit to every label and highlights one item, marking the
	 * starting value.
	 */
	private class DateTimeNumericAdapter extends NumericWheelAdapter {

		/**
		 * The item index to highlight, given as an index rather than a displayed value (for
		 * example, day - 1).
		 */
		private int currentValue;

		/**
		 * The index most recently passed to getItem, which configureTextView compares against
		 * currentValue.
		 */
		private int currentItem;

		private String mUnit;

		public DateTimeNumericAdapter(Context context, int minValue, int maxValue, int current, String unit) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			mUnit = unit;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == currentValue) {
				// Opaque blue marks the item that matches the starting value.
				view.setTextColor(0xFF0000F0);
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before the superclass builds the view, so that configureTextView, called
			// while the view is built, sees this index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public CharSequence getItemText(int index) {
			return super.getItemText(index) + " " + mUnit;
		}
	}

	/**
	 * Packs the five values into a DateTime and sends it through the ClientManager singleton; no
	 * range check is made here.
	 */
	public void setTime(int year, int month, int day, int hour, int min) {
		DateTime dateTime = new DateTime();
		dateTime.setYear(year);
		dateTime.setMonth(month);
		dateTime.setDay(day);
		dateTime.setHour(hour);
		dateTime.setMinute(min);
		ClientManager.getInstance().sendSetDateTime(dateTime);
	}

	public String getStringYear() {
		DateTimeNumericAdapter yearAdatper = (DateTimeNumericAdapter) yearWheel.getViewAdapter();
		int currentYear = yearWheel.getCurrentItem();
		String year = yearAdatper.getItemText(currentYear).toString();
		// Labels have the form number, a space, then the unit; removing the unit and trimming
		// leaves only the digits for Integer.parseInt.
		return year.replace(mYearUnit, "").trim();
	}

	public String getStringMonth() {
		DateTimeNumericAdapter monthAdatper = (DateTimeNumericAdapter) monthWheel.getViewAdapter();
		int currentMonth = monthWheel.getCurrentItem();
		String month = monthAdatper.getItemText(currentMonth).toString();
		return month.replace(mMonthUnit, "").trim();
	}

	public String getStringDay() {
		DateTimeNumericAdapter dayAdatper = (DateTimeNumericAdapter) dayWheel.getViewAdapter();
		int currentDay = dayWheel.getCurrentItem();
		String day = dayAdatper.getItemText(currentDay).toString();
		return day.replace(mDayUnit, "").trim();
	}

	public String getStringHour() {
		// The cast is to the base adapter, but getItemText still runs the subclass override, so
		// the unit is present and is removed here.
		NumericWheelAdapter hourAdatper = (NumericWheelAdapter) hourWheel.getViewAdapter();
		int currentHour = hourWheel.getCurrentItem();
		String hour = hourAdatper.getItemText(currentHour).toString();
		return hour.replace(mHourUnit, "").trim();
	}

	public String getStringMin() {
		NumericWheelAdapter minAdatper = (NumericWheelAdapter) minWheel.getViewAdapter();
		int currentMin = minWheel.getCurrentItem();
		String min = minAdatper.getItemText(currentMin).toString();
		return min.replace(mMinUnit, "").trim();
	}
}

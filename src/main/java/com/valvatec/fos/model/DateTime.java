package com.valvatec.fos.model;

/**
 * The date and time sent to the device by set_date_time (as JSON, Gson).
 */
public class DateTime {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}

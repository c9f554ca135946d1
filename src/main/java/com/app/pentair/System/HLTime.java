package com.app.pentair.System;

import java.util.Calendar;
import java.util.Date;

/**
 * A local date and time as the controller sends it: year, month (1-12), dayOfWeek (0 = Sunday
 * .. 6), day of month, hour, minute, second, millisecond. On the wire it is these 8 shorts in
 * this order. Instances do not change.
 */
public class HLTime {

    private final short year;
    private final short month;
    private final short dayOfWeek;
    private final short day;
    private final short hour;
    private final short minute;
    private final short second;
    private final short millisecond;

    public HLTime(short year, short month, short dayOfWeek, short day, short hour, short minute,
                  short second, short millisecond) {
        this.year = year;
        this.month = month;
        this.dayOfWeek = dayOfWeek;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
    }

    /**
     * The date in the default time zone.
     */
    public HLTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        year = (short) cal.get(Calendar.YEAR);
        month = (short) (cal.get(Calendar.MONTH) + 1);
        dayOfWeek = (short) (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        day = (short) cal.get(Calendar.DAY_OF_MONTH);
        hour = (short) cal.get(Calendar.HOUR_OF_DAY);
        minute = (short) cal.get(Calendar.MINUTE);
        second = (short) cal.get(Calendar.SECOND);
        millisecond = (short) cal.get(Calendar.MILLISECOND);
    }

    /**
     * The same moment in the default time zone; dayOfWeek is not used.
     */
    public Date toDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        return cal.getTime();
    }

    public short getYear() {
        return year;
    }

    public short getMonth() {
        return month;
    }

    public short getDayOfWeek() {
        return dayOfWeek;
    }

    public short getDay() {
        return day;
    }

    public short getHour() {
        return hour;
    }

    public short getMinute() {
        return minute;
    }

    public short getSecond() {
        return second;
    }

    public short getMillisecond() {
        return millisecond;
    }
}

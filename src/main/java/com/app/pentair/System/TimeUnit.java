/*
 * Represents a time slot that begins at start, in milliseconds since the epoch, and covers span
 * more milliseconds, along with the locale read from the context when the slot is built. belongsTo
 * tests whether a timestamp falls inside the slot. The to... methods split the start instant into
 * calendar fields or format it as text, all in the device default time zone. The Calendar-based
 * methods use the default locale, and the SimpleDateFormat-based ones use the stored locale. Two
 * mark flags can be raised directly, or by setMark when the slot's start lines up with a larger
 * repeating period counted from an absolute start; no shown code clears them.
 */
package com.app.pentair.System;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

    public class TimeUnit
    {
        private long start;
        private long span;
        private boolean mark1 = false;
        private boolean mark2 = false;
        /**
         * Used only by the SimpleDateFormat patterns, so month names, weekday names and AM/PM
         * markers follow the context's language rather than the default locale.
         */
        private Locale locale;

        public TimeUnit(Context context, long start, long span)
        {
            setStart(start);
            setSpan(span);
            // From API 24 the configuration holds a locale list, and the first entry is the
            // primary one; older releases expose only the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().
                        getConfiguration().getLocales().get(0);
            } else{
                locale = context.getResources().getConfiguration().locale;
            }
        }


        public boolean belongsTo(long testVal)
        {
            boolean result = false;
            // Both ends are inclusive. With start 1000 and span 500, both 1000 and 1500 belong, so
            // a following slot that starts at 1500 also claims 1500.
            if((start <= testVal) && (testVal <= start + span))
                result = true;

            return result;
        }

        public Date toDate()
        {
            return new Date(start);            //Epoc Unix 1970
        }


        public String toString()
        {
            // toLocaleString formats with the default locale, not the stored one.
            return toDate().toLocaleString();
        }


        public long getStart()
        {
            return start;
        }


        public void setStart(long start)
        {
            this.start = start;
        }


        public long getSpan()
        {
            return span;
        }


        public void setSpan(long span)
        {
            this.span = span;
        }


        public String toDayOfMonthNumberAsString()
        {
            Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance uses the default time zone, so the same start can yield a
            // different day on devices set to other zones.
            calendar.setTime(new Date(start));

            return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }


        public int toDayOfMonthNumber()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            return calendar.get(Calendar.DAY_OF_MONTH);
        }


        public String toYearNumberAsString()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            return String.valueOf(calendar.get(Calendar.YEAR));
        }


        public int toYearNumber()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            return calendar.get(Calendar.YEAR);
        }


        public String toDayOfWeekNumberAsString()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        }


        public int toDayOfWeekNumber()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            // DAY_OF_WEEK counts from 1 for Sunday to 7 for Saturday.
            return calendar.get(Calendar.DAY_OF_WEEK);
        }


        public String toHourOfTheDayNumberAsString()
        {
            // KK gives the hour 00 to 11 with two digits, and a adds the AM/PM marker in the
            // stored locale, so 13:00 formats as 01PM in English.
            SimpleDateFormat sdf = new SimpleDateFormat("KKa", locale);
            Date d = new Date(start);

            String result = sdf.format(d);

            // Drops one leading zero: 01PM becomes 1PM, and midnight, 00AM, becomes 0AM.
            if((result.substring(0,1).equals("0")) && (result.length() > 1))
                result = result.substring(1, result.length());

            return result;
        }


        public int toHourOfTheDayNumber()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            // HOUR_OF_DAY runs from 0 to 23, unlike the 12-hour text version.
            return calendar.get(Calendar.HOUR_OF_DAY);
        }


        public String toMinuteWithinHourNumberAsString()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            // Not zero-padded, so 9:05 gives 5.
            return String.valueOf(calendar.get(Calendar.MINUTE));
        }


        public String toHourAndMinuteAsString()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            Date date = calendar.getTime();
            // hh pads the 12-hour hour to two digits, so 13:05 formats as 01:05 PM in English.
            SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a", locale);

            return sdfs.format(date);
        }


        public int toMinuteWithinHourNumber()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            return calendar.get(Calendar.MINUTE);
        }


        public String toFullMonthName()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            SimpleDateFormat month_date = new SimpleDateFormat("MMMM", locale);

            return month_date.format(calendar.getTime());
        }


        public String toShortMonthName()
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(start));

            SimpleDateFormat month_date = new SimpleDateFormat("MMM", locale);

            return month_date.format(calendar.getTime());
        }


        public String toWeekDayName()
        {
            // Fewer than four E letters selects the abbreviated weekday name, such as Mon in
            // English.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", locale);

            return sdf.format(new Date(start));
        }


        public String toWeekDayNameShort()
        {
            // Two E letters fall in the same abbreviated range as three.
            SimpleDateFormat sdf = new SimpleDateFormat("EE", locale);

            return sdf.format(new Date(start));
        }


        public void setMark(int level)
        {
            // Any level other than 1, including 0 or 3, raises mark2.
            if(level == 1)
                mark1 = true;
            else
                mark2 = true;
        }


        public void setMark(int level, long unitTimeSpan, long absStart)
        {
            toHourOfTheDayNumberAsString();
            toMinuteWithinHourNumberAsString();

            // Offset of this slot from the absolute start; the remainder below is its position
            // inside the current unitTimeSpan period.
            long relStart = (start - absStart);
            // Example: with absStart 0, unitTimeSpan 3600000 and span 900000, a slot at 3600000
            // gives match 0 and is marked, while one at 4500000 gives 900000 and is not. A
            // unitTimeSpan of zero throws ArithmeticException. A start before absStart yields a
            // negative remainder, which is below span and so marks the slot.
            long match = (relStart % unitTimeSpan);

            if(match < span)                          //Marks units whose start falls at the beginning of a unitTimeSpan period
            {
                // Unlike the one-argument overload, levels other than 1 and 2 change nothing here.
                switch(level)
                {
                    case 1:
                        mark1 = true;
                        break;
                    case 2:
                        mark2 = true;
                        break;
                }
            }
        }

        public boolean isMark1()
        {
            return mark1;
        }


        public boolean isMark2()
        {
            return mark2;
        }
    }

// Stand-in for the CosmoCalendar library (com.applikeysolutions.cosmocalendar): one calendar date.
package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;

public class Day {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    // Only the date is kept; the time of day is ignored.
    public Day(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    // The date at midnight, in the default time zone.
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Day)) {
            return false;
        }
        Day day = (Day) o;
        return year == day.year && month == day.month && dayOfMonth == day.dayOfMonth;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + dayOfMonth;
    }
}

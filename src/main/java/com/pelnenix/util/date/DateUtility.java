package com.pelnenix.util.date;

import java.util.Calendar;

public class DateUtility {

    /**
     * True when both calendars fall on the same calendar day, false when either is null.
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        return first != null && second != null
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}

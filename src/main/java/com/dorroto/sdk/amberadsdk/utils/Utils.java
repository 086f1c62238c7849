package com.dorroto.sdk.amberadsdk.utils;

import java.util.Calendar;

public class Utils {

    private Utils() {
    }

    /**
     * Whether both times fall on the same calendar day in the device's time zone.
     */
    public static boolean isTheSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        // Both fields are needed, because the same day of year in different years is a different
        // day. Both calendars use the device's default zone.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }
}

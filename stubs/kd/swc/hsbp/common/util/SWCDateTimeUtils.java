// Stand-in for the HR base layer: date helpers.
package kd.swc.hsbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Reads year and one-based month through a default-zone Calendar.
 */
public final class SWCDateTimeUtils {

    private SWCDateTimeUtils() {
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}

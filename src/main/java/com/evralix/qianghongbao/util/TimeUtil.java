package com.evralix.qianghongbao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time formatting.
 */
public class TimeUtil {

    /** Formats epoch milliseconds with the given SimpleDateFormat pattern, in the default time zone. */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.format(new Date(currentTime));
    }
}

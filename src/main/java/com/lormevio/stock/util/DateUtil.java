/*
 * Formats dates with one shared static SimpleDateFormat, whose pattern is replaced on every call
 * before formatting.
 */
package com.lormevio.stock.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final Date date = new Date();
    private static final Calendar calendar = Calendar.getInstance();

    public static String formatDate(Date date, String patten) {
        // A null date or a blank pattern returns an empty string instead of throwing.
        if (date == null || StringUtils.isBlank(patten)) {
            return "";
        }
        dateFormat.applyPattern(patten);
        return dateFormat.format(date);
    }

}

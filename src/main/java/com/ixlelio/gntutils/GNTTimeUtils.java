package com.ixlelio.gntutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class to handle time in the same style.
 *
 */

public class GNTTimeUtils {

    /**
     * Get the time elapsed since 'timeString' (UTC, must be in this format: yyyy-MM-dd HH:mm:ss)
     * @param timeString String with the time in this format: yyyy-MM-dd HH:mm:ss
     * i.e. now, 13h, 14m
     * @return String with the time in the same style, empty if the time can't be parsed.
     */
    public static String getTimeString(String timeString) {
        try {
            // A new formatter per call, so concurrent callers never share a SimpleDateFormat
            // instance.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A null string throws here uncaught; only ParseException returns "".
            Date myDate = simpleDateFormat.parse(timeString);
            // A future time gives a negative difference. Every component is then negative, no
            // branch matches, and the result is "now".
            long time = System.currentTimeMillis() - myDate.getTime();

            int seconds = (int) (time / 1000) % 60 ;
            int minutes = (int) ((time / (1000*60)) % 60);
            int hours   = (int) ((time / (1000*60*60)) % 24);
            int day   = (int) ((time / (1000*60*60*24)) % 365);
            // The long cast keeps 1000*60*60*24*365 = 31,536,000,000 from overflowing int.
            int years = (int) (time / ((long)1000*60*60*24*365));

            String time_string = "";

            if (years > 0) {
                time_string = time_string + String.valueOf(years) + "y";
            }
            else if (years == 0 && day > 0) {
                time_string = time_string + String.valueOf(day) + "d";
            }
            else if (years == 0 && hours > 0) {
                time_string = time_string + String.valueOf(hours) + "h";
            }
            else if (years == 0 && day == 0 && minutes > 0) {
                // Minutes and seconds are zero-padded and hours are not: 185000 ms gives "03m",
                // 90061000 ms gives "1d".
                time_string = time_string + ((minutes < 10) ? "0" : "") + String.valueOf(minutes) + "m";
            }
            else if (years == 0 && day == 0 && hours == 0 && seconds >= 0) {
                time_string = time_string + ((seconds < 10) ? "0" : "") + String.valueOf(seconds) + "s";
            }
            if (time_string.equals("")) {
                time_string = "now";
            }
            return time_string;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  "";
    }
}

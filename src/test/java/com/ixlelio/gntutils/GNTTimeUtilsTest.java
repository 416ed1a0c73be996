/*
 * Checks that GNTTimeUtils.getTimeString turns a UTC "yyyy-MM-dd HH:mm:ss" timestamp into the
 * elapsed time in its largest unit, and gives an empty string for unparseable text. utcAgo builds
 * such a timestamp for a moment millis before now.
 */
package com.ixlelio.gntutils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GNTTimeUtilsTest {

    private static String utcAgo(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void elapsedTimeIsShownInItsLargestUnit() {
        // The format drops milliseconds, so a timestamp can read up to a second short; the extra 5
        // s or 60 s keeps each value past its whole unit.
        assertEquals("3d", GNTTimeUtils.getTimeString(utcAgo(3L * 24 * 3600 * 1000 + 5000)));
        assertEquals("2h", GNTTimeUtils.getTimeString(utcAgo(2L * 3600 * 1000 + 5000)));
        assertEquals("05m", GNTTimeUtils.getTimeString(utcAgo(5L * 60 * 1000 + 5000)));
        assertEquals("2y", GNTTimeUtils.getTimeString(utcAgo(2L * 365 * 24 * 3600 * 1000 + 60000)));
        assertEquals("", GNTTimeUtils.getTimeString("not a date"));
    }
}

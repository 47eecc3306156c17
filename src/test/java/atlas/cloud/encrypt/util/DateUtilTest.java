/*
 * Pins DateUtil's format detection, its text and millisecond conversions, and its calendar-day
 * differences against literal inputs.
 */
package atlas.cloud.encrypt.util;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DateUtilTest {

    @Test
    void formatsAreRecognised() {
        // The detected pattern follows the digit widths of the input: one-digit month, day and
        // hour give M, d and H, and a three-digit fraction gives SSS.
        assertEquals("yyyy/M/d H:m:s.SSS", DateUtil.getDatetimeFormat("2023/5/9 1:1:2.123"));
        assertEquals("yyyy-M-d H:mm:ss.SS", DateUtil.getDatetimeFormat("2023-5-9 9:00:00.12"));
        // With two-digit fields and a three-digit fraction, the detected pattern stops at the
        // seconds.
        assertEquals("yyyy-MM-dd HH:mm:ss", DateUtil.getDatetimeFormat("2023-05-29 09:00:00.123"));
        assertEquals("yyyy/MM/dd HH:mm:ss", DateUtil.getDatetimeFormat("2023/05/09 10:01:02"));
        assertEquals("yyyy/M/d", DateUtil.getDatetimeFormat("2023/5/9"));
        // Leading and trailing spaces are ignored.
        assertEquals("yyyy-MM-dd HH:mm:ss", DateUtil.getDatetimeFormat(" 2023-05-29 09:00:00 "));
        assertEquals("yyyy-M-dd", DateUtil.getDatetimeFormat("2023-5-29"));
        assertEquals("yyyy.MM.dd", DateUtil.getDatetimeFormat("2023.05.09"));
        assertEquals("yyyyMMdd", DateUtil.getDatetimeFormat("20230509"));
        assertEquals("yyyy年", DateUtil.getDatetimeFormat("2023年"));
        // Chinese-style text with one-digit month and day still gives MM and dd.
        assertEquals("yyyy年MM月dd日", DateUtil.getDatetimeFormat("2020年1月1日"));
        // A 13-digit millisecond number is not recognised as date text.
        assertNull(DateUtil.getDatetimeFormat("1699410608902"));
    }

    @Test
    void textAndTimestampsConvert() throws Exception {
        assertEquals("20230529", DateUtil.timeStamp2Date("2023-05-29 09:00:00", "yyyyMMdd"));
        // A null pattern gives yyyy-MM-dd HH:mm:ss output and drops the fraction.
        assertEquals("2023-05-29 09:00:00", DateUtil.timeStamp2Date("2023-05-29 09:00:00.123", null));
        Long millis = DateUtil.convert2Timestamp("2023-05-29 09:00:00");
        // Millisecond text given to timeStamp2Date is read as a timestamp and converts back to the
        // original time.
        assertEquals("2023-05-29 09:00:00", DateUtil.timeStamp2Date(String.valueOf(millis), null));
        assertEquals(1699410608902L, DateUtil.convert2Timestamp("1699410608902"));
        // The text "null" gives an empty string.
        assertEquals("", DateUtil.timeStamp2Date("null", null));
        // Unparseable or empty text gives null instead of throwing.
        assertNull(DateUtil.convert2Timestamp("abc"));
        assertNull(DateUtil.convert2Timestamp(""));
    }

    @Test
    void intervalDaysCountCalendarDays() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 30 Dec to 2 Jan crosses a year boundary and counts as 3, and the reversed order gives
        // -3.
        assertEquals(3, DateUtil.calIntervalDays(f.parse("2023-12-30 10:00"), f.parse("2024-01-02 10:00")));
        assertEquals(-3, DateUtil.calIntervalDays(f.parse("2024-01-02 10:00"), f.parse("2023-12-30 10:00")));
        // Time of day is ignored: 1 Mar 23:00 to 15 Mar 01:00 is 14 calendar days, although only
        // 13 days and 2 hours pass.
        assertEquals(14, DateUtil.calIntervalDays(f.parse("2024-03-01 23:00"), f.parse("2024-03-15 01:00")));
    }
}

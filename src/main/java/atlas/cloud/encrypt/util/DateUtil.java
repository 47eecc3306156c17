/*
 * Static helpers for day counts, current year or month strings, "time ago" epoch values, and
 * converting between date strings and epoch milliseconds. getDatetimeFormat guesses a
 * SimpleDateFormat pattern from a string's shape by trying regexes in a fixed order.
 * timeStamp2Date and convert2Timestamp parse with that pattern, and when no pattern fits they read
 * the input as epoch milliseconds. No state is shared: each call builds its own Calendar, patterns
 * and formatters in the JVM default zone.
 */
package atlas.cloud.encrypt.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DateUtil
{

  /***
   * 功 能：计算两个日期之间间隔的天数
   * date，类型为Date类型数据，为生产日期或检测日期可用此方法计算相差的天数。
   */
  public static int calIntervalDays(Date d1, Date d2)
  {
    // Both instants become calendar dates in the default zone, so the time of day is dropped:
    // 23:59 on one day and 00:01 on the next count as 1 day apart. The result is negative when d2
    // falls on an earlier date than d1.
    ZoneId zone = ZoneId.systemDefault();
    LocalDate day1 = Instant.ofEpochMilli(d1.getTime()).atZone(zone).toLocalDate();
    LocalDate day2 = Instant.ofEpochMilli(d2.getTime()).atZone(zone).toLocalDate();

    return (int) ChronoUnit.DAYS.between(day1, day2);
  }

  /**获取年
   */
  public static String getCurrentYear()
  {
    Calendar date = Calendar.getInstance();
    return String.valueOf(date.get(Calendar.YEAR));
  }

  /**获取年月
   */
  public static String getCurrentYearMonth()
  {
    Calendar date = Calendar.getInstance();
    String year = String.valueOf(date.get(Calendar.YEAR));
    // Calendar.MONTH is zero-based, so January is 0 and needs the +1. A single digit is then
    // padded, so March 2024 gives "202403".
    String month = String.valueOf(date.get(Calendar.MONTH)+1);
    if(month.length()==1) {
    	month = "0" + month;
    }
    return year + month;
  }

  /**
   * 时间戳转换为指定格式日期
   *
   * @param seconds 精确到毫秒的字符串
   * @param format
   * @return
   */
  public static String timeStamp2Date(String seconds,String format) {
  // The literal text "null" is treated the same as a missing value.
  if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
     return "";
  }
  if(format == null || format.isEmpty()){
  	format = "yyyy-MM-dd HH:mm:ss";
  }
  // A recognised shape is parsed and reformatted. Anything else falls through to the
  // epoch-millisecond branch.
  String originFormat = getDatetimeFormat(seconds);
  if (StringUtils.isNotBlank(originFormat)) {
    // getDatetimeFormat may have matched only the first 19 characters, so the input is cut to the
    // pattern's length. For example, "2023-05-29 09:00:00.123" gets "yyyy-MM-dd HH:mm:ss" and
    // becomes "2023-05-29 09:00:00".
    if (seconds.length() > originFormat.length()) {
      seconds = seconds.substring(0, originFormat.length());
    }
    // When the source pattern already equals the target, the input is returned without parsing.
    if (originFormat.equals(format)) {
      return seconds;
    }
    SimpleDateFormat sdf = new SimpleDateFormat(originFormat);
    try {
      Date d = sdf.parse(seconds);
      SimpleDateFormat sdf2 = new SimpleDateFormat(format);
      return sdf2.format(d);
    } catch (Exception e) {
      e.printStackTrace();
      return seconds;
    }

  } else {
    // No pattern matched, so the text is read as epoch milliseconds: "1699410608902" is formatted
    // in the default zone. Non-numeric text comes back unchanged.
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    try {
      return sdf.format(new Date(Long.valueOf(seconds)));
    } catch (NumberFormatException e) {
      return seconds;
    }
  }
}

  /**
   * 获取返回的指定时间字符串转换为时间戳
   *
   * @param seconds
   * @return
   * @throws ParseException
   */
  public static Long convert2Timestamp(String seconds) throws ParseException {
    // A missing value gives null. Any later parse or number failure is caught below and also gives
    // null, so callers get null, not an exception.
    if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
      return null;
    }
    try {
      // The input is not truncated here. SimpleDateFormat.parse reads from the start and ignores
      // trailing text, so "2023-05-29 09:00:00.123" resolves to the whole second. An eight-digit
      // string such as "20230529" is read as a date, never as milliseconds.
      String originFormat = getDatetimeFormat(seconds);
      if (StringUtils.isNotBlank(originFormat)) {
        SimpleDateFormat sdf = new SimpleDateFormat(originFormat);
        Date d = sdf.parse(seconds);
        return d.getTime();
      } else {
        return Long.valueOf(seconds);
      }
    } catch (Exception e) {
      return null;
    }

  }

  /**
   * 自动判断时间格式 按照常用10种格式自动判断
   *
   * @param date 时间字符串
   * @return 判断到的格式字符串
   */
  public static String getDatetimeFormat(String date) {
    // Strings holding '-' or '/' together with ':' are cut to 19 characters, the width of
    // "yyyy-MM-dd HH:mm:ss". Zero-padded timestamps with trailing fractions or zones then match
    // the plain date-time regex.
    date = date.trim();
    if (date.contains("-") && date.contains(":")) {
      if (date.length() > 19) {
        date = date.substring(0, 19);
      }
    } else {
      if (date.contains("/") && date.contains(":")) {
        if (date.length() > 19) {
          date = date.substring(0, 19);
        }
      }
    }
    String slashDateTimeFracRegex = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}"
        + ".[0-9]{1,}";
    String dashDateTimeFracRegex = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}" +
        ".[0-9]{1,}";
    String slashDateTimeRegex = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}";
    // "yyyy/M/d HH:mm:ss"
    String slashDateRegex = "[0-9]{4}/[0-9]{1,2}/[0-9]{1,2}"; // "yyyy/M/d"
    // Unlike the slash form, this dash date-time regex needs two-digit hour, minute and second
    // fields.
    String dashDateTimeRegex = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2} [0-9]{2}:[0-9]{2}:[0-9]{2}";
    // "yyyy-M-d HH:mm:ss"
    String dashDateRegex = "[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}"; // "yyyy-M-d"
    String dotDateRegex = "[0-9]{4}\\.[0-9]{1,2}\\.[0-9]{1,2}"; // "yyyy.M.d"
    String compactDateRegex = "[0-9]{8}"; // yyyyMMdd
    String yearChineseRegex = "[0-9]{4}年"; // "yyyy年"

    String chineseDateRegex = "[0-9]{4}年[0-9]{1,2}月[0-9]{1,2}日"; // "yyyy年M月d日"



    // matches() tests the whole string, and the longer forms are tried first. Each branch repeats
    // M, d, H, m, s and S to the width of the matched field, so "2023/5/9 9:05:00" yields
    // "yyyy/M/d H:mm:ss".
    boolean slashDateTimeFracMatch = Pattern.compile(slashDateTimeFracRegex).matcher(date).matches();
    if (slashDateTimeFracMatch) {
      String[] times = date.split(" ");
      String[] arr = times[0].split("/");
      String[] arr1 = times[1].split(":");
      String[] split = arr1[2].split("\\.");
      return "yyyy/" + StringUtils.repeat("M", arr[1].length()) + "/" + StringUtils.repeat("d",
          arr[2].length()) + " " + StringUtils.repeat("H", arr1[0].length()) + ":" + StringUtils
          .repeat("m", arr1[1].length()) + ":" + StringUtils.repeat("s", split[0].length()) + "." +
          StringUtils.repeat("S", split[1].length());
    }
    boolean dashDateTimeFracMatch = Pattern.compile(dashDateTimeFracRegex).matcher(date).matches();
    if (dashDateTimeFracMatch) {
      String[] times = date.split(" ");
      String[] arr = times[0].split("-");
      String[] arr1 = times[1].split(":");
      String[] split = arr1[2].split("\\.");
      return "yyyy-" + StringUtils.repeat("M", arr[1].length()) + "-" + StringUtils.repeat("d",
          arr[2].length()) + " " + StringUtils.repeat("H", arr1[0].length()) + ":" + StringUtils
          .repeat("m", arr1[1].length()) + ":" + StringUtils.repeat("s", split[0].length()) + "." +
          StringUtils.repeat("S", split[1].length());
    }
    boolean slashDateTimeMatch = Pattern.compile(slashDateTimeRegex).matcher(date).matches();
    if (slashDateTimeMatch) {
      String[] times = date.split(" ");
      String[] arr = times[0].split("/");
      String[] arr1 = times[1].split(":");
      return "yyyy/" + StringUtils.repeat("M", arr[1].length()) + "/" + StringUtils.repeat("d",
          arr[2].length()) + " " + StringUtils.repeat("H", arr1[0].length()) + ":" + StringUtils
          .repeat("m", arr1[1].length()) + ":" + StringUtils.repeat("s", arr1[2].length());
    }
    boolean slashDateMatch = Pattern.compile(slashDateRegex).matcher(date).matches();
    if (slashDateMatch) {
      String[] arr = date.split("/");
      return "yyyy/" + StringUtils.repeat("M", arr[1].length()) + "/" + StringUtils.repeat("d",
          arr[2].length());
    }
    boolean dashDateTimeMatch = Pattern.compile(dashDateTimeRegex).matcher(date).matches();
    if (dashDateTimeMatch) {
      String[] times = date.split(" ");
      String[] arr = times[0].split("-");
      String[] arr1 = times[1].split(":");
      return "yyyy-" + StringUtils.repeat("M", arr[1].length()) + "-" + StringUtils.repeat("d",
          arr[2].length()) + " " + StringUtils.repeat("H", arr1[0].length()) + ":" + StringUtils
          .repeat("m", arr1[1].length()) + ":" + StringUtils.repeat("s", arr1[2].length());
    }
    boolean dashDateMatch = Pattern.compile(dashDateRegex).matcher(date).matches();
    if (dashDateMatch) {
      String[] arr = date.split("-");
      return "yyyy-" + StringUtils.repeat("M", arr[1].length()) + "-" + StringUtils.repeat("d",
          arr[2].length());
    }
    boolean dotDateMatch = Pattern.compile(dotDateRegex).matcher(date).matches();
    if (dotDateMatch) {
      String[] arr = date.split("\\.");
      return "yyyy." + StringUtils.repeat("M", arr[1].length()) + "." + StringUtils.repeat("d",
          arr[2].length());
    }

    // Any eight digits are taken as yyyyMMdd.
    boolean compactDateMatch = Pattern.compile(compactDateRegex).matcher(date).matches();
    if (compactDateMatch) {
      return "yyyyMMdd";
    }

    boolean yearChineseMatch = Pattern.compile(yearChineseRegex).matcher(date).matches();
    if (yearChineseMatch) {
      return "yyyy年";
    }

    boolean chineseDateMatch = Pattern.compile(chineseDateRegex).matcher(date).matches();
    if (chineseDateMatch) {
      return "yyyy年MM月dd日";
    }

    // Null means no known shape matched. Both conversion methods then treat the string as epoch
    // milliseconds.
    return null;
  }


    /**
     * 获取若干年前的时间戳
     */
    public static long getYearAgoTime(int agoNum){
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day when it is out of range, so one year back from Feb 29 gives
        // Feb 28. A negative agoNum moves forward in time.
        cal.add(Calendar.YEAR,-agoNum);
        return cal.getTimeInMillis();
    }
    /**
     * 获取若干个月前的时间
     * @param agoNum
     * @return
     */
    public static long getMonthAgoTime(int agoNum){
        Calendar cal = Calendar.getInstance();
        // The day is clamped here too: one month back from March 31 lands on the last day of
        // February.
        cal.add(Calendar.MONTH,-agoNum);
        return cal.getTimeInMillis();
    }
    /**
     * 获取若干天前的时间
     * @param agoNum
     * @return
     */
    public static long getDateAgoTime(int agoNum){
        Calendar cal = Calendar.getInstance();
        // Going back across the start of a month or year rolls the month and year as well.
        cal.add(Calendar.DAY_OF_MONTH,-agoNum);
        return cal.getTimeInMillis();
    }

    /**
     * 获取前几个钟时间
     *
     * @param agoNum
     * @return
     */
    public static long getHourAgoTime(int agoNum) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, -agoNum);
        return cal.getTimeInMillis();
    }

    /**
     * 获取系统时间
     *
     * @return
     */
  public static final Timestamp getSysTime()
  {
    return new Timestamp(System.currentTimeMillis());
  }


  /**
   * Prints the patterns inferred for a Chinese-style date and a dash date-time, then formats a
   * millisecond string with the default pattern.
   */
  public static void main(String[] args) throws ParseException {
    String originFormat = DateUtil.getDatetimeFormat("2020年01月01日");
    System.out.println(originFormat);
    String f = DateUtil.getDatetimeFormat("2023-05-29 09:00:00");
    System.out.println(f);
    String s = DateUtil.timeStamp2Date("1699410608902",null);
    System.out.println(s);
  }
}

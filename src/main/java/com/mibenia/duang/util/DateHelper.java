/*
 * Converts between epoch milliseconds, Date objects and several string forms used for display,
 * including relative times, Chinese numerals and weekday names. Most parsing goes through the
 * pattern "yyyy-MM-dd" or the full DEFAULT_DATE_FORMAT pattern. nowDate, converToString and
 * converToDate together give today's midnight, which createNewDate and millisecondInterval use as
 * their reference point. getDaXie and getDayOfWeekString are lookup helpers called by
 * getDateString. All formatters here use the device's default time zone and locale.
 */
package com.mibenia.duang.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

@SuppressLint("SimpleDateFormat")
public class DateHelper
{

  /**
   * Shared static formatter; getDateString expects its input in exactly this pattern.
   */
  public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Uses hh, so hours are on a 12-hour clock with no AM/PM marker.
   */
  private static final SimpleDateFormat sMemoShowDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");

  private static final PrettyTime PRETTY_TIME = new PrettyTime();

  public static String getGridDate(Context context, long startTime)
  {
    Date d = new Date(startTime);
    // Produces a relative phrase such as "moments ago" from the shared PrettyTime instance; the
    // context argument is not used.
    return PRETTY_TIME.format(d);
  }

  public static String getMemoDate(Context context, long startTime)
  {
    Date date = new Date(startTime);
    return sMemoShowDateFormat.format(date) ;
  }

  /**
   *
   * @param date		日期
   * @param style		0：星期,1：天,2：月,3：时分,4：汉字的起始年份,5：年月,6：汉字的年月,7：中文的年月日,8：标准的年月日
   * @return  日期
   */
  public static String getDateString(String date, int style)
  {
    StringBuilder sb = new StringBuilder();
    try
    {
      // A string that does not match DEFAULT_DATE_FORMAT throws here, and the method then returns
      // an empty string.
      Date day = DEFAULT_DATE_FORMAT.parse(date);
      Calendar now = Calendar.getInstance();
      now.setTime(day);
      switch (style)
      {
        case 0:
          // Calendar numbers Sunday as 1, so subtracting 1 gives 0 for Sunday to 6 for Saturday,
          // which matches getDayOfWeekString.
          sb.append(getDayOfWeekString(now.get(Calendar.DAY_OF_WEEK) - 1));
          break;
        case 1:
          sb.append(new SimpleDateFormat("dd").format(day));
          break;
        case 2:
          sb.append(getDaXie(now.get(Calendar.MONTH) + 1));
          sb.append("月");
          break;
        case 3:
          sb.append(new SimpleDateFormat("HH:mm").format(day));
          break;
        case 4:
          // Each year digit becomes its own Chinese numeral followed by a space, so four digits
          // give four numerals with a trailing space.
          char[] year = new SimpleDateFormat("yyyy").format(day).toCharArray();
          for (int i = 0; i < year.length; i++)
          {
            sb.append(getDaXie(Integer.parseInt(String.valueOf(year[i]))));
            sb.append(" ");
          }
          break;
        case 5:
          sb.append(new SimpleDateFormat("yyyy-MM").format(day));
          break;
        case 6:
          // Same per-digit conversion as style 4 but with no spaces between digits, then a space,
          // the month numeral and the month character.
          char[] y = new SimpleDateFormat("yyyy").format(day).toCharArray();
          for (int i = 0; i < y.length; i++)
          {
            sb.append(getDaXie(Integer.parseInt(String.valueOf(y[i]))));
          }
          sb.append(" ");
          sb.append(getDaXie(now.get(Calendar.MONTH) + 1));
          sb.append("月");
          break;
        case 7:
          sb.append(new SimpleDateFormat("yyyy年MM月dd日").format(day));
          break;
        case 8:
          sb.append(new SimpleDateFormat("yyyy-MM-dd").format(day));
          // Any style outside 0 to 8 falls through and leaves the builder empty.
          break;
      }
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    return sb.toString();
  }

  public static String makeDateString(int year, int month, int day)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("").append(year).append("-");
    // Zero-pads month and day to two digits, so month 3 and day 7 become "03" and "07", giving a
    // string converToDate can parse.
    if (month < 10)
      sb.append("0");
    sb.append(month).append("-");
    if (day < 10)
      sb.append("0");
    sb.append(day);
    return sb.toString();
  }

  public static Date converToDate(String date)
  {
    Date d = null;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    try
    {
      d = df.parse(date);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
      // On a parse failure the current date and time, not midnight, is returned instead of null.
      d= new Date();
    }
    return d;
  }
  /**
   * Truncates reminder_time to midnight, then for type 1 moves it into the current month and for
   * type 2 into the current year, pushing it one month or one year ahead if that lands before
   * today's midnight. For example, with type 1, a reminder on the 5th and today being the 10th
   * gives the 5th of next month. Other types return just the truncated date.
   */
  public static Date createNewDate(Date reminder_time, int type)
  {
    Calendar rt = Calendar.getInstance();
    rt.setTime(reminder_time);
    rt.set(Calendar.HOUR_OF_DAY, 0);
    rt.set(Calendar.MINUTE, 0);
    rt.set(Calendar.SECOND, 0);
    rt.set(Calendar.MILLISECOND, 0);
    Calendar now = Calendar.getInstance();
    // Formatting and re-parsing today's date drops the time of day, so now holds today's midnight
    // for the comparisons below.
    now.setTime(converToDate(makeDateString(now.get(Calendar.YEAR),
            now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))));
    switch (type)
    {
      case 1:
        int day = rt.get(Calendar.DAY_OF_MONTH);
        rt.set(Calendar.DAY_OF_MONTH, 1);
        rt.set(Calendar.YEAR, now.get(Calendar.YEAR));
        rt.set(Calendar.MONTH, now.get(Calendar.MONTH));
        rt.set(Calendar.DAY_OF_MONTH, Math.min(day, rt.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (rt.getTimeInMillis() < now.getTimeInMillis())
        {
          rt.set(Calendar.DAY_OF_MONTH, 1);
          rt.add(Calendar.MONTH, 1);
          rt.set(Calendar.DAY_OF_MONTH, Math.min(day, rt.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        break;
      case 2:
        rt.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (rt.getTimeInMillis() < now.getTimeInMillis())
        {
          rt.add(Calendar.YEAR, 1);
        }
        break;
      default:
        break;
    }
    return rt.getTime();
  }

  public static Date nowDate()
  {
    try
    {
      // Round-trips through "yyyy-MM-dd" to strip the time of day, so the result is today's
      // midnight.
      Date now = converToDate(converToString(new Date()));
      return now;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public static String converToString(Date date)
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
    return f.format(date);
  }

  /**
   * 两个日子相差毫秒数
   */
  public static long millisecondInterval(Date startDate)
  {
    long diff = 0;
    try
    {
      Date endDate = nowDate();
      // Positive when startDate is after today's midnight; if anything throws, such as a null
      // startDate, the result stays 0.
      diff = startDate.getTime() - endDate.getTime();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return diff;
  }

  public static int dayInterval(long ms)
  {
    // Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives minus
    // 1.
    return (int) (ms / (24 * 60 * 60 * 1000));
  }

  public static String getFormatTime(long Second)
  {
    long hourSecond = 60 * 60;
    long minuteSecond = 60;
    long hour = Second / hourSecond;
    long minute = (Second % hourSecond) / minuteSecond;
    long second = (Second % minuteSecond);
    String sh;
    String sm;
    String ss;
    // Prefixing "00" and keeping the last two characters zero-pads minutes and seconds, and the
    // hour is padded to at least two digits; 3725 seconds gives
    // "01:02:05", while 125 seconds gives "02:05" because the hour part is omitted when it is
    // zero.
    ss = ("00" + second);
    ss = ss.substring(ss.length() - 2);
    sm = ("00" + minute);
    sm = sm.substring(sm.length() - 2);
    sh = (hour < 10 ? "0" : "") + hour;
    if (hour > 0)
    {
      return sh + ":" + sm + ":" + ss;
    }
    else
    {
      return sm + ":" + ss;
    }
  }

  /**
   * Maps 0 to 12 to Chinese numerals, covering single digits and month numbers; any other value
   * yields an empty string.
   */
  public static String getDaXie(final int i)
  {
    String dx;
    switch (i)
    {
      case 0:
        dx = "零";
        break;
      case 1:
        dx = "一";
        break;
      case 2:
        dx = "二";
        break;
      case 3:
        dx = "三";
        break;
      case 4:
        dx = "四";
        break;
      case 5:
        dx = "五";
        break;
      case 6:
        dx = "六";
        break;
      case 7:
        dx = "七";
        break;
      case 8:
        dx = "八";
        break;
      case 9:
        dx = "九";
        break;
      case 10:
        dx = "十";
        break;
      case 11:
        dx = "十一";
        break;
      case 12:
        dx = "十二";
        break;
      default:
        dx = "";
    }
    return dx;
  }

  /**
   * Expects 0 for Sunday through 6 for Saturday; out-of-range values return an empty string.
   */
  public static String getDayOfWeekString(final int i)
  {
    String dow;
    switch (i)
    {
      case 0:
        dow = "周日";
        break;
      case 1:
        dow = "周一";
        break;
      case 2:
        dow = "周二";
        break;
      case 3:
        dow = "周三";
        break;
      case 4:
        dow = "周四";
        break;
      case 5:
        dow = "周五";
        break;
      case 6:
        dow = "周六";
        break;
      default:
        dow = "";
        break;
    }
    return dow;
  }
}

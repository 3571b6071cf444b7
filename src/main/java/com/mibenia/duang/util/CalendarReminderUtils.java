/*
 * Mirrors to-do reminders into the system calendar: it finds or creates one local calendar for the
 * app, inserts an event with an alert, and deletes events by title. getStartTime and getFreq
 * produce the start time in milliseconds and the RRULE string that addCalendarEvent takes. Both
 * calendar writers return silently when read and write calendar permissions are not both granted,
 * or when the app's calendar is missing. getCalendarId and addCalendarAccount share the account
 * name and local account type that tie the calendar to this app, so a calendar created once is
 * found again by later calls.
 */
package com.mibenia.duang.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.Reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 待办提醒写入系统日历：本地日历账户下的事件 + 提前priDay天的提醒
 */
public class CalendarReminderUtils {

    /**
     * Used as both the internal name and the display name of the calendar this class creates.
     */
    private static final String CALENDARS_NAME = "秒记记事";
    /**
     * Account name identifying the app's calendar; both lookup and creation match on it together
     * with the local account type.
     */
    private static final String ACCOUNT_NAME = "duang@mibenia.com";
    /**
     * RRULE weekday codes indexed 0 for Monday through 6 for Sunday; getFreq looks up each
     * weekCheckList value here.
     */
    private static final String[] WEEK_DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    /**
     * @param priDay 提前提醒的天数
     * @param rrule  重复规则(RRULE)，不重复时为null
     */
    public static void addCalendarEvent(Context context, String title, String description, long startTime, int priDay, String rrule) {
        // Reuses the app's calendar when one exists and otherwise creates it; if both give -1,
        // nothing is written.
        if (!hasPermission(context)) return;
        long calId = getCalendarId(context);
        if (calId < 0) {
            calId = addCalendarAccount(context);
        }
        if (calId < 0) return;
        ContentResolver resolver = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // A one-off event ends 10 * 60 * 1000 = 600000 ms, that is 10 minutes, after it starts.
        if (TextUtils.isEmpty(rrule)) {
            event.put(CalendarContract.Events.DTEND, startTime + 10 * 60 * 1000);
        } else {
            // 重复事件用DURATION代替DTEND
            event.put(CalendarContract.Events.RRULE, rrule);
            // PT10M gives a recurring event the same 10-minute length as a one-off event.
            event.put(CalendarContract.Events.DURATION, "PT10M");
        }
        // A null URI means the insert failed, so no reminder row is added; otherwise the new event
        // id is parsed from the URI to link the reminder to the event.
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) return;
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // Alert offset in minutes before the start: priDay 1 gives 1 * 24 * 60 = 1440, and priDay
        // 0 alerts at the start time.
        reminder.put(CalendarContract.Reminders.MINUTES, priDay * 24 * 60);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * 删除本应用日历账户下标题为title的事件
     */
    public static void deleteCalendarEvent(Context context, String title) {
        // Every event in the app's calendar with exactly this title is removed, so several events
        // sharing a title all go; with no app calendar there is nothing to delete.
        if (title == null || !hasPermission(context)) return;
        long calId = getCalendarId(context);
        if (calId < 0) return;
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.CALENDAR_ID + "=?",
                new String[]{title, String.valueOf(calId)});
    }

    /**
     * 待办的开始日期(重复待办取规则的起始日期) + 提醒的时分
     */
    public static long getStartTime(MemoTodo todo, Reminder reminder) {
        // Starts from the to-do's own start date; for repeatType 1 the rule's startDate replaces
        // it, and if that string fails to parse, the to-do's date is kept.
        Date date = StringUtil.stringToDate(todo.startDate);
        if (todo.repeatType == 1) {
            RepeatRule rule = JSONObject.parseObject(todo.repeatRule, RepeatRule.class);
            if (rule != null) {
                try {
                    date = new SimpleDateFormat(TodoUtils.FORMATE_DATE).parse(rule.startDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Keeps the chosen day but sets the clock to the reminder's hour and minute with zero
        // seconds and milliseconds, in the default time zone; a reminder at 8:30 gives that day at
        // 08:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
        calendar.set(Calendar.MINUTE, reminder.minite);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * RepeatRule的JSON转成RRULE，如 FREQ=WEEKLY;INTERVAL=1;WKST=MO;BYDAY=MO,WE;COUNT=5，不重复返回null
     */
    public static String getFreq(String repeatRule) {
        if (TextUtils.isEmpty(repeatRule)) return null;
        RepeatRule rule = JSONObject.parseObject(repeatRule, RepeatRule.class);
        // Only ruleType 1 produces a rule; empty input, other rule types and unknown frequency
        // types all return null, meaning no recurrence.
        if (rule == null || rule.ruleType != 1) return null;
        StringBuilder sb = new StringBuilder();
        switch (rule.type) {
            case 0:
                sb.append("FREQ=DAILY");
                break;
            case 1:
                sb.append("FREQ=WEEKLY");
                break;
            case 2:
                sb.append("FREQ=MONTHLY");
                break;
            default:
                return null;
        }
        // num counts from zero, so num 0 yields INTERVAL=1 (every period) and num 2 yields
        // INTERVAL=3.
        sb.append(";INTERVAL=").append(rule.num + 1);
        // Weekly rules list the checked weekdays in stored order, so [0, 2] becomes BYDAY=MO,WE;
        // WKST=MO fixes Monday as the week start, which matters when the interval spans several
        // weeks.
        if (rule.type == 1 && rule.weekCheckList != null && !rule.weekCheckList.isEmpty()) {
            sb.append(";WKST=MO;BYDAY=");
            for (int i = 0; i < rule.weekCheckList.size(); i++) {
                if (i > 0) sb.append(",");
                sb.append(WEEK_DAYS[rule.weekCheckList.get(i)]);
            }
        }
        // Month days are stored zero-based, so [0, 14, 31] becomes BYMONTHDAY=1,15,-1, where -1 is
        // the RRULE form for the last day of the month.
        if (rule.type == 2 && rule.monthType == 1 && rule.monthCheckList != null && !rule.monthCheckList.isEmpty()) {
            sb.append(";BYMONTHDAY=");
            for (int i = 0; i < rule.monthCheckList.size(); i++) {
                if (i > 0) sb.append(",");
                int day = rule.monthCheckList.get(i);
                // 31表示每月最后一天
                sb.append(day == 31 ? -1 : day + 1);
            }
        }
        // endDateType 1 ends on a date and 2 ends after a count; any other value leaves the rule
        // open-ended.
        if (rule.endDateType == 1) {
            try {
                Calendar end = Calendar.getInstance();
                end.setTime(new SimpleDateFormat(TodoUtils.FORMATE_DATE).parse(rule.endDate));
                // The end date is taken at 23:59:59 local time so that occurrences on that day
                // still count, then written in UTC basic format; at UTC+8, 23:59:59 local becomes
                // 15:59:59Z on the same day. A parse failure simply leaves UNTIL out.
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                sb.append(";UNTIL=").append(utc.format(end.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rule.endDateType == 2) {
            // repeatTimes is also zero-based, so 4 gives COUNT=5 occurrences.
            sb.append(";COUNT=").append(rule.repeatTimes + 1);
        }
        return sb.toString();
    }

    /**
     * Both permissions are required because getCalendarId reads the calendars table while the
     * other calls write to the calendar.
     */
    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the _ID of the first calendar owned by the app's local account, or -1 when there is
     * none or the query returns no cursor; the cursor is closed on every path.
     */
    private static long getCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor == null) return -1;
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Creates the app's local calendar and returns its new id, or -1 when the provider rejects the
     * insert.
     */
    private static long addCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF2196F3);
        // Owner access lets the app insert and delete events in this calendar.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        // 只有同步适配器身份才能创建日历
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        // The sync-adapter URI built above also carries the account name and type as query
        // parameters, because the provider identifies the account from them on such calls.
        Uri result = context.getContentResolver().insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }
}

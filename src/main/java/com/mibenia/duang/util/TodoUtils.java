package com.mibenia.duang.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.duang.R;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.dbhelper.DBManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoUtils {
    /**
     * Pattern that every date string in RepeatRule and in the gap methods must follow; a string in
     * another pattern fails to parse.
     */
    public static final String FORMATE_DATE = "yyyy年MM月dd日";
    /**
     * Indexed Monday 0 through Sunday 6, the same numbering weekCheckList uses and isTodayNeedDo
     * converts calendar weekdays to.
     */
    public static final String[] weeks = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * One-character weekday names in the same Monday-first order, used for the compact text in
     * getSoShotRepeatString.
     */
    public static final String[] showWeeks = new String[]{"一", "二", "三", "四", "五", "六", "日",};
    public static final SimpleDateFormat SDF = new SimpleDateFormat(FORMATE_DATE);;
    /**
     * Builds the full sentence from the start date, the interval, the unit with any chosen
     * weekdays or month days, and an optional end. num holds the interval minus one, so num 0
     * prints no number and num 1 prints 2. For example, type 1 with num 1, weekCheckList [0,2] and
     * no end gives 从<start>开始，每2周于周一、周三重复, and the connecting words collected in highLightList are
     * then colored.
     */
    public static SpannableString getRuleTips(RepeatRule rule, Context context){
        List<String> highLightList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("从");
        highLightList.add("从");
        builder.append(rule.startDate);
        builder.append("开始，每");
        highLightList.add("开始，");
        if(rule.num!=0){
            builder.append((rule.num+1));
        }
        switch (rule.type){
            case 0:
                builder.append("天");
                break;
            case 1:
                builder.append("周于");
                highLightList.add("于");
                if(rule.weekCheckList!=null){
                    for(int i=0;i<rule.weekCheckList.size();i++){
                        builder.append(weeks[rule.weekCheckList.get(i)]);
                        if(i<rule.weekCheckList.size()-1){
                            builder.append("、");
                        }
                    }
                }
                break;
            case 2:
                if(rule.monthType==1) {
                    builder.append("月于");
                    highLightList.add("于");
                    if(rule.monthCheckList!=null){
                        for(int i=0;i<rule.monthCheckList.size();i++){
                            // Entries are 0-based days of the month, so 4 prints 第5; the value 31
                            // marks the month's last day and prints 最后一天 instead.
                            if(rule.monthCheckList.get(i)!=31) {
                                builder.append("第");
                                builder.append(rule.monthCheckList.get(i)+1);
                                if(i<rule.monthCheckList.size()-1){
                                    builder.append("、");
                                }else{
                                    builder.append("天");
                                }
                            }else{
                                builder.append("最后一天");
                            }
                        }
                    }
                }else{
                    builder.append("月");
                }
                break;
        }
        builder.append("重复");
        highLightList.add("重复");
        // endDateType 1 ends on endDate, and 2 ends after repeatTimes+1 occurrences, so
        // repeatTimes 4 prints 5次; any other value adds no ending.
        switch (rule.endDateType){
            case 1:
                builder.append(" 直至");
                highLightList.add("直至");
                builder.append(rule.endDate);
                break;
            case 2:
                builder.append(" 直至重复");
                highLightList.add("直至");
                builder.append(rule.repeatTimes+1);
                builder.append("次");
                break;
        }
        return getSpannableText(highLightList,builder.toString(),context);
    }

    /**
     * Shorter form of getRuleTips that has no start date or end condition; a null rule yields
     * empty text.
     */
    public static SpannableString getShotRuleTips(RepeatRule rule, Context context){
        if(rule==null) return new SpannableString("");
        List<String> highLightList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append("每");
        if(rule.num!=0){
            builder.append((rule.num+1));
        }
        switch (rule.type){
            case 0:
                builder.append("天");
                break;
            case 1:
                builder.append("周于");
                highLightList.add("于");
                if(rule.weekCheckList!=null){
                    for(int i=0;i<rule.weekCheckList.size();i++){
                        builder.append(weeks[rule.weekCheckList.get(i)]);
                        if(i<rule.weekCheckList.size()-1){
                            builder.append("、");
                        }
                    }
                }
                break;
            case 2:
                if(rule.monthType==1) {
                    builder.append("月于");
                    highLightList.add("于");
                    if(rule.monthCheckList!=null){
                        for(int i=0;i<rule.monthCheckList.size();i++){
                            if(rule.monthCheckList.get(i)!=31) {
                                builder.append("第");
                                builder.append((rule.monthCheckList.get(i)+1));
                                if(i<rule.monthCheckList.size()-1){
                                    builder.append("、");
                                }else{
                                    builder.append("天");
                                }
                            }else{
                                builder.append("最后一天");
                            }
                        }
                    }
                }else{
                    builder.append("月");
                }
                break;
        }
        builder.append("重复");
        highLightList.add("重复");
        return getSpannableText(highLightList,builder.toString(),context);
    }

    /**
     * Compact, uncolored label built from one-character weekday names and bare day numbers, so num
     * 1 with weekdays [0,2] gives 每2周一、三. It needs no Context because no color span is applied.
     */
    public static SpannableString getSoShotRepeatString(RepeatRule rule){
        if(rule==null) return new SpannableString("");
        StringBuilder builder = new StringBuilder();
        builder.append("每");
        if(rule.num!=0){
            builder.append((rule.num+1));
        }
        switch (rule.type){
            case 0:
                builder.append("天");
                break;
            case 1:
                builder.append("周");
                if(rule.weekCheckList!=null){
                    for(int i=0;i<rule.weekCheckList.size();i++){
                        builder.append(showWeeks[rule.weekCheckList.get(i)]);
                        if(i<rule.weekCheckList.size()-1){
                            builder.append("、");
                        }
                    }
                }
                break;
            case 2:
                if(rule.monthType==1) {
                    builder.append("月");
                    if(rule.monthCheckList!=null){
                        for(int i=0;i<rule.monthCheckList.size();i++){
                            if(rule.monthCheckList.get(i)!=31) {
                                builder.append(rule.monthCheckList.get(i)+1);
                                if(i<rule.monthCheckList.size()-1){
                                    builder.append("、");
                                }
                            }else{
                                builder.append("最后");
                            }
                        }
                    }
                }else{
                    builder.append("月");
                }
                break;
        }
        return new SpannableString(builder.toString());
    }

    /**
     * Colors the first occurrence of each non-empty highlight string, located with indexOf. Every
     * string in the list was appended to the text by the caller, so indexOf finds it. A repeated
     * word is colored only where it first appears.
     */
    private static SpannableString getSpannableText(List<String> strings,String string,Context context){
        SpannableString spannableString = new SpannableString(string);
        for(String s:strings){
            if(!TextUtils.isEmpty(s)) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_gray)), string.indexOf(s), string.indexOf(s) + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Returns date1's month minus date2's month, counted across years and ignoring the day. For
     * example, date1 in March and date2 in November of the year before give 1*12 + 2 - 10 = 4. If
     * either string fails to parse, the exception is caught and 0 is returned, the same result as
     * for two dates in one month.
     */
    public static int getMonthSpace(String date1, String date2) {
        int result = 0;
        try {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c1.setTime(SDF.parse(date1));
            c2.setTime(SDF.parse(date2));
            result = (c1.get(Calendar.YEAR)-c2.get(Calendar.YEAR))*12+c1.get(Calendar.MONTH)-c2.get(Calendar.MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns date1 minus date2 in whole days. The millisecond difference is divided by 86,400,000
     * and truncated toward zero, so a positive result means date1 is later. Unparsable input gives
     * 0, the same as equal dates.
     */
    public static int getDaySpace(String date1, String date2) {
        long result = 0;
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(SDF.parse(date1));
            long d1 = c1.getTimeInMillis();
            c1.setTime(SDF.parse(date2));
            long d2 = c1.getTimeInMillis();
            long diff = d1 - d2;
            result = diff / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.parseInt(String.valueOf(result));
    }

    /**
     * Counts calendar weeks between two dates, with weeks starting on Monday, rather than elapsed
     * seven-day spans.
     */
    public static int getWeekSpace(String date1, String date2) {
        long result = 0;
        try {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c1.setTime(SDF.parse(date1));
            c2.setTime(SDF.parse(date2));
            c1.setFirstDayOfWeek(Calendar.MONDAY);
            c2.setFirstDayOfWeek(Calendar.MONDAY);
            // Both calendars are set to the same day-of-week slot of their own week, so their
            // difference is a whole number of weeks. A Sunday and the following Monday therefore
            // come out 1 week apart, though only a day separates them.
            c1.set(Calendar.DAY_OF_WEEK, 0);
            c2.set(Calendar.DAY_OF_WEEK, 0);
            result = (c1.getTimeInMillis() - c2.getTimeInMillis())/(1000 * 60 * 60 * 24)/7;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.parseInt(String.valueOf(result));
    }

    public static boolean needShow(Context context, Calendar selectDay, MemoTodo todo,boolean showFinish){
        //一次性待办：今天及之前的日期从开始日期起一直显示，今天之后只在开始日期当天显示
        //重复性待办按重复规则判断
        if(todo.repeatType==0){
            String startDate = SDF.format(StringUtil.stringToDate(todo.startDate));
            if (getDaySpace(SDF.format(selectDay.getTime()),SDF.format(new Date())) == 0) {
                if(getDaySpace(SDF.format(selectDay.getTime()),startDate)>=0) {
                    if(todo.status==0){
                        return true;
                    }else{
                        // A completed one-off shows only on the day recorded in excuteDate, and
                        // only when showFinish is false.
                        boolean need = getDaySpace(todo.excuteDate, SDF.format(selectDay.getTime())) == 0;
                        if(!showFinish&&need) return true;
                    }
                }
            }else if(getDaySpace(SDF.format(selectDay.getTime()),SDF.format(new Date()))<0){
                if(getDaySpace(SDF.format(selectDay.getTime()),startDate)>=0) {
                    if(todo.status==0){
                        return true;
                    }else{
                        boolean need = getDaySpace(todo.excuteDate, SDF.format(selectDay.getTime())) == 0;
                        if(!showFinish&&need) return true;
                    }
                }
            }else{
               if(getDaySpace(SDF.format(selectDay.getTime()),startDate)==0) {
                   if(todo.status==0){
                       return true;
                   }else{
                       boolean need = getDaySpace(todo.excuteDate, SDF.format(selectDay.getTime())) == 0;
                       if(!showFinish&&need) return true;
                   }
               }
            }
        }else if(todo.repeatType==1){
            // The rule is stored as JSON text and rebuilt on every call.
            RepeatRule repeatRule = JSONObject.parseObject(todo.repeatRule,RepeatRule.class);
            if(isTodayNeedDo(selectDay,repeatRule)){
                List temp = DBManager.getInstance().getMemoTodoRecords(todo.id,SDF.format(selectDay.getTime()));
                boolean need = !(temp!=null&&temp.size()>0);
                if(need){
                    todo.status = 0;
                    return true;
                }else{
                    todo.status = 1;
                    if(!showFinish) return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests whether calendarDate is an occurrence of rule. Days before startDate are rejected, and
     * so are days after endDate when endDateType is 1. For daily, weekly and monthly rules it then
     * checks that the periods since the start are a multiple of num+1 and that the weekday or day
     * of month is selected. When endDateType is 2 it also checks that fewer than repeatTimes+1
     * occurrences came earlier. As a side effect, calendarDate's first day of week is set to
     * Monday.
     */
    public static boolean isTodayNeedDo(Calendar calendarDate,RepeatRule rule){
        if(rule==null) return false;
        Calendar startCalendar = Calendar.getInstance();
        try {
            // If startDate fails to parse, startCalendar stays at the current time.
            startCalendar.setTime(SDF.parse(rule.startDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendarDate.setFirstDayOfWeek(Calendar.MONDAY);
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 1 puts Sunday at 0. day
        // becomes a 0-based day of the month, matching monthCheckList.
        int week = calendarDate.get(Calendar.DAY_OF_WEEK)-1;
        int day = calendarDate.get(Calendar.DAY_OF_MONTH)-1;
        int startWeek = startCalendar.get(Calendar.DAY_OF_WEEK)-1;
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH)-1;
        // Shifts to Monday 0 through Sunday 6, the weekCheckList numbering: Sunday 0 becomes 6 and
        // Wednesday 3 becomes 2.
        if(week==0)
            week = 6;
        else
            week = week-1;
        if(startWeek==0)
            startWeek = 6;
        else
            startWeek = startWeek-1;
        String targetDate = SDF.format(calendarDate.getTime());
        String startDate = rule.startDate;
        if(getDaySpace(startDate,targetDate)>0) return false;
        if(rule.endDateType==1&&getDaySpace(rule.endDate,targetDate)<0)return false;
        int num = rule.num+1;
        int result = 0;
        switch (rule.type){
            case 0:
                // Repeats every num+1 days from the start. With num 2, a target 6 days after the
                // start gives 6 % 3 = 0 and is an occurrence, while 7 days gives 1 and is not.
                result = getDaySpace(targetDate, startDate)%num;
                //实际重复次数作结束判断
                if(result == 0) {
                    // 6 / 3 = 2 makes that target the occurrence with index 2, and it is allowed
                    // while the index stays below repeatTimes+1.
                    return rule.endDateType != 2 || getDaySpace(targetDate, startDate) / (rule.num + 1) < rule.repeatTimes + 1;
                }
                return false;
            case 1:
                //实际重复次数作结束判断
                if(rule.endDateType==2){
                    // Counts the occurrences strictly before the target; has is the number of
                    // completed intervals since the start week.
                    int totalWeek = getWeekSpace(targetDate,startDate);
                    int has = totalWeek/num;
                    int repeatTimes = 0;
                    if(has>0){
                        // Target falls in an active week. The count is the start week's selected
                        // days from the start weekday on, plus has-1 full active weeks, plus this
                        // week's selected days before today. Example: weekly (num 0) on [0,2,4],
                        // starting on a Wednesday, with the target on the next Friday. totalWeek
                        // is 1 and has is 1; the start week gives 2, the middle weeks 0 and this
                        // week 2, a total of 4, so with repeatTimes 3 the target would be the
                        // fifth and is rejected.
                        if(totalWeek%num==0){
                            for(int includeDay:rule.weekCheckList){
                                if(includeDay>=startWeek){
                                    repeatTimes++;
                                }
                            }
                            repeatTimes = repeatTimes + (has-1)*rule.weekCheckList.size();
                            //添加当前周之前已经重复天数
                            for(int includeDay:rule.weekCheckList){
                                if(includeDay<week){
                                    repeatTimes++;
                                }
                            }
                        }else{
                            // Target falls in an inactive week: the start week plus has active
                            // weeks after it. For example, num 1 and totalWeek 3 mean weeks 0 and
                            // 2 were active, and has is 1.
                            for(int includeDay:rule.weekCheckList){
                                if(includeDay>=startWeek){
                                    repeatTimes++;
                                }
                            }
                            repeatTimes = repeatTimes + has*rule.weekCheckList.size();
                        }
                    }else{
                        // 在同一周
                        if(getWeekSpace(targetDate,startDate)==0) {
                            for(int includeDay:rule.weekCheckList){
                                if(includeDay<week&&includeDay>=startWeek){
                                    repeatTimes++;
                                }
                            }
                        }else{
                            for(int includeDay:rule.weekCheckList){
                                if(includeDay>=startWeek){
                                    repeatTimes++;
                                }
                            }
                        }
                    }
                    if(repeatTimes>=(rule.repeatTimes+1)) return false;
                }
                // Occurs only in weeks a multiple of num+1 after the start week, and only on a
                // selected weekday.
                result = getWeekSpace(targetDate, startDate)%num;
                if(result==0) {
                    if (rule.weekCheckList != null&&rule.weekCheckList.contains(week)) {
                        return true;
                    }
                }
                return false;
            case 2:
                //实际重复次数作结束判断
                if(rule.endDateType==2){
                    // Same counting as the weekly case, with months and 0-based days of the month
                    // in place of weeks and weekdays.
                    int totalMoonth = getMonthSpace(targetDate,startDate);
                    int has = totalMoonth/num;
                    int repeatTimes = 0;
                    if(rule.monthType!=1){
                        // Repeating on the start date's day: one occurrence per earlier period.
                        repeatTimes = has;
                    }else if(has>0){
                        if(totalMoonth%num==0){
                            for(int includeDay:rule.monthCheckList){
                                if(includeDay>=startDay){
                                    repeatTimes++;
                                }
                            }
                            repeatTimes = repeatTimes + (has-1)*rule.monthCheckList.size();
                            //添加当前月之前已经重复天数
                            for(int includeDay:rule.monthCheckList){
                                if(includeDay<day){
                                    repeatTimes++;
                                }
                            }
                        }else{
                            for(int includeDay:rule.monthCheckList){
                                if(includeDay>=startDay){
                                    repeatTimes++;
                                }
                            }
                            repeatTimes = repeatTimes + has*rule.monthCheckList.size();
                        }
                    }else{
                        // 在同一月内
                        if(getMonthSpace(targetDate,startDate)==0) {
                            for(int includeDay:rule.monthCheckList){
                                if(includeDay<day&&includeDay>=startDay){
                                    repeatTimes++;
                                }
                            }
                        }else{
                            for(int includeDay:rule.monthCheckList){
                                if(includeDay>=startDay){
                                    repeatTimes++;
                                }
                            }
                        }
                    }
                    if(repeatTimes>=(rule.repeatTimes+1)) return false;
                }
                result = getMonthSpace(targetDate, startDate)%num;
                if(result==0) {
                    if(rule.monthType==1){
                        if(rule.monthCheckList!=null) {
                            // day is 0-based like monthCheckList. Entry 31 also matches whichever
                            // day is the month's last, for example the 28th in a 28-day month.
                            if(rule.monthCheckList.contains(day)) {
                                return true;
                            }else if(rule.monthCheckList.contains(31)&&(calendarDate.get(Calendar.DAY_OF_MONTH) == calendarDate.getActualMaximum(Calendar.DAY_OF_MONTH))){
                                return true;
                            }
                        }
                    }else{
                        // Without chosen days the rule repeats on the start's day of the month. A
                        // month lacking that day, such as a 30-day month for a start on the 31st,
                        // has no occurrence.
                        if(day==startDay){
                            return true;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Takes Sunday 0 through Saturday 6, the order of DAY_OF_WEEK minus 1, unlike the Monday-first
     * arrays above; any other value gives an empty string.
     */
    public static String getDayOfWeekString(int day){
        switch (day){
            case 0:
                return "周日";
            case 1:
                return "周一";
            case 2:
                return "周二";
            case 3:
                return "周三";
            case 4:
                return "周四";
            case 5:
                return "周五";
            case 6:
                return "周六";
            default:
                return "";
        }
    }

    /**
     * Resolves the theme's colorPrimary, following references, and returns the raw data, which for
     * a color attribute is the ARGB int.
     */
    public static int getPrimaryColor(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * Reformats a date in the SDF pattern by type: 0 weekday name, 1 MM/dd, 2 month, 3 day, 4
     * month and year, 5 month and day. An unparsable date or an unknown type returns an empty
     * string.
     */
    public static String getDateString(String date,int type){
        StringBuilder builder = new StringBuilder();
        try {
            Date newDate = SDF.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(newDate);
            switch (type){
                case 0:
                    builder.append(getDayOfWeekString(calendar.get(Calendar.DAY_OF_WEEK)-1));
                    break;
                case 1:
                    builder.append(new SimpleDateFormat("MM/dd").format(newDate));
                    break;
                case 2:
                    builder.append(new SimpleDateFormat("MM月").format(newDate));
                    break;
                case 3:
                    builder.append(new SimpleDateFormat("dd").format(newDate));
                    break;
                case 4:
                    builder.append(new SimpleDateFormat("MM月yyyy").format(newDate));
                    break;
                case 5:
                    builder.append(new SimpleDateFormat("MM月dd日").format(newDate));
                    break;
                default:
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Falls back to the current time when the string does not parse.
     */
    public static Date getDate(String dateStr){
        Date date = new Date();
        try{
            date = SDF.parse(dateStr);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return date;
    }

    public static String getDateString(Date date){
        return SDF.format(date);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss timestamp, not the SDF pattern; empty or unparsable input
     * yields the current time.
     */
    public static Date stringToDate(String date) {
        if(TextUtils.isEmpty(date)) return new Date();
        Date returnDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            returnDate = formatter.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnDate;
    }
}

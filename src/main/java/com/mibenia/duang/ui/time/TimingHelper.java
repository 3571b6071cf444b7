/*
 * Derives the countdown length for the current timing mode from stored preferences, and keeps
 * JSON-encoded records of timing start and end moments in the same PreferenceManager.
 * getCountDownTime only reads the mode and tomato state; each add method reads, extends and
 * rewrites one JSON record.
 */
package com.mibenia.duang.ui.time;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.duang.data.TimingEndDate;
import com.mibenia.duang.data.TimingStartDate;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class TimingHelper {
    public static long getCountDownTime(Context context) {
        PreferenceManager pm=new PreferenceManager(context);

        // Mode 2 uses the tomato work and break lengths, mode 1 returns the stored countdown value
        // unchanged, and any other mode leaves 0.
        int timingType= pm.getTimingType();

        long countdown=0;

        //番茄钟
        if(timingType== 2){

            int tomatoCurrentStatus= pm.getTomatoCurrentStatus();
            int tomatoCurrentSession=pm.getTomatoCurrentSession();
            int tomatoWorkSettionsUtilBigBreak= pm.getTomatoWorkSettionsUntilBigBreak();

            //工作
            if(tomatoCurrentStatus== 0){
                //工作模式
                countdown= pm.getTomatoWorkSessionDuration()*60;
            }

            //休息
            if(tomatoCurrentStatus== 1){
                // Only the session whose number equals the sessions-until-big-break setting gets
                // the long break: with that setting at 4, session 4 uses the big break and
                // sessions 1 to 3 the small one. Lengths are entered in minutes, so a 25 becomes
                // 1500; a status other than 0 or 1 leaves 0.
                if(tomatoCurrentSession==tomatoWorkSettionsUtilBigBreak){
                    //长休息
                    countdown= pm.getTomatoBigBreakDuration()*60;
                }else {
                    //短休息
                    countdown= pm.getTomatoSmallBreakDuration()*60;

                }
            }


        }else if(timingType==1){
            countdown= pm.getTimingCountDownTime();
        }

        return countdown;
    }

    public static void addTimingStartDate(PreferenceManager pm) {
        // The first call creates the record with startDate and a one-element startDates list;
        // later calls parse it and only append the new time, so startDate keeps the first value.
        String now = StringUtil.converToString(new Date());

        String startDate = pm.getTimingStartDate();
        if (TextUtils.isEmpty(startDate)) {
            //创建时间
            TimingStartDate timingStartDate = new TimingStartDate();
            timingStartDate.startDate = now;
            timingStartDate.startDates = new ArrayList<>();
            timingStartDate.startDates.add(now);

            String timingStartDateString = JSONObject.toJSONString(timingStartDate);
            pm.setTimingStartDate(timingStartDateString);
            Logger.e("timing","addTimingStartDate:"+pm.getTimingStartDate());

        }else {
            Logger.e("timing","addTimingStartDate:"+startDate);
            TimingStartDate timingStartDate=JSONObject.parseObject(startDate,TimingStartDate.class);
            timingStartDate.startDates.add(now);

            String timingStartDateString = JSONObject.toJSONString(timingStartDate);
            pm.setTimingStartDate(timingStartDateString);
        }
    }

    public static void addTimingEndDate(PreferenceManager pm) {
        String now = StringUtil.converToString(new Date());

        String endDate = pm.getTimingEndDate();
        if (TextUtils.isEmpty(endDate)) {
            TimingEndDate timingEndDate = new TimingEndDate();
            timingEndDate.endDate = now;
            timingEndDate.endDates = new ArrayList<>();
            timingEndDate.endDates.add(now);

            String timingStartDateString = JSONObject.toJSONString(timingEndDate);
            pm.setTimingEndDate(timingStartDateString);
            Logger.e("timing","addTimingEndDate:"+pm.getTimingEndDate());
        }else {
            Logger.e("timing","addTimingEndDate:"+endDate);

            TimingEndDate timingEndDate=JSONObject.parseObject(endDate,TimingEndDate.class);
            // Unlike the start record, endDate is overwritten on every call, so it holds the
            // latest end while endDates keeps each one in call order.
            timingEndDate.endDate=now;
            timingEndDate.endDates.add(now);

            String timingStartDateString = JSONObject.toJSONString(timingEndDate);
            pm.setTimingEndDate(timingStartDateString);
        }
    }
}

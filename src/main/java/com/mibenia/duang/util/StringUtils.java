/*
 * Formats and parses dates, times, percentages and money amounts as short Chinese display strings,
 * and does small calendar sums. Several helpers compare their input with the current date from
 * Calendar, so their output depends on when they run. Months are 1-based throughout, and dates
 * travel between helpers as yyyy-MM-dd text built by makeDateString and parsed by converToDate.
 */
package com.mibenia.duang.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class StringUtils {


	/**
	 * java Date to string 转换，如：2011-03-22
	 */
	public static String converToString(Date d) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
		// default locale and time zone are used.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formater.format(d);
		return dateString;
	}

	/**
	 * String to java date 转换，如：2011-03-22
	 */
	public static Date converToDate(String s) throws Exception {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		// Throws on text that does not match; parsing is lenient, so "2011-13-01" rolls over to
		// 2012-01-01.
		Date d = formater.parse(s);
		return d;
	}

	

	/**
	 * 把 月 和日 换成：今天，3月22日这种格式
	 */
	public static String getFriendlyMonthDay(int iMonth, int iDay){
		// Calendar months are 0-based, hence +1; the year is not compared, so the same month and
		// day in any year gives "今天".
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		if(iMonth == month && iDay == day){
			return "今天";
		}else{
			return iMonth + "月" + iDay +"日";
		}
	}
	
	/**
	 * Weekday uses 0 for Sunday, as getDayOfWeekString expects; a value outside 0–6 adds nothing
	 * after the spaces.
	 */
	public static String getMonthDayWeekString(int month, int day, int dayOfWeek){
		StringBuilder sb = new StringBuilder();
		sb.append(month);
		sb.append("月");
		sb.append(day);
		sb.append("日    ");
		
		sb.append(getDayOfWeekString(dayOfWeek));
		return sb.toString();
	}
	
	/** 获取几个小时几个分钟的显示字符串 */
	public static String getHourMiniteString(int totalMinite){
		// 135 gives "2小时15分钟", 60 gives "1小时" and 0 gives "".
		int hour = totalMinite / 60;
		int minite = totalMinite % 60;
		String hourMinite = "";
		if(hour > 0){
			hourMinite += hour;
			hourMinite += "小时";
		}
		if(minite > 0){
			hourMinite += minite;
			hourMinite += "分钟";
		}
		return hourMinite;
	}
	
	/** 获取几个小时几个分钟的显示字符串 */
	public static String getHourMiniteString2(int totalMinite) {
		// Minutes are padded to two digits but hours are not: 125 gives "2:05" and 5 gives "0:05".
		int hour = totalMinite / 60;
		int minite = totalMinite % 60;
		String hourMinite = "";
		if (hour > 0) {
			hourMinite += hour + ":";
		} else {
			hourMinite += "0:";
		}

		if (minite >= 10) {
			hourMinite += minite;
		} else {
			hourMinite += "0" + minite;
		}

		return hourMinite;
	}
	
	/** 获取几个小时几个分钟的显示字符串,有小时就显示几点几分几点和分钟数，如果没有显示几点钟，如果没有小时就显示几分钟,都没有显示空字符串 */
	public static String getHourMiniteString3(int totalMinite){
		// Like getHourMiniteString with shorter units: 135 gives "2时15分".
		int hour = totalMinite / 60;
		int minite = totalMinite % 60;
		String hourMinite = "";
		if(hour > 0){
			hourMinite += hour;
			hourMinite += "时";
		}
		if(minite > 0){
			hourMinite += minite;
			hourMinite += "分";
		}
		return hourMinite;
	}
	
	/** 这几个时间不格式化会踩坑 */
	public static String makeYearMonthDayString(int year, int month, int day){
		// Month and day are padded to two digits, so (2014, 5, 1) gives "2014-05-01"; the year is
		// not padded.
		String time = "";
		time += year;
		time += "-";
		if(month < 10){
			time += "0" + month;
		}else{
			time += month;
		}
		time += "-";
		if(day < 10){
			time += "0" + day;
		}else{
			time += day;
		}
		return time;
	}
	
	/** 拼接 07月08日 这种格式 */
	public static String makeMonthDayString(int month, int day){
		// (7, 8) gives "07月08日".
		String monthDay = "";
		if(month < 10){
			monthDay += "0" + month;
		}else{
			monthDay += month;
		}
		monthDay += "月";
		if(day < 10){
			monthDay += "0" + day;
		}else{
			monthDay += day;
		}
		monthDay += "日";
		return monthDay;
	}

	/**
	 * Only month 0 and 13 wrap into the next or previous year, so add is expected to be -1, 0 or
	 * +1; December 2023 with +1 becomes January 2024 and, if that is not the current year,
	 * "2024年1月".
	 */
	public static String makeYearMonthString(int year, int month, int add){
		month = month + add;//增量加一次
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		if(month == 0){
			month = 12;
			year = year - 1;
		}
		if(month == 13){
			month = 1;
			year = year + 1;
		}
		if(year == nowYear && month == nowMonth){
			return "本月";
		}else if(year == nowYear && month != nowMonth){
			return month + "月";
		}else if(year != nowYear){
			return year + "年" + month + "月";
		}else{
			return "";
		}
	}

	public static String makePreOrNextMonthString(int year, int month, int add){
		// Wraps the same way as makeYearMonthString, but any month other than the current one is
		// shown as "N月" with no year, even across a year boundary.
		month = month + add;//增量加一次
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		if(month == 0){
			month = 12;
			year = year - 1;
		}
		if(month == 13){
			month = 1;
			year = year + 1;
		}
		if(year == nowYear && month == nowMonth){
			return "本月";
		}else{
			return month + "月";
		}
	}
	
	/**
	 * yyyy-MM-dd
	 */
	public static String makeDateString(int year, int month, int day){
		// Builds the yyyy-MM-dd text that converToDate parses.
		String date = "";
		date += year;
		date += "-";
		if(month < 10){
			date += "0" + month;
		}else{
			date += month;
		}
		date += "-";
		if(day < 10){
			date += "0" + day;
		}else{
			date += day;
		}
		return date;
	}
	
	public static Date yearMonthDayToDate(int year, int monthOfYear, int dayOfMonth){
		// A parse failure is printed and null is returned.
		String date = StringUtils.makeDateString(year, monthOfYear, dayOfMonth);
		Date result = null;
		try {
			result = StringUtils.converToDate(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** 比例 */
	public static String getPercent(int all, int count){
		// count × 1000 / all truncates to tenths of a percent: all 3 and count 1 give 333 and
		// "33.3%"; all 0 throws ArithmeticException.
		int tenThousand = count * 1000 / all;
		return (tenThousand / 10) + "." + tenThousand % 10 + "%";
	}
	
	/** 把秒数转换为00:00:00 */
	public static String getFormatTime(long time) {
		long hour = time / 3600L;
		long minit = (time % 3600L) / 60L;
		long second = time % 60L;

		// Each part is padded by prefixing "00" and keeping the last two characters: 5 becomes
		// "05", and 3725 seconds gives "01:02:05" while 125 gives "02:05".
		String strsec = ("00" + second).substring(((("00" + second).length()) - 2));
		String strmin = ("00" + minit).substring(((("00" + minit).length()) - 2));
		String strhour = ("00" + hour).substring(((("00" + hour).length()) - 2));
		if (hour > 0) {
			return strhour + ":" + strmin + ":" + strsec;
		} else {
			return strmin + ":" + strsec;
		}
	}
	
	public static int hourMiniteStringToMinite(String hourMinite){
		// Expects "H:mm" text, so "2:05" gives 125; text without a colon or with non-digits
		// throws.
		String[] hm = hourMinite.split(":");
		int hour = Integer.parseInt(hm[0]);
		int minite = Integer.parseInt(hm[1]);
		return hour * 60 + minite;
	}
	
	public static int getInterval(String begin, String end){
		String[] bhm = begin.split(":");
		String[] ehm = end.split(":");
		int bHour = Integer.parseInt(bhm[0]);
		int bMinite = Integer.parseInt(bhm[1]);
		int eHour = Integer.parseInt(ehm[0]);
		int eMinite = Integer.parseInt(ehm[1]);
		
		// End minus begin in minutes, with no wrap past midnight: "23:30" to "00:30" gives -1380.
		return eHour * 60 + eMinite - bHour * 60 - bMinite;
	}
	
	/** 5月1日 => 20140501 */
	public static String makeSqlDateString(int year, int month, int day){
		// Same padding as makeDateString but with no dashes, giving a compact yyyyMMdd string.
		String date = "";
		date += year;
		if(month < 10){
			date += "0" + month;
		}else{
			date += month;
		}
		if(day < 10){
			date += "0" + day;
		}else{
			date += day;
		}
		return date;
	}
	
	/** 判断是不是阳历闰年 */
	public static boolean isSolarLeapYear(int year){
		// 2024 and 2000 are leap years, 1900 is not.
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}
	
	public static int countSolarDates(int month, int year){
		// Any month other than 2, 4, 6, 9 and 11 falls to 31 days, even a value outside 1–12.
		switch (month) {
			case 2 :{
				return isSolarLeapYear(year) ? 29 : 28;
			}
			case 4 :
			case 6 :
			case 9 :
			case 11 :{
				return 30;
			}
			default:{
				return 31;
			}
		}
	}

	/**
	 * Joins a table digit picked by i1, i1 + year + 10, a five-digit number from 10000 to 99999, a
	 * table digit picked by i2, i1 + year + month + 12 and i2 + day; a new Random each call makes
	 * the code differ for the same date.
	 */
	public static String getLotteryCode(int year, int month, int day){
		String[] base1 = { "8", "5", "7", "1", "3", "9", "2", "0", "4", "6" };
		String[] base2 = { "4", "9", "6", "2", "8", "3" };
		Random random = new Random();
		int i1 = random.nextInt(10);
		int i2 = random.nextInt(6);
		int i3 = random.nextInt(90000) + 10000;
		String code = base1[i1] + (i1 + year + 10) + i3 + base2[i2] + (i1 + year + month + 12) + (i2 + day);
		return code;
	}
	
	public static String getMoneyString2(long moneyFen){
		// Input is in fen: 123456 gives "1,234.56" and 100005 gives "1,000.05"; only one comma is
		// put before the last three yuan digits, and a zero fen part is left off.
		long yuan = moneyFen / 100;
		long fen = moneyFen % 100;
		String money = yuan + "";
		if(money.length() > 3){
			money = money.substring(0, money.length() - 3) + "," + money.substring(money.length() - 3, money.length());
		}
		if(fen > 0){
			money += ".";
			if(fen < 10){
				money += "0" + fen;
			}else{
				money += fen;
			}
		}
		return money;
	}


	/** 把星期几转换成中文，0表示周日 */
	public static String getDayOfWeekString(int dayOfWeek){
		// Values outside 0–6 give "".
		String strDayOfWeek = "";
		switch (dayOfWeek) {
			case 0 :
				strDayOfWeek = "周日";
				break;
			case 1 :
				strDayOfWeek = "周一";
				break;
			case 2 :
				strDayOfWeek = "周二";
				break;
			case 3 :
				strDayOfWeek = "周三";
				break;
			case 4 :
				strDayOfWeek = "周四";
				break;
			case 5 :
				strDayOfWeek = "周五";
				break;
			case 6 :
				strDayOfWeek = "周六";
				break;
		}
		return strDayOfWeek;
	}
}

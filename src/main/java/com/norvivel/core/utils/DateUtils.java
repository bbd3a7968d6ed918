/*
 * Converts, formats and compares java.util.Date values using Calendar, SimpleDateFormat and
 * PrettyTime. Most parsing goes through parseDate, which returns null on a ParseException, and
 * most formatting goes through formatWithPattern, which returns "---" for a null date. The offset
 * helpers build Calendars whose fields are resolved leniently, so overflowing days roll into the
 * next month or year. The timezone helpers add or subtract the default zone's offset at the given
 * instant. Each call makes its own Calendar or formatter, so no state is shared between calls.
 */
package com.norvivel.core.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * 时间日期转换工具类.
 */
public class DateUtils {
	
	/**
	 * 获得指定日期偏移若干天后的日期（不含时间）
	 * 
	 * @return 年月日对象
	 */
	public static Calendar getDayOffsetCalendar(Date currentDate, int diff) {
		// clear() zeroes every field, so the result is midnight on the target day. DATE may
		// overflow and is resolved leniently when the Calendar is next read. For example, Jan 31
		// with diff 1 gives DATE 32 of January, which resolves to Feb 1.
		Calendar c_Final = Calendar.getInstance();
		c_Final.clear();
		
		Calendar c_Curent = Calendar.getInstance();
		c_Curent.setTime(currentDate);
		c_Final.set(Calendar.DATE, c_Curent.get(Calendar.DATE)+diff);
		c_Final.set(Calendar.MONTH, c_Curent.get(Calendar.MONTH));
		c_Final.set(Calendar.YEAR, c_Curent.get(Calendar.YEAR));

		return c_Final;
	}
	
	/**
     * 给指定日期加或减若干天，保持时间不变
     * @param currentDate
     * @param diff
     * @return
     */
    public static Calendar addDaysKeepTime(Date currentDate, int diff){
    	// Unlike getDayOffsetCalendar, this keeps the time of day. Negative diffs roll backwards:
    	// Mar 2 10:15 with diff -3 gives DATE -1, which resolves to Feb 27 10:15 in a non-leap
    	// year.
    	Calendar result = Calendar.getInstance();
    	result.setTime(currentDate);
		result.set(Calendar.DATE, result.get(Calendar.DATE)+diff);
		return result;  
    }
	
	/**
	 * 一天后
	 * 
	 * @param currentDate
	 * @return
	 */
	public static Calendar getNextDayCalendar(Date currentDate) {

		// Same as getDayOffsetCalendar(currentDate, 1), and it also returns midnight.
		Calendar c_Final = Calendar.getInstance();
		c_Final.clear();
		
		Calendar c_Curent = Calendar.getInstance();
		c_Curent.setTime(currentDate);
		c_Final.set(Calendar.DATE, c_Curent.get(Calendar.DATE)+1);
		c_Final.set(Calendar.MONTH, c_Curent.get(Calendar.MONTH));
		c_Final.set(Calendar.YEAR, c_Curent.get(Calendar.YEAR));

		return c_Final;
	}

	/**
	 * 判断当前时间是否处于指定的时间范围
	 * @param currentDate 主要是传入当前时间
	 * @param timeFrom 小时分钟，如 06:30
	 * @param timeTo
	 * @return
	 */
	public static boolean isTimeInRange(Date currentDate, String timeFrom, String timeTo) {
    	// Everything is compared as minutes since midnight, for example "06:30" becomes 6*60+30 =
    	// 390. Any part that fails NumberUtils.isNumeric counts as 0.
    	int totalAminutes = 0;
    	
    	//获取当前时间的分钟
    	Calendar c_Current = Calendar.getInstance();
    	c_Current.setTime(currentDate);
    	totalAminutes = c_Current.get(Calendar.HOUR_OF_DAY)*60+c_Current.get(Calendar.MINUTE);
    	int tempStart = 0;
    	int tempEnd = 0;
    	
    	// Hours come from the text before the first colon and minutes from the text after the last
    	// colon. A single-digit hour such as "6:00" still gives 360.
    	String startH = StringUtils.substringBefore(timeFrom, ":");
		String startM = StringUtils.substringAfterLast(timeFrom, ":");
    	int tH = 0,tM = 0;
    	if(NumberUtils.isNumeric(startH))
		{
    		tH=Integer.parseInt(startH);
		}
    	tempStart += 60*tH;
    	if(NumberUtils.isNumeric(startM))
		{
    		tM=Integer.parseInt(startM);
		}
    	tempStart +=tM;
		
		
		String endH = StringUtils.substringBefore(timeTo, ":");
		String endM = StringUtils.substringAfterLast(timeTo, ":");
		tH = 0;
		tM = 0;
		if(NumberUtils.isNumeric(endH))
		{
    		tH=Integer.parseInt(endH);
		}
    	tempEnd += 60*tH;
    	if(NumberUtils.isNumeric(endM))
		{
    		tM=Integer.parseInt(endM);
		}
    	tempEnd +=tM;
		
		//可能是08:30-20:00  ,也可能是20:30-08:00,因此要考虑不同情况
		boolean flag = false;
		// End before start means the range crosses midnight, so 20:30–08:00 is 1230–480. After the
		// start (inclusive) the time is in range; otherwise it counts only up to the end, inclusive.
		if (tempEnd < tempStart) {
			if (tempStart <= totalAminutes) {
				//如果上班时间小于当前时间：比如上班时间是20:30，当前时间是21:00
				flag = totalAminutes >= tempStart ? true : false;
			} 
			else 
			{
				//如果上班时间大于当前时间：比如上班时间是08:30,当前时间是03:00
				flag = totalAminutes <= tempEnd ? true : false;
			}
		} 
		else 
		{
			// In a normal range both ends are inclusive. For 08:30-20:00 at 16:53 the values are
			// 1013 in [510, 1200], so the result is true. When start equals end, only that one
			// minute matches.
			flag=totalAminutes >= tempStart && totalAminutes <= tempEnd ? true : false;
		}
		
		return flag;
	}
	
	/**
	 * Prints seven results to stdout. Tracing them: 16:53 gives true and true. 07:53 (473) gives
	 * false for 08:30-20:00 and false for 08:30-03:00, since 473 < 510 and 473 > 180. 01:53 (113)
	 * gives true for the wrapping range, false for 08:30-20:00, and true for 01:30-6:00 (90..360).
	 */
	public static void runTimeRangeDemo(String[] args) {

		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-29 16:53:00", "yyyy-MM-dd HH:mm:ss"), "08:30", "20:00"));
		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-29 16:53:00", "yyyy-MM-dd HH:mm:ss"), "08:30", "03:00"));
		
		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-29 07:53:00", "yyyy-MM-dd HH:mm:ss"), "08:30", "20:00"));
		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-29 07:53:00", "yyyy-MM-dd HH:mm:ss"), "08:30", "03:00"));
		
		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-30 01:53:00", "yyyy-MM-dd HH:mm:ss"), "08:30", "03:00"));
		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-30 01:53:00", "yyyy-MM-dd HH:mm:ss"), "08:30", "20:00"));
		
		System.out.println(DateUtils.isTimeInRange(DateUtils.parseDate("2014-11-30 01:53:00", "yyyy-MM-dd HH:mm:ss"), "01:30", "6:00"));
	}
	
	public static String getAmPm(Date currentDate) {
		String ampm = "";
		// getHours reads the hour in the default time zone, from 0 to 23. Each later if overrides
		// the earlier ones, so the bands are 0-5 晚上, 6-10 早上, 11-12 中午, 13-17 下午 and 18-23 晚上.
		int hour = currentDate.getHours();

		LogUtils.debug("AmPm-->" + hour);

		if (hour >= 0) {
			ampm = "晚上";
		}
		if (hour >= 6) {
			ampm = "早上";
		}
		if (hour >= 11) {
			ampm = "中午";
		}
		if (hour >= 13) {
			ampm = "下午";
		}
		if (hour >= 18) {
			ampm = "晚上";
		}
		return ampm;
	}

	/**
	 * 判断first是否晚于second
	 */
	public static boolean isAfter(Date first, Date second) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(first);
		Calendar other = Calendar.getInstance();
		other.setTime(second);
		// The comparison is strict, so equal instants return false.
		return calendar.after(other);
	}


	/**
	 * 格式化时间为 MM/dd HH:mm
	 * @param currentDate 当前时间
	 * @return
	 */
	public static String formatShortDateTime(Date currentDate) {
		return DateUtils.formatWithPattern(currentDate, "MM/dd HH:mm");
	}

	/**
	 * 格式化时间为 MM/dd HH:mm
	 */
	public static String formatMonthDayTime(Date tt) {
		return formatWithPattern(tt, "MM/dd HH:mm");
	}

	/**
	 * 格式化时间
	 * 
	 */
	public static String formatWithPattern(Date tt, String pattern) {
		// Callers get one of three results: "---" for a null date, null when the pattern is
		// rejected and the exception is caught, or the formatted text.
		if (tt == null)
			return "---";

		SimpleDateFormat sdf = null;

		try {
			sdf = new SimpleDateFormat(pattern);
			
			return sdf.format(tt);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	    /**
	     * 格式化输出英文日期时间
	     *
	     */
	    public static String formatWithLocale(Date tt, String pattern) {

	        // Unlike formatWithPattern there is no null check here. Any exception from building
	        // the formatter or from formatting is caught, and null is returned. Locale.US makes
	        // month and weekday names English.
	        SimpleDateFormat sdf = null;

	        try {
	            sdf = new SimpleDateFormat(pattern,Locale.US);
	            return sdf.format(tt);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return null;
	    }
	
	public static Date parseMillis(String millis) {
		// Long.parseLong is not guarded, so text that is not a number throws
		// NumberFormatException. For example, "1000" gives one second after the epoch.
		Date d=new Date();
		d.setTime(Long.parseLong(millis));
		return d;
	}
	
	public static Date parseCompactDateTime(String date) {
		return parseDate(date, "yyyyMMddHHmmss");
	}
	
	public static Date parseCompactDate(String date) {
		return parseDate(date, "yyyyMMdd");
	}
	
	
	/**
	 * 
	 * @param date 日期字符串
	 * @return
	 */
	public static Date parseDateTime(String date) {
		return parseDate(date, "yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * 按指定格式解析日期，解析失败返回null
	 * 
	 */
	public static Date parseDate(String date, String format) {

		// Only ParseException is caught, so an invalid pattern still throws from the constructor.
		// The formatter parses in the default zone and is lenient by default, so out-of-range
		// fields roll over instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date dateVal = null;
		try {
			dateVal = formatter.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateVal;
	}

	/**
	 * 把按当前时区解析出的时间当作UTC时间，换算成当前时区的时间
	 * 
	 * @param date
	 *            这个是程序默认会当成当前时区的日期
	 * @param format
	 * @return
	 */
	public static Date parseWithTimezoneShift(String date, String format) {

		// 先转换成系统时区当地的时间
		Date dateVal = parseDate(date, format);
		// 格式不符时parseDate返回null
		if (dateVal == null)
			return null;

		// The zone and DST offsets are read at the parsed instant. For example, with a UTC+8
		// default zone, "2014-11-29 08:00:00" is parsed as 08:00 local. Adding 8h yields the
		// instant that is 08:00 UTC.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateVal);
		// 加上当前时区的时差和夏令时偏移
		cal.add(Calendar.MILLISECOND, +(cal.get(Calendar.ZONE_OFFSET)+ cal.get(Calendar.DST_OFFSET)));

		return new Date(cal.getTimeInMillis());
	}
	
	/**
	 * 把当前时区的时间转换为UTC时间，格式：2012-11-29 16:53:00 UTC
	 * @param bj
	 * @return
	 */
	public static String formatAsUtc(Date bj){
		
        // This is the inverse of parseWithTimezoneShift. In a UTC+8 zone, 16:53 local minus 8h is
        // formatted as "... 08:53:00 UTC".
        Calendar cal = Calendar.getInstance();
        cal.setTime(bj);
        
        // 减去当前时区的时差和夏令时偏移
        cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET)+ cal.get(Calendar.DST_OFFSET))); 
        return DateUtils.formatWithPattern(new Date(cal.getTimeInMillis()),
                "yyyy-MM-dd HH:mm:ss") + " UTC";
	}

	/**
	 * 返回指定格式的当前系统时间字符串值.
	 * 
	 * @param dateFormat
	 *            指定的日期时间格式
	 */
	public static String formatNow(String dateFormat) {
		// There is no try/catch here, so an invalid pattern throws, unlike formatWithPattern.
		return new SimpleDateFormat(dateFormat).format(new Date());
	}

	 /**
	   * 
	   * 获得年的偏移量对象
	   * 
	   * @param currentDate 日期 
	   *            
	   * @return 年月日对象
	   */
	public static Calendar getYearOffsetCalendar(Date currentDate, int diff) {
		// The result is midnight, and the day rolls over leniently. Feb 29 plus one year gives
		// DATE 29 of February in a non-leap year, which resolves to Mar 1.
		Calendar c_Final = Calendar.getInstance();
		c_Final.clear();
		
		Calendar c_Curent = Calendar.getInstance();
		c_Curent.setTime(currentDate);
		c_Final.set(Calendar.DATE, c_Curent.get(Calendar.DATE));
		c_Final.set(Calendar.MONTH, c_Curent.get(Calendar.MONTH));
		c_Final.set(Calendar.YEAR, c_Curent.get(Calendar.YEAR)+diff);

		return c_Final;
	}
	/**
	 * 
	 * 获取简短的日期字符串，格式 yyyyMMdd
	 * 
	 * @param tt 日期
	 *            
	 * @return 字符串日期
	 */
	public static String formatCompactDate(Date tt) {

		// Because this delegates to formatWithPattern, a null date gives "---" rather than an
		// empty string.
		return formatWithPattern(tt, "yyyyMMdd");
	}
	/**
	 * 
	 * 获得时间字符串，格式 yyyyMMddHHmmss，比如20120408143215
	 * @param date
	 * @return
	 */
	public static String formatCompactDateTime(Date date) {
		return formatWithPattern(date, "yyyyMMddHHmmss");
	}
	
	/**
	 * 获取友好的时间的描述
	 * 
	 * @param updateTime
	 * @param context
	 * @param lang
	 * @return
	 */
	public static String getPrettyTimeAgo(Date updateTime, Context context, String lang) {

		// Returns null when updateTime is null. The PrettyTime locale comes from the context's
		// configuration, not from lang. lang only decides whether the output also goes through
		// ChineseConverter.convert, which happens when it contains both "zh" and "TW". Both
		// branches format the same way.
		String prettyTimeAgo = null;
		if (updateTime != null) {

			Locale currentLocale = context.getResources().getConfiguration().locale;

			PrettyTime prettyTime = new PrettyTime(currentLocale);

			if(StringUtils.contains(lang, "zh"))
			{
				prettyTimeAgo = prettyTime.format(updateTime);
				//添加繁体
				if(StringUtils.contains(lang, "TW"))
				{
					prettyTimeAgo = ChineseConverter.convert(prettyTimeAgo);
				}
				
			}
			else{
				prettyTimeAgo = prettyTime.format(updateTime);
			}

		}

		return prettyTimeAgo;
	}


}

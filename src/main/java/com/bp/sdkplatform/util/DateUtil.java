/*
 * Converts dates for display: a yyyy-MM-dd birthday into an age or into a sign name taken from two
 * parallel arrays, and a Unix timestamp in seconds into year, month-day or hour-minute strings.
 * strToDateFormat compares the timestamp's date with today and picks one of the other formatters.
 * All of these use the device's default time zone.
 */
package com.bp.sdkplatform.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	public static final String[] constellationArr = { "水瓶座", "双鱼座", "牡羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };

	/**
	 * Index i holds the first day of month i (0 is January) on which constellationArr[i] applies.
	 * Earlier days in that month belong to the previous index.
	 */
	public static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22,
			23, 23, 23, 23, 22, 22 };

	/**
	 * 通过生日获取年龄
	 * 
	 * @param strDate
	 *            yyyy-MM-dd
	 */
	public static String string2Age(String strDate) {
		// Empty input gives a fixed age of 18. Any other value needs three dash-separated
		// integers, or parseInt or the array indexing throws.
		if ("".equals(strDate)) {
			return "18";
		}
		String[] str = strDate.split("-");
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR)
				- Integer.parseInt(str[0]);
		// Both dates are compared as month*100+day. A birthday in month 7 on day 4 gives 704; if
		// today is month 3 day 15, then 315 < 704, so this year's birthday has not come yet and
		// one year is subtracted.
		if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< Integer.parseInt(str[1]) * 100 + Integer.parseInt(str[2])) {
			y--; // 今年的生日还没到
		}
		return y + "";
	}

	/**
	 * 通过生日获取星座
	 * 
	 * @param strDate
	 *            yyyy-MM-dd
	 */
	public static String date2Constellation(String strDate) {
		if ("".equals(strDate)) {
			return DateUtil.constellationArr[11];
		}
		String[] str = strDate.split("-");
		Calendar time = Calendar.getInstance();
		// The month is shifted to Calendar's zero-based month. The time-of-day fields keep the
		// current time, which does not affect the lookup.
		time.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]) - 1,
				Integer.parseInt(str[2]));

		return date2Constellation(time);
	}

	/**
	 * 通过生日获取星座
	 * 
	 * @param time
	 *            time of calendar
	 */
	public static String date2Constellation(Calendar time) {

		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		// Example: month index 0 with day 10 is below edge 20, so month becomes -1 and the
		// fallback returns index 11. Day 25 stays at index 0.
		if (day < constellationEdgeDay[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			return constellationArr[month];
		}
		// default to return 魔羯
		return constellationArr[11];

	}
	

    /** 
     * 时间戳转换成日期格式字符串 
     * */  
    public static String strToDateFormat(String str) {  
        String timeformat = "";  
        if(str!=null&&!"".equals(str)){  
        final Calendar calendar = Calendar.getInstance();  
        final int currentYear = calendar.get(Calendar.YEAR);  
        final int currentMonth = calendar.get(Calendar.MONTH) + 1;  
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);  
        // The timestamp is split back into year, month and day through the yyyy-MM-dd formatter,
        // so the comparison uses local dates.
        String[] targetDate=strToDateshotYear(str).split("-");  
        final int targetYear=Integer.parseInt(targetDate[0]);  
        final int targetMonth=Integer.parseInt(targetDate[1]);  
        final int targetDay=Integer.parseInt(targetDate[2]);  
        // An earlier year gives the full date. In the same month, more than two days ago gives
        // MM-dd, two or one day ago gives a fixed label plus HH:mm, and the same day gives HH:mm
        // alone. A later day in this month leaves the result empty. Every other case, including
        // another month or a later year, gives MM-dd.
        if(currentYear-targetYear>0){  
            timeformat=strToDateshotYear(str);  
        }else if(currentYear-targetYear==0&&currentMonth-targetMonth==0){  
            if(2<currentDay-targetDay){  
                timeformat=strToDateshotMonth(str);  
            }else if(2==currentDay-targetDay){  
                timeformat="前天  "+strToDateLongHour(str);  
            }else if(1==currentDay-targetDay){  
                timeformat="昨天  "+strToDateLongHour(str);  
            }else if(currentDay-targetDay==0){  
                timeformat=strToDateLongHour(str);  
            }  
        }else{  
            timeformat=strToDateshotMonth(str);  
        }  
        }else{  
            timeformat="";  
        }  
        return timeformat;


    }  
    /** 
     * 时间戳转换成yyyy-MM-dd格式日期字符串 
     * @param str 
     */  
    public static String strToDateshotYear(String str){  
          
        String re_StrTime = null;  
        if (str != null && !"".equals(str)) {  
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
            // Seconds are scaled to milliseconds for Date. A non-numeric string throws
            // NumberFormatException.
            long str_time = Long.valueOf(str)*1000;  
            re_StrTime = formatter.format(new Date(str_time));  
        } else {  
            re_StrTime = "";  
        }  
          
        return re_StrTime;  
    }  
      
    
    /** 
     * 时间戳转换成MM-dd格式日期字符串 
     * @param str 
     */  
    public static String strToDateshotMonth(String str){  
          
        String re_StrTime = null;  
        if (str != null && !"".equals(str)) {  
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");  
            long str_time = Long.valueOf(str)*1000;  
            re_StrTime = formatter.format(new Date(str_time));  
        } else {  
            re_StrTime = "";  
        }  
          
        return re_StrTime;  
    }  
      
    public static String strToDateLongHour(String str) {  
        String re_StrTime = null;  
        if (str != null && !"".equals(str)) {  
            // Hours in 24-hour form. Null or empty input gives an empty string.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");  
            long str_time = Long.valueOf(str)*1000;  
            re_StrTime = formatter.format(new Date(str_time));  
        } else {  
            re_StrTime = "";  
        }  
          
        return re_StrTime;  
    }  
}

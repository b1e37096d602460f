/*
 * Builds labels for half-hour report slots. getMonth formats a date as yyyyMM, getTimeByDate
 * rounds a time down to its half hour, and getTimes returns all 48 slot labels. In both date
 * methods a null date means now.
 */
package com.selnotix.kmss.sys.profile.behavior.util;

import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OnlineReportUtil {
	private static List<String> times;
	
	public static String getMonth(Date date){
		if(date==null){
			date = new Date();
		}
		return DateUtil.convertDateToString(date, "yyyyMM");
	}
	
	public static String getTimeByDate(Date date){
		if(date==null){
			date = new Date();
		}
		Calendar c = DateUtil.getCalendar(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Rounds the minutes down to the half hour: 09:45 gives "09:30" and 14:10 gives "14:00".
		String _time = ((hour<10)?("0"+hour):hour)+":";
		if(c.get(Calendar.MINUTE)>=30){
			_time += "30";
		}else
			_time += "00";
		return _time;
	}
	
	/**
	 * Built once under the class lock; the same list object is returned to every caller, so any
	 * change to it is seen by all.
	 */
	public static synchronized List<String> getTimes() {
		if(times==null){
			times = new ArrayList<String>();
			for(int i=0;i<24;i++){
				String _i = i+"";
				if(i<10){
					_i = "0"+i;
				}
				times.add(_i+":00");
				times.add(_i+":30");
			}
		}
		return times;
	}
	
}

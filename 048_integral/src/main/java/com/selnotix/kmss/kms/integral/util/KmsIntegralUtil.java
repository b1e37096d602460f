/*
 * Holds static date, number and export helpers for the integral module, with no shared state.
 * Period start dates come from Calendar arithmetic, reformatted through SimpleDateFormat to drop
 * the time of day. getCurrentYearFirst, compare_date and getNowYearDate chain together to clamp a
 * start time to the current year. Year-month values are longs made of the year followed by a
 * two-digit month. downloadExcel writes a one-sheet workbook straight to the response, using
 * header labels built by buildColumnList.
 */
package com.selnotix.kmss.kms.integral.util;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import com.selnotix.kmss.web.action.ActionForward;

public class KmsIntegralUtil {
	/**
	 * Keys of the map returned by getMonthFirstAndLastday.
	 */
	public static final String FIRST = "first";
    public static final String LAST = "last";
 /**
  * 获取本周开始时间
  * @throws ParseException
  */
	public static Date getWeekTime() throws ParseException {
        Calendar cal = Calendar.getInstance(); 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        // Day 1 is Calendar.SUNDAY, and which Sunday this lands on follows the default locale's
        // first day of the week. Formatting with the literal 00:00:00 and parsing back drops the
        // time of day, giving midnight.
        cal.set(Calendar.DAY_OF_WEEK, 1);      
        return new Timestamp(sdf.parse(sdf.format(cal.getTime())).getTime());
	}

	/**
	 * 获取本月开始时间
	 * @throws ParseException
	 */
	 public static Date getMonthTime() throws ParseException {
	        Calendar cal = Calendar.getInstance(); 
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01 00:00:00");
	        // Setting the date to 1 and the literal 01 in the pattern both pin the first of the
	        // month. The format-parse round trip then yields midnight of that day.
	        cal.set(Calendar.DATE, 1);      
	        return new Timestamp(sdf.parse(sdf.format(cal.getTime())).getTime());
		}	
	
	//获取当前年的第一天的日期字符串
	 public static String getCurrentYearFirst(){
    	 int yearPlus = getYearPlus();
    	 java.util.GregorianCalendar currentDate=new java.util.GregorianCalendar();
    	 // Adding the negative offset from getYearPlus moves today back to the first day of the
    	 // year.
    	 currentDate.add(currentDate.DATE,yearPlus);
    	 java.util.Date yearDay=currentDate.getTime();
    	 // Formats as yyyy-MM-dd, the same pattern compare_date parses, so the two formats agree.
    	 java.text.DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
    	 return df.format(yearDay);
     }
	//比较日期date1与date2的先后：大于返回1，相等返回0，小于返回-1
	public static int compare_date(String date1, Date date2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			java.util.Date dt1 = df.parse(date1);
			java.util.Date dt2 = date2;
			// date1 is midnight of its day while date2 keeps its time, so a date2 later on that
			// same day gives -1 and the second branch only catches exact equality.
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() >= dt2.getTime()) {
				return 0;
			} else {
				return -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Reached when date1 does not parse or date2 is null; either case reports 0, as if the two
		// were equal.
		return 0;
	}

	
	/**
	 * Gives the day offset from today back to the first day of the year, e.g. day 60 gives -59. On
	 * day 1 it returns 0, which is today.
	 */
	private static  int getYearPlus() {    
		Calendar cd = Calendar.getInstance();
		int yearOfNumber = cd.get(Calendar.DAY_OF_YEAR);// 获得当天是一年中的第几天
		return 1 - yearOfNumber;
	}
	/**
	 * 
	 * 求两个数的和，为空的按0计算
	 */
	public static Long getNumberSum(Long a,Long b){
		Long aa = 0L;
		Long bb = 0L;
		if(a!=null){
			aa = a;
		}
		if(b!=null){
			bb = b;
		}
		// Nulls count as zero, so (null, 5) gives 5 and (null, null) gives 0.
		return aa+bb;
	}
	public static Date getNowYearDate(Date startDate){
		String nowYearDate = getCurrentYearFirst();
		// Only -1, meaning the year's first day at midnight is before startDate, keeps startDate.
		// Equal, later or unparsable cases use the year's first day at 00:00:01.
		int timeIndex = compare_date(nowYearDate, startDate);
		// The round trip through the seconds pattern drops any milliseconds of startDate.
		String yearLastDateTime = DateUtil.convertDateToString(startDate, "yyyy-MM-dd HH:mm:ss");
		String lastDateTime = timeIndex == -1?yearLastDateTime:(nowYearDate+ " 00:00:01");
		return DateUtil.convertStringToDate(lastDateTime, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 获得上次统计的积分比例时间
	 */
	public static Date getLastTime(Date startDate,String sql,IBaseService service)throws Exception{
		Calendar cal=Calendar.getInstance();
		cal.setTime(startDate);
		int year = cal.get(Calendar.YEAR); 
		// A startDate in 1970 is replaced by the first value of the query's first row, which must
		// be a Date. An empty result keeps startDate as given.
		if(1970==year){
			List l = service.getBaseDao().getHibernateSession().createSQLQuery(sql)
					.setMaxResults(1).list();
			if(!ArrayUtil.isEmpty(l)){
				startDate = (Date)l.get(0);
			}
		}
		return startDate;
	}
	
	public static Map<String, Date> getMonthFirstAndLastday(Date theDate) throws ParseException   {    
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd" );    
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(theDate);  
	    GregorianCalendar gcLast=(GregorianCalendar)Calendar.getInstance();         
	    gcLast.setTime(theDate);         
	    // First day of theDate's month; 00:00:00 is appended to it below.
	    gcLast.set(Calendar.DAY_OF_MONTH, 1); 
	    String day_first = df.format(gcLast.getTime());
	    StringBuffer str = new StringBuffer().append(day_first).append(" 00:00:00");
	    day_first = str.toString();
	    // The next month's first day minus one day is the last day of theDate's month, e.g. the
	    // 28th for February of a non-leap year.
	    calendar.add(calendar.MONTH, 1);   
	    calendar.set(calendar.DAY_OF_MONTH, 1);   
	    calendar.add(calendar.DATE, -1);   
	    String day_last = df.format(calendar.getTime());
	    StringBuffer endStr = new StringBuffer().append(day_last).append(" 23:59:59");
	    day_last = endStr.toString();
	    Map<String, Date> map = new HashMap<String,Date>();
	    df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	    map.put(FIRST, new Timestamp(df.parse(day_first).getTime()));
	    map.put(LAST, new Timestamp(df.parse(day_last).getTime()));
	    return map;    
	} 
	
	public static Long getYearAndMonth(Date lastTime){
		Calendar cal = Calendar.getInstance();
		int year = 0;
		int month = 0;
		if(lastTime==null){
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH)+1;
		}else{
			cal.setTime(lastTime);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH)+1;
		}
		// Months under 10 get a zero pad, so month 3 ends in 03 and month 11 in 11. A null
		// lastTime uses the current year and month.
		return month>9?Long.valueOf(year+""+month):Long.valueOf(year+"0"+month);
	}
	/**
	 * 获取上次时间的下一个月
	 */
	public static Date getNextMonth(Date lastTime){
		Calendar cal =Calendar.getInstance();
		cal.setTime(lastTime); 
		cal.add(Calendar.MONTH, 1);//加一个月 
		return cal.getTime();
	}
	
	public static Long getNextLastYearAndMonth(Long lastYearMonth){
		// Characters 4 to 6 of the decimal string are the month, so the value needs at least six
		// digits. Month 12 rolls over to the next year's 01, and any other month just adds one.
		if(Long.valueOf((lastYearMonth+"").substring(4, 6))==12){
			return Long.valueOf((Integer.parseInt((lastYearMonth+"").substring(0, 4))+1)+"0"+1);
		}else{
			return lastYearMonth+1;
		}
	}
	public static Long getIntMonthDate(String fdCountTime){
    	// Subtracts the offset, drops the last two digits by integer division and adds one, e.g.
    	// 100000512 gives 512 / 100 + 1 = 6. A non-numeric string throws NumberFormatException.
    	return (Long.valueOf(fdCountTime)-100000000L)/100+1;
    }
    public static Long getIntYearDate(String fdCountTime){
    	// Same arithmetic with a different offset, so 500000512 gives 6.
    	return (Long.valueOf(fdCountTime)-500000000L)/100+1;
    }
    
    /**
	 * 封装EXCEL表头内容，导出数据
	 */
	public static ActionForward downloadExcel(IExtendForm form,
			HttpServletRequest request, HttpServletResponse response,
			List<String> columnList,List<Object[]> contentList,Object[] row) throws Exception {
		WorkBook workbook = new WorkBook();
		workbook.setLocale(request.getLocale());
		Sheet sheet = new Sheet();
		String title = form.getModelClass().getName();
		// The sheet title key comes from the model class's simple name with a lowercased first
		// letter, e.g. class KmsFoo gives kms-integral:table.kmsFoo.
		title=title.substring(title.lastIndexOf(".")+1, title.length());
		title= title.substring(0,1).toLowerCase()+title.substring(1);
		sheet.setTitle(ResourceUtil.getString("kms-integral:table."+title));
		//添加表头
		Column col = null;
		for (String str : columnList) {
			col = new Column();
			col.setTitle(str);
			col.setRedFont(true);
			sheet.addColumn(col);
		}
		sheet.setContentList(contentList);
		
			
			// Summary rows follow the content rows: subject, the count period as start~end, the
			// caller's row, then the last update time. The form must expose each property read
			// here, or PropertyUtils throws.
			Object[] row1={
					ResourceUtil.getString("kms-integral:kmsIntegralCommon.docSubject"),
					PropertyUtils.getProperty(form, "docSubject")
			};
			sheet.addContent(row1);
			row1=new Object[]{
					ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdCountTime"),
							PropertyUtils.getProperty(form, "fdCountStartTime")+"~"+PropertyUtils.getProperty(form, "fdCountEndTime")
			};
			sheet.addContent(row1);
			
			// A row longer than two is split into two label-value pairs, so it needs at least four
			// elements; a shorter row is added whole.
			if(row.length>2){
				row1=new Object[]{
						row[0],row[1]
				};
				sheet.addContent(row1);
				row1=new Object[]{
						row[2],row[3]
				};
				sheet.addContent(row1);
			}else{
				sheet.addContent(row);
			}
			row1=new Object[]{
					ResourceUtil.getString("kms-integral:kmsIntegralCommon.lastUpdateTime"),
							PropertyUtils.getProperty(form, "docAlterTime")
			};
			sheet.addContent(row1);
		
		workbook.addSheet(sheet);

		workbook.setFilename(ResourceUtil
				.getString("kms-integral:table."+title)
				+ "_"
				+ PropertyUtils.getProperty(form, "docSubject"));
		ExcelOutput output = new ExcelOutputImp();
		output.output(workbook, response);

		// Returns null because the workbook has already been written to the response.
		return null;
	}
	/**
	 * 设置表头
	 */
	public static   List<String> buildColumnList(Boolean fdTotalScore, Boolean fdDocScore, Boolean fdExpScore, Boolean fdOtherScore, Boolean fdTotalRiches, Boolean fdDocRiches, Boolean fdExpRiches,Boolean fdOtherRiches){
	
		// The count-object column always comes first. Each true flag then adds its label in a
		// fixed order, scores before riches, and a null flag throws on unboxing.
		List<String> columnList = new ArrayList<String>();
		
		columnList.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.countObject"));
		//积分
		if(fdTotalScore){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdTotalScore"));//积分合计
		}
		if(fdDocScore){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdDocScore"));//文档积分
		}
		
		if(fdExpScore){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdExpScore"));//评价积分
		
		}
		if(fdOtherScore ){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdOtherScore"));//其他积分
		}
		//财富
		if(fdTotalRiches){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdTotalRiches"));//财富合计
		}
		if(fdDocRiches){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdDocRiches"));//文档财富
		}
		
		if(fdExpRiches){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdExpRiches"));//评价财富
		
		}
		if(fdOtherRiches){
			columnList
			.add(ResourceUtil.getString("kms-integral:kmsIntegralCommon.fdOtherRiches"));//其它财富
		}
		return columnList;
		
	}
    
}

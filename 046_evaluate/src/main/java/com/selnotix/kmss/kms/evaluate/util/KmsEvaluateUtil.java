/*
 * Static helpers for the evaluation statistics module: null-tolerant counter sums, period
 * boundaries (week, month and year starts, month first/last days), conversion between numeric
 * period codes and date strings, and an Excel export of one statistics record. The date helpers
 * build their results by formatting a Calendar to a "yyyy-MM-dd" string and parsing it back, which
 * truncates the time of day. getIntTimeForDate delegates to getMonthLastDay. downloadExcel takes
 * the column headers that buildColumnList produces. No state is shared between calls.
 */
package com.selnotix.kmss.kms.evaluate.util;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.sql.Timestamp;
import java.text.DateFormat;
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

public class KmsEvaluateUtil {

	/**
	 * 问答模块名称
	 */
	public static final String ASKMODELNAME = "com.selnotix.kmss.kms.ask.model.KmsAskTopic";

	/**
	 * 问答模块名称
	 */
	public static final String ASKPOSTMODELNAME = "com.selnotix.kmss.kms.ask.model.KmsAskPost";

	/**
	 * 校验Long数据为空
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static Long chceckLongIsNull(Long num1, Long num2) {
		// Null acts as "no value" rather than zero: one null returns the other operand unchanged
		// and two nulls return null. Two non-null values are unboxed and added, wrapping on
		// overflow like plain long arithmetic.
		if (num1 == null) {
			return num2;
		} else if (num2 == null) {
			return num1;
		}
		return num1 + num2;
	}

	/**
	 * 校验Integer为空数据
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	public static Integer checkIntegerIsNull(Integer num1, Integer num2) {
		// Same rule as the Long variant: null stands for a missing operand, and the result is null
		// only when both operands are null.
		if (num1 == null) {
			return num2;
		} else if (num2 == null) {
			return num1;
		}
		return num1 + num2;
	}

	public static Date getWeekTime() throws ParseException {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		// 获得本周第一天(周日)
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// The pattern holds the time as literal text, so the format-and-parse round trip yields
		// midnight of the chosen day as a Timestamp.
		return new Timestamp(sdf.parse(sdf.format(cal.getTime())).getTime());
	}

	public static Date getMonthTime() throws ParseException {
		Calendar cal = Calendar.getInstance();
		// The literal "01" already fixes the day, so the round trip yields midnight of the first
		// day of the current month even without the set call below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01 00:00:00");
		// 获得本月第一天
		cal.set(Calendar.DATE, 1);
		return new Timestamp(sdf.parse(sdf.format(cal.getTime())).getTime());
	}

	public static Date getCurrentYearFirstDay() {
		int yearPlus = getYearPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// Adds the negative offset from getYearPlus, which lands on 1 January. The time of day
		// stays the current one, not midnight.
		currentDate.add(GregorianCalendar.DATE, yearPlus);
		return currentDate.getTime();
	}

	public static String getCurrentYearFirst() {
		Date yearDay = getCurrentYearFirstDay();
		// Formats as yyyy-MM-dd, the same pattern compare_date and the callers parse.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(yearDay);
	}

	/**
	 * Returns the day offset from today back to 1 January, e.g. -39 on day 40. On day 1 it returns
	 * 0, which is today.
	 */
	private static int getYearPlus() {
		Calendar cd = Calendar.getInstance();
		int yearOfNumber = cd.get(Calendar.DAY_OF_YEAR);
		return 1 - yearOfNumber;
	}

	public static int compare_date(String date1, Date date2) {

		// date1 parses to midnight, but date2 keeps its full time, so a date1 naming the same day
		// as a date2 later than midnight compares as -1.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {

			Date dt1 = df.parse(date1);

			Date dt2 = date2;

			// Returns 1 when date1 is later, 0 when the instants are equal and -1 when it is
			// earlier. A string that fails to parse is logged and falls through to 0, the same
			// value as equality.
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

		return 0;

	}

	/**
	 * lastTime must not be null. A different year from now yields the start of the current year
	 * in DateUtil.PATTERN_DATE. The same year yields lastTime in DateUtil.PATTERN_DATE.
	 */
	public static String checkYear(Date lastTime) {
		Calendar cal = Calendar.getInstance();
		int year1 = cal.get(Calendar.YEAR);
		cal.setTime(lastTime);
		int year2 = cal.get(Calendar.YEAR);
		if (year1 != year2) {
			return getCurrentYearFirst();
		}
		return DateUtil.convertDateToString(lastTime, DateUtil.PATTERN_DATE);
	}

	/**
	 * 获取日期所在月的第一天（00:00:00）与最后一天（23:59:59）
	 *
	 * @param theDate
	 * @return Map first为开始时间 last为结束时间
	 * @throws ParseException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map<String, Date> getFirstday_Lastday_Month(Date theDate)
			throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(theDate);

		// Setting day 1 on a separate calendar gives the month's first day without disturbing the
		// calendar used for the last day.
		GregorianCalendar gcLast = (GregorianCalendar) Calendar.getInstance();
		gcLast.setTime(theDate);
		gcLast.set(Calendar.DAY_OF_MONTH, 1);
		String day_first = df.format(gcLast.getTime());
		StringBuffer dayFirstBuffer = new StringBuffer()
				.append(day_first).append(" 00:00:00");
		day_first = dayFirstBuffer.toString();

		// Moving to the next month, then to its first day, then back one day gives the last day
		// whatever the month length. For example, 2024-01-31 plus one month clamps to 2024-02-29,
		// then becomes 02-01, then 01-31.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String day_last = df.format(calendar.getTime());
		StringBuffer endStr = new StringBuffer()
				.append(day_last).append(" 23:59:59");
		day_last = endStr.toString();
		Map<String, Date> map = new HashMap();
		df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// The two boundaries are returned as Timestamps under the keys "first" and "last".
		map.put("first", new Timestamp(df.parse(day_first).getTime()));
		map.put("last", new Timestamp(df.parse(day_last).getTime()));
		return map;
	}

	/**
	 * 将月时间单位时间节点按照月显示的时间格式转换按月对应的Integer
	 * 
	 * @param fdCountTime
	 *            String
	 * @return
	 */
	public static Integer getIntMonthDate(String fdCountTime) {
		// Subtracts a fixed base, drops the last two digits by integer division and adds one. For
		// example, "100000300" gives 300 / 100 + 1 = 4.
		return ((Integer.parseInt(fdCountTime)) - 100000000) / 100 + 1;
	}

	/**
	 * 将年时间单位时间节点按照年显示的时间格式转换按年对应的Integer
	 * 
	 * @param fdCountTime
	 *            String
	 * @return
	 */
	public static Integer getIntYearDate(String fdCountTime) {
		// Same arithmetic as getIntMonthDate with a different base. For example, "500000300" gives
		// 4.
		return ((Integer.parseInt(fdCountTime)) - 500000000) / 100 + 1;
	}

	/**
	 * 按照月统计和年度统计获取开始时间或结束时间
	 * 
	 * @param position
	 *            false返回结束时间 true返回开始时间
	 * @return
	 */
	public static Object getIntTimeForDate(String fdTimeUnit, String fdCountTime,
			boolean position, Boolean type) {
		// The code string is read with the year at characters 1–4 and the month at 5–6. For
		// example, "X202403" gives year 2024 and month 3.
		if ("1".equals(fdTimeUnit)) {// 月
			fdCountTime = KmsEvaluateUtil.getMonthLastDay(
					Integer.parseInt(fdCountTime.substring(1, 5)),
					Integer.parseInt(fdCountTime.substring(5, 7)), position);

		} else {
			if ("3".equals(fdTimeUnit)) {// 年
				// For a year, the start uses January and the end uses December, so the range
				// covers the whole year. Any other unit leaves fdCountTime unchanged.
				fdCountTime = KmsEvaluateUtil.getMonthLastDay(
						Integer.parseInt(fdCountTime.substring(1, 5)),
						position ? 1 : 12, position);
			}
		}
		// Only an explicit false returns the string. Null or true converts it to a Date.
		if (type != null && !type) {
			return fdCountTime;
		} else {
			return DateUtil.convertStringToDate(fdCountTime,
					"yyyy-MM-dd hh:mm:ss");
		}
	}

	public static String getMonthLastDay(int year, int month, Boolean position) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the month changes, so a current day such as the 31st cannot
		// roll the calendar into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		// month从1开始，Calendar的月份从0开始
		calendar.set(Calendar.MONTH, month - 1);
		String dayTime = "";
		if (position) {
			// The start boundary is one second past midnight, not midnight itself.
			dayTime = df.format(calendar.getTime()) + " 00:00:01";
		} else {
			// For example, year 2024 and month 2: from 2024-02-01, adding one month gives 03-01
			// and stepping back one day gives 2024-02-29 23:59:59.
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			dayTime = df.format(calendar.getTime()) + " 23:59:59";
		}
		return dayTime;
	}

	public static int getYearAndMonth(Date lastTime) {
		int year = 0;
		int month = 0;
		Calendar cal = Calendar.getInstance();
		if (lastTime == null) {
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;

		} else {
			cal.setTime(lastTime);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
		}
		// Builds a six-digit yyyyMM number, padding single-digit months. For example, March 2024
		// gives 202403. A null input uses the current month.
		return month > 9 ? Integer.parseInt(year + "" + month)
				: Integer.parseInt(year + "" + "0" + month);
	}
	
	/**
	 * 获取下一个时间
	 * 
	 * @param lastYearMonth
	 * @return
	 */
	public static int getNextLastYearAndMonth(int lastYearMonth) {
		// 月份
		int sumMonth = Integer.parseInt(new StringBuilder()
		.append(lastYearMonth).toString().substring(4, 6));
		// The input must be a six-digit yyyyMM value. December rolls over, for example 202412
		// becomes 202501. Any other month is simply incremented, for example 202403 becomes
		// 202404.
		if (sumMonth == 12) {// 增长到下一年份
			int sumYear = Integer.parseInt(new StringBuilder()
					.append(Integer.parseInt(new StringBuilder()
							.append(lastYearMonth).toString().substring(0, 4)) + 1)
					.toString());
			return Integer.parseInt(new StringBuilder().append(sumYear).append("0")
					.append(1).toString());
		}
		return ++lastYearMonth;
	}
	
	/**
	 * 获取后一个月时间
	 * @param lastTime
	 * @return
	 */
	public static Date getNextMonth(Date lastTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastTime);
		cal.add(Calendar.MONTH, 1);
		return cal.getTime();
	}
	
	/**
	 * 导出统计数据到Excel
	 */
	public static ActionForward downloadExcel(
			IExtendForm form, HttpServletRequest request,
			HttpServletResponse response, List<String> columnList,
			List<Object[]> contentList,Object[] row) throws Exception {
	
		WorkBook workbook = new WorkBook();
		workbook.setLocale(request.getLocale());
		Sheet sheet = new Sheet();
		String title = form.getModelClass().getName();
		// The resource key comes from the model's simple class name with its first letter
		// lowercased. For example, a class ending in DocStat gives "kms-evaluate:table.docStat".
		title = title.substring(title.lastIndexOf(".")+1, title.length());
		title = title.substring(0, 1).toLowerCase()+title.substring(1);
		sheet.setTitle(ResourceUtil.getString("kms-evaluate:table."+title));
		// 设置列头
		Column col = null;
		for (String columnName : columnList) {
			col = new Column();
			col.setTitle(columnName);
			col.setRedFont(true);
			sheet.addColumn(col);
		}
		sheet.setContentList(contentList);	
		// 写入文档主题
		Object[] rowContent =new Object[] {ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docSubject"),PropertyUtils.getProperty(form, "docSubject")};
		sheet.addContent(rowContent);
		// 写入统计范围			
		rowContent =new Object[] {ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.timeRange"),PropertyUtils.getProperty(form, "fdCountStartTime")+"~"+PropertyUtils.getProperty(form, "fdCountEndTime")};
		sheet.addContent(rowContent);
		// A row with more than two elements is written as two label/value rows from its first four
		// entries. A shorter row is written as it is.
		if(row.length>2){//如果长度大于2，截取列名和数据
			rowContent =new Object[] {row[0],row[1]};
			sheet.addContent(rowContent);
			rowContent =new Object[] {row[2],row[3]};
			sheet.addContent(rowContent);
		}else{
			sheet.addContent(row);
		}
		// 写入最后修改时间			
		rowContent =new Object[] {ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.lastUpdateTime"),PropertyUtils.getProperty(form, "fdAlterTime")};
		sheet.addContent(rowContent);
		
		workbook.addSheet(sheet);
		workbook.setFilename(ResourceUtil.getString("kms-evaluate:table."+title)+"_"+PropertyUtils.getProperty(form, "docSubject"));
		ExcelOutput output = new ExcelOutputImp();
		output.output(workbook, response);
		// The workbook is written straight to the response, so there is no forward to follow.
		return null;
	}
	
	/**
	 * 按所选统计项构建Excel列头
	 */
	public static List<String> buildColumnList(Boolean add,Boolean update,Boolean delete,Boolean red,Boolean evaluation,Boolean introduce){
		// The "count object" column always comes first. The optional columns follow in a fixed
		// order. Every flag is unboxed, so none may be null.
		List<String> columnList = new ArrayList<String>();
		// 添加列头			统计对象
		columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.countObject"));
		if(add){//文档新增量
			columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docAddCountNumber"));
		}
		if(update){//文档修改量
			columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docUpdateCountNumber"));
		}
		if(delete){//文档删除量
			columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docDeleteCountNumber"));
		}
		if(red){//文档阅读量
			columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docReadCountNumber"));
		}
		if(evaluation){
			columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docEvaluationCountNumber"));
		}
		if(introduce){
			columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.docIntroduceCountNumber"));
		}
		return columnList;
	}
}

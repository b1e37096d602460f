/*
 * Turns a resource panel's stored JSON config into a ResourcePanelConfig and builds what a
 * calendar-style panel renders: month, week and day slot arrays, filter conditions, dialog fields,
 * a background color and a link. Each slot is a JSON object with idx, text, value and a type tag
 * naming its date pattern. indexOfTable then finds which slot indexes a record falls on. It uses
 * an exact value match for a single key, or compares both ends of a "start|end" key against slot
 * values through the M_ comparison codes. Match keys, color rules and dialog values are evaluated
 * against the record model through ModelingFormulaUtil, and judgeMatch with its equals and compare
 * helpers decides which color rule hits.
 */
package com.selnotix.kmss.sys.modeling.base.business.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.modeling.base.business.json.ResourcePanelConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.util.ListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members; each method creates its own Calendar and SimpleDateFormat rather than
 * sharing one.
 */
public class ModelingResPanelUtil {
	private static Logger logger = LoggerFactory.getLogger(ModelingResPanelUtil.class);
	public static String CATEGORY_DATETIME = "dateTime";
	public static String CATEGORY_FIELD = "field";

	// 域
	public static String DATETIME_WEEK = "0";
	public static String DATETIME_DAY = "1";
	public static String DATETIME_MONTH = "2";

	// 时间表字段格式
	public static String TIME_FORMART = "yyyy-MM-dd HH:mm";
	/**
	 * The two patterns double as each slot's type tag: month and week slots carry DAY_FORMART, day
	 * slots carry TIME_FORMART, and isShowBox picks its rule from that tag.
	 */
	public static String DAY_FORMART = "yyyy-MM-dd";

	// 1=eq 等于  2=less 小于  3=greater 大于  -1 未知
	private static int M_NAN = -1;
	/**
	 * M_NEQ is returned by the date comparison when parsing or comparing throws, and M_NAN when a
	 * slot lacks value or type; neither counts as a hit in the range matching.
	 */
	private static int M_NEQ = 0;
	private static int M_EQ = 1;
	private static int M_LESS = 2;
	private static int M_GREATER = 3;

	/**
	 * Fills the caller's config in place from the panel's fdConfig JSON, table part before source
	 * part, then attaches the main and target models. Returns false for a null panel or when
	 * parsing or either build step throws, in which case the config may already be partly filled.
	 */
	public static boolean buildResPanelConfig(ModelingResourcePanel resourcePanel, ResourcePanelConfig buildTableConfig){
		if(resourcePanel == null ){
			return false;
		}
		String cfgString = resourcePanel.getFdConfig();
		try {
			JSONObject cfgJSON = JSONObject.fromObject(cfgString);
			JSONObject table = cfgJSON.getJSONObject("table");
			buildTableConfig.buildTableConfig(table);

			JSONObject source = cfgJSON.getJSONObject("source");
			buildTableConfig.buildSourceConfig(source);

			buildTableConfig.setMain(resourcePanel.getModelMain());
			buildTableConfig.setTarget(resourcePanel.getModelTarget());
			return true;
		} catch (Exception e) {
			logger.warn("面板数据解析失败", e);
		}
		return false;
	}

	/**
	 * 根据resPanelConfig 返回筛选框数据
	 *
	 * @param config
	 * @param request
	 * @return JSONArray
	 */
	public static JSONArray swapTableWhere(ResourcePanelConfig config, HttpServletRequest request){
		List<WhereTarget> whereTargets = config.getTableWhere();
		return swapWhere(whereTargets, request);
	}

	/**
	 * 根据resPanelConfig 返回数据源where
	 *
	 * @param config
	 * @param request
	 * @return JSONArray
	 */
	public static JSONArray swapSourceWhere(ResourcePanelConfig config, HttpServletRequest request){
		JSONArray whereList = null;
		List<WhereTarget> whereTargets = config.getSourceWhere();
		return swapWhere(whereTargets, null);
	}


	/**
	 * 转换查询条件
	 * @param whereTargets
	 * @param request
	 * @return
	 */
	public static JSONArray swapWhere(List<WhereTarget> whereTargets, HttpServletRequest request){
		// Each condition becomes {field, operator, value} from its name and expression values;
		// operators absent from the mapping are dropped, so the output can be shorter than the
		// input.
		JSONArray whereList = new JSONArray();
		Map optMap = ListviewEnumUtil.getOperatorMappingRelation();
		// Adds the two contain operators as SQL-style like and not like to the map returned by
		// ListviewEnumUtil.
		optMap.put("!{contain}", "like");
		optMap.put("!{notContain}", "not like");

		for(int i =0 ; i<whereTargets.size(); i++){
			WhereTarget whereTarget = whereTargets.get(i);
			JSONObject item = new JSONObject();
			String opt = whereTarget.getMatch();
			if(optMap.containsKey(opt)){
				item.put("field", whereTarget.getName().getValue());
				item.put("operator", optMap.get(opt));
				item.put("value", whereTarget.getExpression().getValue());
				whereList.add(item);
			}
		}
		return whereList;
	}


	/**
	 * 返回月视图数据
	 * @param date
	 * @return
	 */
	public static JSONArray getMonthTable(Date date){
		JSONArray data = new JSONArray();
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		//所在月的第几天
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int dayOfMonthValue = dayOfMonth; // 月中的第几天
		//星期几
		int dayOfWeekValue = calendar.get(Calendar.DAY_OF_WEEK);

		//月天数
		int dateNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		//调整为上月
		calendar.add(Calendar.DATE, -dayOfMonth);

		// Stepping back dayOfMonth days lands on the last day of the previous month, so each
		// pre-increment below yields days 1 to dateNum of the date's month; e.g. a date on day 15
		// of a 30-day month steps back 15 days and the loop emits 30 slots with text "1" to "30".
		for(int i=0; i < dateNum; i++){
			//调整为+1
			calendar.add(Calendar.DATE, 1);
			JSONObject item = new JSONObject();
			item.put("idx", i);
			String text = Integer.toString(i+1);
			item.put("text", text); //显示 标题
			//数据 -> 分发
			String value = DateUtil.convertDateToString(calendar.getTime(), DAY_FORMART);
			item.put("value",  value);
			item.put("type", DAY_FORMART);
			data.add(item);
		}

		return data;
	}

	/**
	 * 周视图数据
	 *
	 * @param date
	 * @return
	 */
	public static JSONArray getWeekTable(Date date) {
		JSONArray data = new JSONArray();
		String currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
		SimpleDateFormat sdf;
		// Day names use English for the US country, otherwise the JVM default locale.
		if ("US".equals(currentLocaleCountry)) {
			sdf = new SimpleDateFormat("E", Locale.ENGLISH);
		} else {
			sdf = new SimpleDateFormat("E");
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(date);

		calendar.set(Calendar.HOUR_OF_DAY, 0);//时
		calendar.set(Calendar.MINUTE, 0);//分
		calendar.set(Calendar.SECOND, 0);//秒
		calendar.set(Calendar.MILLISECOND, 0);//毫秒

		//星期几
		int dayOfWeekValue = calendar.get(Calendar.DAY_OF_WEEK);

		//获取当前星期中的第一天
		if(calendar.getFirstDayOfWeek() == Calendar.SUNDAY){
			//调整到周一
			calendar.add(Calendar.DATE, 1);
			if(dayOfWeekValue == Calendar.SUNDAY){
				dayOfWeekValue += 7;
			}
		}
		//调整为上周
		calendar.add(Calendar.DATE, -dayOfWeekValue);
		// With a Sunday-first calendar the +1 then -dayOfWeekValue shift lands on the Sunday
		// before the week's Monday; e.g. a Wednesday (4) goes +1 to Thursday, -4 to Sunday, and
		// the loop emits Monday to Sunday. A Sunday is treated as 8, so it closes the week that
		// began the previous Monday. Otherwise no +1 is applied and the seven slots run from the
		// Sunday on or before the date.
		for (int i = 0; i < 7; i++) {
			//调整为+1
			calendar.add(Calendar.DATE, 1);
			JSONObject item = new JSONObject();
			item.put("idx", i);
			String text = sdf.format(calendar.getTime());
			String timeText = '('
					+ DateUtil.convertDateToString(calendar.getTime(), "MM-dd") + ')';
			item.put("text", text); // 日期(星期) 时间
			item.put("timeText", timeText);
			// 数据 -> 分发
			String value = DateUtil.convertDateToString(calendar.getTime(), DAY_FORMART);
			item.put("value", value);
			item.put("type", DAY_FORMART);
			data.add(item);
		}
		return data;
	}

	/**
	 * 天视图数据
	 *
	 * @param start
	 * @param end
	 * @param number
	 * @param unit
	 * @return
	 */
	public static JSONArray getDayTable(Integer start, Integer end,
			Integer number, String unit, Date date) {
		JSONArray data = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// An inverted range yields an empty array; start and end are hours of the given day, so an
		// end of 24 reaches the next midnight.
		if (start > end) {
			return data;
		}
		Long startTime = getTime(start, date);
		Long endTime = getTime(end, date);
		// E.g. start 8, end 10, number 30, unit "m" gives a 1,800,000 ms step and five slots,
		// 08:00, 08:30, 09:00, 09:30 and 10:00, with the end included.
		long splitTime = getSplitTime(number, unit);
		int i = 0;
		for (Long current = startTime; current <= endTime; current = current
				+ splitTime) {
			JSONObject item = new JSONObject();
			item.put("idx", i);
			String value = DateUtil.convertDateToString(new Date(current),
					TIME_FORMART);
			item.put("value", value);
			item.put("type", TIME_FORMART);
			String text = sdf.format(current);
			item.put("text", text);
			// 当end为24:00PM时,0:00 显示为23:59PM
			if (i > 0 && "00:00".equals(text)) {
				// The i > 0 check keeps a 00:00 first slot (start 0) unchanged; the midnight slot
				// keeps its next-day value but is labeled 23:59 and ends the loop, so it is always
				// the last slot.
				text = "23:59";
				item.put("text", text);
				data.add(item);
				break;
			}
			data.add(item);
			i++;
		}
		return data;
	}

	/**
	 * 获取 startPM 对应的时间戳
	 *
	 * @param hourOfDay
	 * @return
	 */
	private static Long getTime(int hourOfDay, Date date) {
		// Keeps the calendar day of date in the default time zone and sets the given hour with
		// zero minutes, seconds and millis; getIsToday passes 0 to cut a date down to the start of
		// its day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date startDate = calendar.getTime();
		// Hour 24 rolls to the next day's 00:00, so a slot on midnight is the last one (shown as
		// 23:59) and no slot of the next day follows.
		return startDate.getTime();
	}

	/**
	 * 当前日期 是否在 start end 区间
	 * @param start
	 * @param end
	 * @return
	 */
	public static Boolean getIsToday(String start, String end){
		// All three instants are truncated to midnight, so the check is by calendar day and
		// inclusive at both ends: a start and end both falling on today return true.
		Boolean flag = false;
		Date startDate = DateUtil.convertStringToDate(start);
		Date endDate = DateUtil.convertStringToDate(end);
		Long startTime = getTime(0, startDate);
		Long endTime = getTime(0, endDate);
		Long today = getTime(0, new Date());
		if(startTime <= today && endTime >= today){
			flag = true;
		}
		return flag;
	}

	/**
	 * 按照单位与数量计算毫秒数
	 * @param number
	 * @param unit
	 * @return
	 */
	private static long getSplitTime(int number, String unit) {
		// Starts from one second; an unrecognized unit leaves that second as the unit, so number 5
		// with unit "x" gives 5000 ms.
		long basic = 1000L;
		switch (unit) {
		case "d":
			basic = basic * 60 * 60 * 24L;
			break;
		case "h":
			basic = basic * 60 * 60L;
			break;
		case "m":
			basic = basic * 60L;
			break;
		case "s":
			basic = basic * 1L;
			break;
		default:
			break;
		}
		return basic * number;
	}

	private static int NO_FOUND = -1;

	/**
	 *
	 * @param matchKey  (a|b)|v
	 * @param model
	 * @return
	 */
	public static List<Integer> indexOfTable(String matchKey, IBaseModel model, JSONArray matchData){
		// Returns an empty list for an empty key or no slots, otherwise the ascending indexes of
		// the slots the record falls on. Any exception while evaluating or matching is logged, and
		// whatever was collected so far is returned.
		List<Integer> idxList = new ArrayList();
		if(StringUtil.isNull(matchKey) || matchData == null || matchData.isEmpty()){
			return idxList;
		}
		String regex_date = "((19|20)[0-9]{2})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])";
		String regex_time = "([0-1]?[0-9]|2[0-3]):([0-5][0-9])";
		String nowDate = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATE);
		// Only a "|" after the first character selects the range form; a key starting with "|" is
		// evaluated whole as a single expression.
		int keyIdx = matchKey.indexOf("|");
		try {
			if(keyIdx > 0) {
				// Only the first two evaluated parts serve as start and end. A time-only value
				// such as "9:30" becomes today's date plus " 9:30:00 ", and a date-only value is
				// widened to the start of the day for the first part and to 23:59 for the second.
				String[] keys = matchKey.split("\\|");
				List<String> valueList = new ArrayList();
				for(int i=0; i<keys.length; i++) {
					String vItem = ModelingFormulaUtil.getStringValue(keys[i], model);
					if(Pattern.compile(regex_time).matcher(vItem).matches()) {
						// 当前日期 vItem:00
						vItem = nowDate+" "+ vItem.trim() +":00 ";
					}else if(Pattern.compile(regex_date).matcher(vItem).matches()) {
						if(i==0) {
							// 00:00:00
							vItem = vItem + " 00:00:00 ";
						}else if(i==1) {
							// 23:59:00
							vItem = vItem +" 23:59:00";
						}
					}
					valueList.add(vItem);
				}
				getDataMatchIdx(idxList, valueList, matchData);
				return idxList;
			}
			// Single form: the evaluated value is matched as an exact string against each slot's
			// value.
			String matchValue = ModelingFormulaUtil.getStringValue(matchKey, model);
			// 查找 matchValue 对应的idx
			getDataMatchIdx(idxList, matchValue, matchData);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return idxList;
	}

	/**
	 * 获取idx
	 * @param idxList
	 * @param matchValue
	 * @param matchData
	 */
	private static void getDataMatchIdx(List<Integer> idxList, String matchValue, JSONArray matchData){
		// Collects every index whose value string equals matchValue, so duplicate slot values
		// yield several indexes; both being null also counts as equal, and slots without a value
		// key are skipped.
		for (int i=0; i<matchData.size(); i++) {
			JSONObject item = matchData.getJSONObject(i);
			if(item.containsKey("value")) {
				Object data = item.get("value");
				if (matchValue == null && data == null ) {
					idxList.add(i);
				}else {
					if(matchValue != null && data != null && matchValue.equals(data.toString())) {
						idxList.add(i);
					}
				}
			}
		}
	}


	/**
	 * matchKey|matchKey
	 * 可以考虑 >start && <end
	 * start<= x <= end
	 * @param idxList
	 * @param valueList
	 * @param matchData
	 */
	private static void getDataMatchIdx(List<Integer> idxList, List<String> valueList, JSONArray matchData){
		// The walk treats slots as ascending in time, the order the table builders emit. The
		// HashSet drops duplicate indexes but iterates in arbitrary order, hence the sort at the
		// end.
		HashSet<Integer> sets = new HashSet();
		if(valueList == null) {
			return;
		}
		// Both ends are required; a null or empty start or end adds nothing.
		String startValue = valueList.get(0);
		String endValue = valueList.get(1);
		if(StringUtil.isNull(startValue) || StringUtil.isNull(endValue)) {
			return;
		}
		boolean startEqEnd = endValue.equals(startValue);
		for (int i=0; i<matchData.size(); i++) {
			JSONObject item = matchData.getJSONObject(i);
			int startFlag0 = getDataMatchIdxByDateType(startValue, item);
			// M_LESS means the compared value is before the slot time and M_GREATER means after
			// it. The first slot at or after start triggers the work; earlier slots only matter
			// for the final-slot check below.
			if(startFlag0 == M_LESS || startFlag0 == M_EQ) {
				// >start  <= start
				if(startEqEnd) {
					// TODO 等于 条件update 时间 时间转换会有秒域时差问题
					if (!(startFlag0 == M_EQ)) {

						// Point range lying strictly between two slots: it belongs to the previous
						// slot when it is later than that slot's time. Either way, the walk stops
						// at the first slot at or after the point.
						JSONObject itemI1 = matchData.getJSONObject(i-1);
						int startFlag1 = getDataMatchIdxByDateType(endValue, itemI1);
						if(startFlag1 == M_GREATER) {
							idxList.add(i-1);
						}

					}else if(startFlag0 == M_EQ) {  // ==
						idxList.add(i);
					}
					break;
				}else {
					// A start equal to a slot's time claims that slot; otherwise start lies inside
					// the previous slot, which is claimed instead.
					if(startFlag0 == M_EQ) {
						sets.add(i);
					}else if(i > 0) {
						sets.add(i-1);
					}
					if(i < matchData.size()) {

						// If end is at or before the next slot, the range stops within slot i,
						// which is claimed only when end is after its time, and the walk ends;
						// otherwise the next slot is visited and claimed in turn. E.g. half-hour
						// slots from 08:00 with range 08:15 to 09:10: slot 1 adds 0, slot 2 adds
						// 1, then end is before 09:30 and after 09:00, so 2 is added and [0, 1, 2]
						// results.
						int endFlag0 = getDataMatchIdxByDateType(endValue, item);
						// <= start  <=end
						// <= start  >end
						if(i < matchData.size()-1) {
							JSONObject itemI1 = matchData.getJSONObject(i+1);
							int endFlag1 = getDataMatchIdxByDateType(endValue, itemI1);
							//  <= start  > end && <= end2
							if(endFlag1 == M_LESS || endFlag1 == M_EQ) {
								if(endFlag0 == M_GREATER) {
									sets.add(i);
								}
								break;
							}
							// 否则 走到外层if,
						}else {
							// <= start  == end2
							if(endFlag0 == M_GREATER) {
								// The last slot has no successor, so it is claimed whenever end is
								// after its time.
								sets.add(i);
							}
						}

					}
				}

			}
			//TODO 大于结束时间 start 在 data[i] data[i+1] 区间内
			if(i == matchData.size()-1){
				// A start later than every slot can still fall inside the last one; isShowBox
				// decides.
				if(startFlag0 == M_GREATER) {
					if(isShowBox(startValue,matchData,i)) {
						sets.add(i);
					}
				}
			}

		}

		for(Integer idx: sets ) {
			idxList.add(idx);
		}
		Collections.sort(idxList);
	}

	/**
	 * 小于开始时间，在最后，是否显示框
	 * @param startValue
	 * @param matchData
	 * @param i
	 * @return
	 */
	private static Boolean isShowBox(String startValue,JSONArray matchData,int i) {
		Boolean flag = false;//默认不显示
		JSONObject item = matchData.getJSONObject(i);
		String itemVal = item.getString("value");
		String itemType = item.getString("type");
		// Day slots show when start's date equals the last slot's date. Time slots take the step
		// from the last two slots and show when start is before the last slot plus one step; e.g.
		// last 10:00, previous 09:30, start 10:10 is before 10:30, so the result is true.
		if(DAY_FORMART.equals(itemType)) {
			//-- 开始时间值能查到
			Date startDate = DateUtil.convertStringToDate(startValue);
			String v = DateUtil.convertDateToString(startDate, DAY_FORMART);
			if(v.equals(itemVal)) {
				flag = true;
			}
		}else if(TIME_FORMART.equals(itemType)) {
			//-- TODO 开始时间未查询到，看下时间步长 实际时间  + 步长 > 开始时间的话，显示
			JSONObject item0 = matchData.getJSONObject(i-1);
			String item0Val = item0.getString("value");
			Date itemDate = DateUtil.convertStringToDate(itemVal);
			Date item0Date = DateUtil.convertStringToDate(item0Val);
			Date startDate = DateUtil.convertStringToDate(startValue);
			long diff = itemDate.getTime()-item0Date.getTime();
			long s1 = itemDate.getTime()+diff;
			if(startDate.getTime() < s1) {
				flag = true;
			}
		}
		return flag;
	}


	/**
	 * row匹配 返回 当前 idx [-1,0,1,2,3) 区间外，eq 区间内
	 * v > item start
	 * @param v
	 * @param item
	 * @return -1 无法识别
	 * 			0 不满足
	 * 			1 等于
	 * 			2 小于
	 * 			3 大于
	 */
	private static int getDataMatchIdxByDateType(String v, JSONObject item) {
		if(item.containsKey("value") && item.containsKey("type")) {
			String itemVal = item.getString("value");
			String itemType = item.getString("type");
			return getDataMatchIdxByDateType(v, itemVal, itemType);
		}
		return M_NAN;
	};

	/**
	 *
	 * @param v
	 * @param itemVal
	 * @param itemType
	 * @return
	 */
	private static int getDataMatchIdxByDateType(String v, String itemVal, String itemType) {
		//当前查询日期 是否 >= 当前日期 && <=下一日期
		try {
			// itemType is reset here, so whatever type the slot carries, v and the slot value are
			// compared as parsed instants: equal gives M_EQ, v earlier gives M_LESS, otherwise
			// M_GREATER.
			itemType = "yyyy-MM-dd HH:mm"; // 基本按时间段来
			Date valueDate = DateUtil.convertStringToDate(v);
			if(DAY_FORMART.equals(itemType)) { //yyyy-MM-dd 00:00:00
				Date itemDate = DateUtil.convertStringToDate(itemVal);
				//-- 精确到某天
				v = DateUtil.convertDateToString(valueDate, DAY_FORMART);
				valueDate = DateUtil.convertStringToDate(v);
				// ==
				if(v.equals(itemVal)) {
					return M_EQ;
				}
				//选择日期大于开始日期
				return valueDate.before(itemDate) ? M_LESS : M_GREATER;
			}else if(TIME_FORMART.equals(itemType)) { //yyyy-MM-dd HH:mm
				Date itemDate = DateUtil.convertStringToDate(itemVal);
				// ==
				if(itemDate.equals(valueDate)) {
					return M_EQ;
				}
				// < start
				return valueDate.before(itemDate) ? M_LESS : M_GREATER;
			}
		}catch (Exception e) {
			// Parse or comparison failures are logged and reported as M_NEQ.
			logger.error("getDataMatchIdxByDateType error，"
					+ "v="+v+" ; itemVal="+itemVal+" ; itemType="+itemType);
		}
		return M_NEQ; //没有匹配到
	}


	public static JSONObject buildDialog(JSONObject dialogCfg, IBaseModel model){
		JSONObject d = new JSONObject();
		// Without a data object the result is empty. Each key's value expression is evaluated
		// against the model and rendered as a string: null as empty, an org element as its name, a
		// date as yyyy-MM-dd, anything else via toString. A key whose evaluation throws is logged
		// and left out.
		if(dialogCfg.containsKey("data")) {
		JSONObject data = dialogCfg.getJSONObject("data");
		for(Object key: data.keySet()){
			JSONObject item = data.getJSONObject((String) key);
			Object v = null;
			try {
				v = ModelingFormulaUtil.getValueByExpression(model, item.getString("value"));
				if(v == null) {
					d.put(key,  "");
				}else if(v instanceof SysOrgElement) {
					d.put(key,  ((SysOrgElement)v).getFdName());
				}else if(v instanceof Date) {
					d.put(key, DateUtil.convertDateToString((Date)v, "yyyy-MM-dd"));
				}else {
					d.put(key,  v.toString());
				}
			}catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

		}
		return d;
		}
		return d;
	}

	public static JSONObject buildColorCss(JSONArray colorCfgs, IBaseModel model){
		JSONObject d = new JSONObject();
		// 未适配 row handle === null
		if(colorCfgs == null || colorCfgs.isEmpty()) {
			return d;
		}
		// Rules are tried in order and the first hit wins, returning both an opaque and a
		// 0.2-alpha rgba of its color; a rule that throws is logged and the next is tried. The
		// color is read as one leading character followed by six hex digits, and that first
		// character is dropped.
		for(int i = 0; i<colorCfgs.size(); i++) {
			JSONObject item = colorCfgs.getJSONObject(i);
			String match = item.getString("match");
			String matchValue = item.getJSONObject("expression").getString("value");
			JSONObject name = item.getJSONObject("name");
			Object value;
			try {
				value = ModelingFormulaUtil.getValue(name.getString("value"), model);
				//读取子对象属性
				if(name.containsKey("sub") && (value instanceof SysOrgElement)) {
					// With a sub marker, an org element is matched by its name; without one,
					// equalsTwoValues compares an org element by its id.
					if(judgeMatch(match, ((SysOrgElement)value).getFdName(), matchValue) ) {
						d.put("backgroundColor", getRGBA(item.getString("color").substring(1),"1")); //1
						d.put("backgroundColora", getRGBA(item.getString("color").substring(1) ,"0.2"));//0.2
						return d;
					}
				}else {
					if(judgeMatch(match,value, matchValue) ) {
						d.put("backgroundColor", getRGBA(item.getString("color").substring(1),"1")); //1
						d.put("backgroundColora", getRGBA(item.getString("color").substring(1) ,"0.2"));//0.2
						return d;
					}
				}
			} catch (Exception e) {
				logger.warn("buildColorCss error ", e);
			}

		}

		return d;
	}

	/**
	 * @param color
	 * @param transparency 透明度 0-1 为50%透明
	 * @return
	 */
	public static String getRGBA(String color,String transparency) {
		// E.g. "FF8000" parses to 0xFF8000, giving r 255, g 128, b 0 and, with transparency "0.2",
		// the string "rgba(255,128,0,0.2)".
		int uColor = Integer.parseInt(color,16);
		//移位运算
		int r = (uColor >> 16) & 0X000000FF;
		int g = (uColor >>8) & 0X000000FF;
		int b = uColor & 0X000000FF;
		String rgba = "rgba("+r+","+g+","+b+","+transparency+")";
		return rgba;
	}

	/**
	 * 判断是否命中
	 *
	 * @param match
	 * @param value
	 * @param matchValue
	 * @return
	 */
	public static boolean judgeMatch(String match, Object value, String matchValue) {
		boolean isMatch = false;
		// Every "2" in the operator is removed first, so an operator spelled with a 2 lands on the
		// same case as the one without it. Unknown operators, including notContain, give false.
		match = match.replaceAll("2", "");
		switch (match) {
		case "!{equal}":
			isMatch = equalsTwoValues(value, matchValue);
			break;
		case "!{notequal}":
			isMatch = !(equalsTwoValues(value, matchValue));
			break;
		case "!{more}":
			// 大于
			isMatch = compareTwoValues(value, matchValue);
			break;
		case "!{moreEqual}":
			// 大于等于
			isMatch = compareTwoValues(value, matchValue)
					|| equalsTwoValues(value, matchValue);
			break;
		// Less holds when the value is present, not greater and not equal.
		case "!{less}":
			isMatch = value != null && !(compareTwoValues(value, matchValue))
					&& !(equalsTwoValues(value, matchValue));
			break;
		case "!{lessEqual}":
			// Not greater, or equal; since compareTwoValues is false for a null value or an empty
			// matchValue, those cases count as lessEqual, unlike less.
			isMatch = (!(compareTwoValues(value, matchValue))) || equalsTwoValues(value, matchValue);
			break;
		case "!{contain}":
			isMatch = includeTwoValues(value, matchValue);
			break;
		default:
			break;
		}
		return isMatch;
	}

	/**
	 *
	 * @param v1
	 * @param v2
	 * @return 1包含2
	 */
	public static boolean includeTwoValues(Object v1, String v2) {
		return ParameterUtil.includeTwoValues(v1, v2);
	}

	/**
	 *
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static boolean equalsTwoValues(Object v1, String v2) {
		if (v1 == v2)
			return true;
		// 左null 右一定不为null
		if (v1 == null)
			return false;
		// BigDecimal compares numerically through compareTo, ignoring scale, so 2.50 equals "2.5";
		// a non-numeric matchValue throws NumberFormatException to the caller.
		if (v1 instanceof BigDecimal) {
			BigDecimal v2b = BigDecimal.valueOf(Double.valueOf(v2));
			if (((BigDecimal) v1).compareTo(v2b) == 0) {
				return true;
			} else {
				return false;
			}
		} else if (v1 instanceof SysOrgElement) {
			// Org elements match on their id; dates match on their minute-precision yyyy-MM-dd
			// HH:mm text.
			String fdId = ((SysOrgElement) v1).getFdId();
			return fdId.equals(v2);
		}else if (v1 instanceof Date) {
			String v1d = DateUtil.convertDateToString((Date) v1, "yyyy-MM-dd HH:mm");
			return v1d.equals(v2);
		}
		return v1.toString().equals(v2);
	}

	/**
	 *
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static boolean compareTwoValues(Object v1, String v2) {
		// Checks strictly greater only; a null value, the same reference, an empty matchValue or
		// an unlisted type gives false. The numeric branches parse matchValue and throw on
		// non-numeric text.
		if (v1 == v2 || v1 == null || StringUtil.isNull(v2)) {
			return false;
		} else if (v1 instanceof Date) {
			// The date is cut to minute precision by formatting and reparsing before ParameterUtil
			// compares it with the parsed matchValue.
			String v1d = DateUtil.convertDateToString((Date) v1, "yyyy-MM-dd HH:mm");
			return ParameterUtil.compareTwoValues(DateUtil.convertStringToDate(v1d),DateUtil.convertStringToDate(v2));
		} else if (v1 instanceof Integer) {
			Integer v2i = Integer.valueOf(v2);
			if (((Integer) v1).intValue() > v2i.intValue()) {
				return true;
			} else {
				return false;
			}
		} else if (v1 instanceof Long) {
			Long v2l = Long.valueOf(v2);
			if (((Long) v1) > v2l) {
				return true;
			} else {
				return false;
			}
		} else if (v1 instanceof Double) {
			Double v2d = Double.valueOf(v2);
			if (((Double) v1) > v2d) {
				return true;
			} else {
				return false;
			}
		} else if (v1 instanceof BigDecimal) {
			BigDecimal v2b = BigDecimal.valueOf(Double.valueOf(v2));
			if (((BigDecimal) v1).compareTo(v2b) == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 获取link
	 *
	 * @param config
	 * @param model
	 * @return
	 */
	public static String getLink(ResourcePanelConfig config, IBaseModel model) {
		// Returns null unless the through config has a non-empty view; the link is built against
		// the target model's main model name.
		JSONObject through = config.getThrough();
		if (through != null && through.containsKey("view")) {
			JSONObject view = through.getJSONObject("view");
			if (view.isEmpty()) {
				return null;
			}
			return ModelingPcAndMobileUtil.getLink(view, model,
					config.getTarget().getFdMainModelName());
		}
		return null;
	}


}

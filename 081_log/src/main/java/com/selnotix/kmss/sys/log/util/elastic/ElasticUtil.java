/*
 * Builds names and JSON fragments for storing log records in Elasticsearch, and reads results back
 * out of responses. Index names join a log type's model name with a year-based suffix, chosen by
 * the configured rule for month, week or day. Batch heads are the action lines of a bulk request.
 * Responses held as fastjson objects are unpacked into `_source` documents and hit totals.
 * Snapshot names use the same year and two-digit month scheme, and fillFormat does the zero
 * padding behind every month and day. All methods are static and keep no state.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.util.LogConstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class ElasticUtil {

	public static final String SYSLOG_PREFIX = "syslog_";

	/**
	 * 批量操作头：操作类型、_id、_index、_type
	 */
	public static final String DOC_BATCH_HEAD = "{ \"%s\":{\"_id\":\"%s\"%s%s}}";
	/**
	 * Each fragment starts with a comma, so it can be dropped straight after the _id pair inside
	 * DOC_BATCH_HEAD.
	 */
	public static final String DOC_BATCH_HEAD_ITEM_INDEX = ",\"_index\":\"%s\"";
	public static final String DOC_BATCH_HEAD_ITEM_TYPE = ",\"_type\":\"%s\"";

	/**
	 * Base of snapshot names; getSnapNPrefix appends the year and a two-digit month to it.
	 */
	public static final String SNAP_PREFIX = "syslog";

	/**
	 * The suffix depends on SysLogConfig.indexRules: MONTH gives model_yyyyMM, DAY gives
	 * model_yyyyMMdd, any other rule gives model_yyyyMM plus the week of the month.
	 */
	public static String getIndexByRule(LogConstant.LogType logType,
			Date operDate) {

		return new StringBuilder(String.valueOf(logType.getModelName())).append("_")
				.append(ruleSuffix(SysLogConfig.indexRules, operDate))
				.toString();
	}

	/**
	 * Gives the index name up to the month, or only up to the year when operMonth is null; month 4
	 * becomes "04", so the result is model_year04.
	 */
	public static String getIndexPre(LogConstant.LogType logType,
			Integer opertYear, Integer operMonth) {
		String result = new StringBuilder(String.valueOf(logType.getModelName())).append("_")
				.append(opertYear).toString();

		if (operMonth != null) {
			result = new StringBuilder(result)
					.append(fillFormat(operMonth.intValue())).toString();
		}
		return result;
	}

	public static String getCreatdBatchHead(String id, String _index,
			String _type) {
		return getBatchHead("index", id, _index, _type);
	}

	public static String getUpdateBatchHead(String id, String _index,
			String _type) {
		return getBatchHead("update", id, _index, _type);
	}

	/**
	 * headType and id must be non-null or a NullPointerException is thrown with the given message;
	 * e.g. ("index", "42", "sys_log", null) gives { "index":{"_id":"42","_index":"sys_log" }}.
	 */
	public static String getBatchHead(String headType, String id, String _index,
			String _type) {
		// _id、type操作
		Objects.requireNonNull(headType, "headType  is null ");
		Objects.requireNonNull(id, "fdId is null");

		// A blank _type or _index fills its slot with a single space instead of a fragment, so the
		// format always gets four arguments.
		String typeS = " ";
		if (StringUtils.isNotBlank(_type)) {
			typeS = String.format(DOC_BATCH_HEAD_ITEM_TYPE, _type);
		}
		String indexS = " ";
		if (StringUtils.isNotBlank(_index)) {
			indexS = String.format(DOC_BATCH_HEAD_ITEM_INDEX, _index);
		}
		return String.format(DOC_BATCH_HEAD, headType, id, indexS, typeS);
	}

	/**
	 * Returns the `_source` of each entry in hits.hits, in order; null when the response is null,
	 * has no "hits" key, or has no inner hits array.
	 */
	public static JSONArray getSourceList(JSONObject jsonResult) {
		JSONArray list = null;
		if (jsonResult != null && jsonResult.containsKey("hits")) {
			JSONObject hits = jsonResult.getJSONObject("hits");
			JSONArray hitArray = hits.getJSONArray("hits");
			if (hitArray != null) {
				list = new JSONArray();
				for (int i = 0; i < hitArray.size(); i++) {
					list.add(hitArray.getJSONObject(i).get("_source"));
				}
				return list;
			}
		}
		return list;
	}

	/**
	 * Converts by writing the array to a JSON string and parsing it back as a list of the given
	 * class; a null array gives null.
	 */
	public static <T> List<T> getSourceList(JSONArray arrayList,
										Class<T> classes) {
		List<T> list = null;
		if (arrayList != null) {
			list = JSONObject.parseArray(arrayList.toJSONString(), classes);
		}
		return list;
	}

	/**
	 * Defaults to 0 when there is no "hits" key, but returns null if "hits" is present without a
	 * "total".
	 */
	public static Integer getTotal(JSONObject jsonResult) {
		Integer total = 0;
		if (jsonResult != null && jsonResult.containsKey("hits")) {
			JSONObject hits = jsonResult.getJSONObject("hits");
			total = hits.getInteger("total");
		}
		return total;
	}

	/**
	 * Maps the `_source` of a single-document response onto clazz; a null response gives null.
	 */
	public static <T> T get(JSONObject jsonResult, Class<T> clazz) {
		if (jsonResult != null) {
			return jsonResult.getObject("_source", clazz);
		}
		return null;
	}

	/**
	 * Pads only 1 to 9 with a leading zero: 7 gives "07", while 0, negatives and 12 are returned
	 * as plain numbers.
	 */
	public static String fillFormat(int num) {
		if (num < 10 && num > 0) {
			return new StringBuilder("0").append(num).toString();
		}
		return new StringBuilder().append(num).toString();
	}



	/**
	 * @param ruleType 时间索引策略
	 */
	private static String ruleSuffix(RuleType ruleType, Date date) {
		Objects.requireNonNull(date, "date is null!");

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 before padding, so March (2) becomes "03".
		String month = fillFormat(calendar.get(Calendar.MONTH)+1);
		StringBuilder result = new StringBuilder();
		result.append(year);
		switch (ruleType) {
			case MONTH:

				result.append(month);
				break;
			case DAY:
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				result.append(month).append(fillFormat(day));
				break;
			// Any rule other than MONTH and DAY lands here, including WEEK; the week number is not
			// padded, so the suffix is yyyyMM followed by one digit.
			default:
				// The first day of the week is set to Monday before WEEK_OF_MONTH is read, so
				// weeks are counted Monday to Sunday in the default time zone.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				int week = calendar.get(Calendar.WEEK_OF_MONTH);
				result.append(month).append(week);
		}

		return  result.toString();

	}
	/**
	 * Joins the names as "a,b,c" by removing the trailing comma; a null or empty list gives null.
	 */
	public static String getIndexStr(List<String> index) {
		String result = null;
		if (index != null && index.size() > 0) {
			StringBuilder indexBuilder = new StringBuilder();
			for (String v : index) {
				indexBuilder.append(v).append(",");
			}
			int endIndex = indexBuilder.lastIndexOf(",");
			if (endIndex != -1) {
				indexBuilder.deleteCharAt(endIndex);
			}
			result = indexBuilder.toString();
		}

		return result;

	}

	/**
	 * Appends the current time, to the minute, after the prefix; e.g. month 4 gives syslog, the
	 * year, then 04_, then the yyyyMMddHHmm time.
	 */
	public static String createSnapName(int year, int month) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		return new StringBuilder(getSnapNPrefix(year, month)).append("_")
				.append(format.format(new Date())).toString();
	}

	public static String getSnapNPrefix(int year, int month) {
		return new StringBuilder(SNAP_PREFIX).append(year)
				.append(fillFormat(month)).toString();
	}

	/**
	 * Prints sample batch heads, an index name and week numbers to the console, for checking by
	 * hand.
	 */
	public static void main(String[] args) {
		RuleType ruleType = RuleType.valueOf("MONTH");

		System.out.println(ruleType);
		System.out.println(getBatchHead("created", "1233", null, null));
		System.out.println(getBatchHead("created", "1233", "sys_log", null));
		System.out.println(getBatchHead("created", "1233", "sys_log", "abcd"));

		Date date = new Date();
		System.out.println(getIndexByRule(LogConstant.LogType.USER_OPER, date));

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
		System.out.println(dateFormat.format(date));

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int myMonth = calendar.get(Calendar.MONTH)+1;
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		int week = calendar.get(Calendar.WEEK_OF_MONTH);

		System.out.println("当月第几周："+dateFormat.format(date)+":"+week);
		System.out.println("week规则："+year+fillFormat(myMonth)+week+"_w");

	}

	/***
	 * 索引策略
	 */
	public enum RuleType {

		MONTH("month"),   //按月分索引
		WEEK("week"),	//按周分索引
		DAY("day");		//按天分索引

		private String value;

		private RuleType(String value) {
			this.value = value;
		}

		/**
		 * ruleSuffix switches on the enum constant itself, not on this string.
		 */
		public String getValue() {
			return value;
		}
	}

}

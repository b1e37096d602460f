/*
 * Static helper functions for formula expressions: null and containment tests, numeric aggregates,
 * detail-table row lookups, loading models by id, formatting values as text, turning option values
 * into their display text, and exact BigDecimal arithmetic. Almost every list function first
 * normalizes its argument through toList, so a single value, an array and a collection are handled
 * alike. Field references written as "$name$" are resolved against the current running data from
 * FormulaParser, or from the rule-engine parser when there is none. Types are resolved through the
 * data dictionary. The DAO and metadata parser are Spring beans fetched lazily and cached in
 * static fields that all calls share.
 */
package com.selnotix.kmss.sys.formula.provider.function;

import bsh.Interpreter;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.formula.parser.IFormulaParserExtend;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherFunction {
	private static final Logger logger = LoggerFactory.getLogger(OtherFunction.class);
	/**
	 * Filled on first use by getBaseDao; read it only through that method.
	 */
	private static IBaseDao baseDao = null;
	/**
	 * Filled on first use by getSysMetadataParser; read it only through that method.
	 */
	private static ISysMetadataParser sysMetadataParser = null;

	/**
	 * Two nulls count as contained, and a null on one side only does not. Arrays and collections
	 * are searched element by element. Any other value is tested as a substring of its toString,
	 * so "abcdef" contains "cd".
	 */
	public static boolean contains(Object obj1, Object obj2) {
		if (obj1 == null) {
			if (obj2 == null) {
				return true;
			} else {
				return false;
			}
		}
		if (obj2 == null) {
			return false;
		}
		// Wrapping the array lets one collection branch serve both arrays and collections.
		Object o1 = obj1;
		if (o1 instanceof Object[]) {
			o1 = Arrays.asList((Object[]) obj1);
		}
		if (o1 instanceof java.util.Collection) {
			if (((java.util.Collection) o1).contains(obj2)) {
				return true;
			}
			// equals alone never matches Integer 3 against Double 3.0, so an Integer probe is
			// compared numerically with each Double element through BigDecimal, and [3.0] then
			// contains 3.
			if (obj2 instanceof Integer) {
				int o2int = ((Integer) obj2).intValue();
				BigDecimal o2bg = new BigDecimal(o2int);
				java.util.Collection o1s = (java.util.Collection) o1;
				java.util.Iterator it = o1s.iterator();
				while (it.hasNext()) {
					Object next = it.next();
					if (next instanceof Double) {
						double o3double = ((Double) next).doubleValue();
						BigDecimal o3bg = new BigDecimal(o3double);
						if (o3bg.compareTo(o2bg) == 0) {
							return true;
						}
					}
				}
			} else {
				// A non-Integer probe that equals no element ends the search here.
				return false;
			}
		} else if ((obj1.toString()).indexOf((obj2.toString())) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * True for null, a string that is blank after trim, an empty array or an empty collection. Any
	 * other value, including 0 or false, gives false.
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			String str = (String) obj;
			if (str.trim().length() == 0) {
				return true;
			}
		} else if (obj instanceof Object[]) {
			if (((Object[]) obj).length == 0) {
				return true;
			} else {
				return false;
			}
		} else if (obj instanceof java.util.Collection) {
			return ((java.util.Collection) obj).isEmpty();
		}
		return false;
	}

	/** 返回结果，保留几位小数由系统控制*/
	public static double sum(Object obj) {
		// Elements for which ObjectUtil.parseDouble returns null are skipped. An empty or null
		// input sums to 0.
		List list = toList(obj);
		double result = 0;
		for (int i = 0; i < list.size(); i++) {
			Double d = ObjectUtil.parseDouble(list.get(i));
			if (d != null) {
				result += d.doubleValue();
			}
		}
		return result;
	}

	/** 返回结果，保留几位小数由系统控制*/
	public static double max(Object obj) {
		List list = toList(obj);
		// The 0 start is replaced by the first parsed value, so [-5, -2] gives -2 and not 0. Only
		// an input with no parsable element returns 0.
		double max = 0;
		List<Double> filterList = new ArrayList<Double>();
		for (int i = 0; i < list.size(); i++) {
			Double d = ObjectUtil.parseDouble(list.get(i));
			if (d != null) {
				filterList.add(d);
			}
		}
		if (filterList.size() > 0) {
			max = filterList.get(0).doubleValue(); //取第一个满足条件的值作为比较
		}
		for (int i = 0; i < filterList.size(); i++) {
			if (max < filterList.get(i).doubleValue()) {
				max = filterList.get(i).doubleValue();
			}
		}
		return max;
	}
	
	/** 返回结果，保留几位小数由系统控制*/
	public static double min(Object obj) {
		List list = toList(obj);
		// Seeded from the first parsed value in the same way, so [5, 2] gives 2. With nothing
		// parsable the result stays 0.
		double min = 0;
		List<Double> filterList = new ArrayList<Double>();
		for (int i = 0; i < list.size(); i++) {
			Double d = ObjectUtil.parseDouble(list.get(i));
			if (d != null) {
				filterList.add(d);
			}
		}
		if (filterList.size() > 0) {
			min = filterList.get(0).doubleValue(); //取第一个满足条件的值作为比较
		}
		for (int i = 0; i < filterList.size(); i++) {
			if (min > (filterList.get(i)).doubleValue()) {
				min = filterList.get(i).doubleValue();
			}
		}
		return min;
	}

	/**
	 * 获取明细表第几行的某列
	 * @param list
	 * @param index 明细表第几行
	 * @return
	 */
	public static Object getLineVal(Object list,Object index){
		// The index here is zero-based, unlike the one-based row numbers from
		// getDetailTableLineIndex. An index that does not parse, or is not below the list size,
		// gives null.
		List<Object> itemList = toList(list);
		Integer i = parseInteger(index);
		Object result = null;
		if(i!=null){
			if(i < itemList.size()){
				result = itemList.get(i);
			}
		}
		return result;
	}
	/** 返回字段值在明细表中是第几行
	 * @param list
	 * @param val
	 * @return
	 */
	public static Object getDetailTableLineIndex(Object list,Object val){
		// Collects the one-based row numbers of every match. Org elements match by non-empty fdId,
		// strings by equals with a non-empty target, and numbers by BigDecimal value, so 2 matches
		// 2.0. For ["a","b","a"] and "a" the result is [1, 3].
		List<Object> itemList = toList(list);
		List<Integer> result = new ArrayList<Integer>();
		// A null list or value returns the empty list, not null.
		if(list == null || val == null){
			return result;
		}
		int len = itemList.size();
		for (int i = 0; i < len; i++) {
			Object object = itemList.get(i);
			if(val instanceof SysOrgElement && object instanceof SysOrgElement){
				SysOrgElement targetVal = (SysOrgElement)val;
				SysOrgElement srcVal = (SysOrgElement)object;
				String fdId = targetVal.getFdId();
				if(StringUtil.isNotNull(fdId)){
					if(fdId.equals(srcVal.getFdId())){
						result.add(i+1);
					}
				}
		   }
		   if(val instanceof String && object instanceof String){
				String targetVal = (String)val;
				String srcVal = (String)object;
				if(StringUtil.isNotNull(targetVal)){
					if(targetVal.equals(srcVal)){
						result.add(i+1);
					}
				}
			}
		  if(val instanceof Number && object instanceof Number){
			   Number targetVal = (Number)val;
			   Number srcVal = (Number)object;
			   if(targetVal==null || srcVal==null){
				   continue;
			   }
			   BigDecimal compare1 = BigDecimal.valueOf(targetVal.doubleValue());
			   BigDecimal compare2 = BigDecimal.valueOf(srcVal.doubleValue());
			   if(compare1.compareTo(compare2)==0){
				   result.add(i+1);
			   }
		  }
		}
		return result;
	}
	/**
	 * An Integer is returned as is. A string is parsed, so "12" gives 12, while "1.5" throws
	 * inside the try and yields null. Other numbers are truncated by intValue, so 2.9 gives 2. Any
	 * other type gives null.
	 */
	public static Integer parseInteger(Object value) {
		if(value == null){
			return null;
		}
		try {
			if (value instanceof Integer) {
				return (Integer) value;
			} else if (value instanceof String) {
				return new Integer((String) value);
			} else if (value instanceof Number) {
				return new Integer(((Number) value).intValue());
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}
	// 去除重复
	public static List dupliRemove(Object obj) {
		// Keeps the first occurrence of each element in its original order, with duplicates found
		// by equals.
		List<Object> list = toList(obj);
		List result = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			if (!result.contains(list.get(i))) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	/**
	 * When only obj1 is null, obj2.equals(null) decides, which by the equals contract is false.
	 */
	public static boolean equals(Object obj1, Object obj2) {
		if (obj1 == null) {
			return obj2 == null || obj2.equals(obj1);
		} else {
			return obj1.equals(obj2);
		}
	}

	/**
	 * 求平均值，多选空略去不计算且不会略去0，返回结果，保留几位小数由系统控制
	 */
	public static double average(Object obj) {
		// Values that do not parse are left out of both the sum and the count, but zeros are
		// counted. Values that parse as 2, 0 and 4 therefore average 2. No parsable value returns
		// 0 rather than dividing by zero.
		List list = toList(obj);
		double sum = 0;
		long n = 0;// n表示能正常取值的个数：obj未获取值则忽略
		for (int i = 0; i < list.size(); i++) {
			Double d = ObjectUtil.parseDouble(list.get(i));
			if (d != null) {
				sum += d.doubleValue();
				++n;
			}
		}
		if (n == 0) {
			return 0;
		}
		return sum / n;
	}

	/**
	 * 计数
	 */
	public static long count(Object obj) {
		// Counts non-null elements after toList. A single non-collection value counts as 1 and
		// null counts as 0.
		List list = toList(obj);
		long n = 0;// n表示能正常取值的个数：obj未获取值则忽略
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				++n;
			}
		}
		return n;
	}

	// 人员、部门、岗位对象赋值函数@getModel(ID, 对象路径，分隔符)
	public static Object getModel(String id, String modelName, String splitStr)
			throws Exception {
		// Without a separator there is one lookup: an empty id returns null, and an org element
		// that is not available also returns null.
		if (StringUtil.isNull(splitStr)) {
			if (StringUtil.isNull(id)) {
				return null;
			}
			IBaseModel baseModel = getBaseDao().findByPrimaryKey(id, modelName,
					false);
			if (baseModel instanceof SysOrgElement) {
				SysOrgElement sysOrgElement = (SysOrgElement) baseModel;
				Boolean fdIsAvailable = sysOrgElement.getFdIsAvailable();
				if (fdIsAvailable) {
					return baseModel;
				} else {
					return null;
				}
			}

			return baseModel;
		} else {
			List<Object> rtnVal = new ArrayList<Object>();
			if (StringUtil.isNotNull(id)) {
				// The leading backslash makes the first character of splitStr literal in the
				// regex, so "a.b" with "." gives two ids. An empty id string returns an empty
				// list.
				String[] ids = id.split("\\" + splitStr);
				for (int i = 0; i < ids.length; i++) {
					IBaseModel baseModel = getBaseDao().findByPrimaryKey(ids[i],
							modelName, false);
					if (baseModel instanceof SysOrgElement) {
						SysOrgElement sysOrgElement = (SysOrgElement) baseModel;
						Boolean fdIsAvailable = sysOrgElement.getFdIsAvailable();
						if (fdIsAvailable) {
							rtnVal.add(baseModel);
						}
					} else {
						// Anything that is not an org element, including a null lookup result, is
						// added as it is. Unavailable org elements are dropped.
						rtnVal.add(baseModel);
					}
				}
				return rtnVal;
			} else {
				return rtnVal;
			}
		}
	}

	/**
	 * 将参数合并为一个集合，数组或集合参数会被展开，空参数略去
	 */
	public static List<Object> newList(Object obj) {
		return newList(obj, null, null);
	}

	public static List<Object> newList(Object obj1, Object obj2) {
		return newList(obj1, obj2, null);
	}

	/**
	 * Each argument is flattened one level by toList and null arguments add nothing, so
	 * newList([1,2], 3) gives [1, 2, 3].
	 */
	public static List<Object> newList(Object obj1, Object obj2, Object obj3) {
		Object[] obj = {obj1, obj2, obj3};
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < obj.length; i++) {
			Object o = obj[i];
			list.addAll(toList(o));
		}
		return list;
	}

	/**
	 * Always returns a new ArrayList, so callers may change it. Elements of an array or collection
	 * are copied without flattening nested collections, and null gives an empty list.
	 */
	public static List<Object> toList(Object obj) {
		List<Object> rtnList = new ArrayList<Object>();
		if (obj != null) {
			if (obj instanceof Object[]) {
				rtnList.addAll(Arrays.asList((Object[]) obj));
			} else if (obj instanceof java.util.Collection) {
				rtnList.addAll((java.util.Collection) obj);
			} else {
				rtnList.add(obj);
			}
		}
		return rtnList;
	}

	public static String toString(Object obj) {
		return toString(obj, null);
	}

	// 数字按pattern格式化小数位
	public static String toString(Object obj, String pattern) {
		// A string not starting with "$" is returned unchanged. Otherwise the first and last
		// characters are stripped to get the field name, so "$fdName$" gives "fdName".
		String rtnStr = "";
		if (obj instanceof String) {
			rtnStr = (String) obj;
			if (rtnStr.startsWith("$")) {
				String fieldName = rtnStr.substring(1, rtnStr.length() - 1);
				// 业务公式类型公式
				Object model = FormulaParser.getRunningData();
				// isRule marks that the data came from the rule-engine parser. Only then can a
				// RequestContext reference be read through the interpreter.
				boolean isRule = false;
				if (model == null) {
					model = getDataByRuleParser();
					if (model != null) {
						isRule = true;
					}
				}
				// The type stays "String" unless the request parameter or dictionary property
				// supplies one.
				String type = "String";
				boolean isCheck = false;
				if (model instanceof RequestContext) {
					RequestContext request = (RequestContext) model;
					// For request data the type comes from the parameter "<field>.type". isCheck
					// keeps the value from being read as a bean property.
					type = request.getParameter(fieldName + ".type");
					isCheck = true;
				} else if (model instanceof IBaseModel) {
					SysDictModel dictModel = null;
					IBaseModel mainModel = (IBaseModel) model;
					try {
						dictModel = getSysMetadataParser().getDictModel(
								mainModel);
					} catch (Exception e) {
						logger.warn("对象无对应数据字典,对象信息"
								+ ModelUtil.getModelClassName(mainModel) + ":"
								+ mainModel.getFdId());
					}
					if (dictModel != null) {
						SysDictCommonProperty prop = dictModel
								.getPropertyMap().get(fieldName);
						if (prop != null) {
							type = prop.getType();
						}
					}
				} else {
					String modelName = ModelUtil.getModelClassName(model);
					SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
					if (dictModel != null) {
						SysDictCommonProperty prop = dictModel.getPropertyMap().get(fieldName);
						if(prop!=null){
							type = prop.getType();
						}
					}
				}
				
				// If no branch applies, for example a request without a type parameter, the
				// original "$...$" string is returned unchanged.
				if (StringUtil.isNotNull(type) && !isCheck) {
					rtnStr = getFiledString(model, fieldName, type, pattern);
				} else if (StringUtil.isNotNull(type) && isRule) {
					rtnStr = getFiledString4Rule(
							(String) obj, type, pattern);
				}
			}
		} else if (obj instanceof Date) {
			// A date at exactly 00:00 (seconds are not checked) is formatted with the date-only
			// pattern and any other time with the date-time pattern. An explicit pattern overrides
			// both.
			Calendar cal = DateUtil.getCalendar((Date) obj);
			if (cal.get(Calendar.HOUR_OF_DAY) == 0
					&& cal.get(Calendar.MINUTE) == 0) {
				rtnStr = DateUtil.convertDateToString(cal.getTime(),
						pattern == null ? DateUtil.PATTERN_DATE : pattern);
			} else {
				rtnStr = DateUtil.convertDateToString(cal.getTime(),
						pattern == null ? DateUtil.PATTERN_DATETIME : pattern);
			}
		} else if (obj instanceof Long || obj instanceof Integer
				|| obj instanceof Double || obj instanceof Float
				|| obj instanceof BigDecimal) {
			// Only these five number types are rounded here. Other values go to getDisplayString.
			rtnStr = NumberUtil.roundDecimal(obj, pattern);
		} else {
			rtnStr = getDisplayString(obj, pattern);
		}
		return rtnStr;
	}

	/**
	 * 获取规则引擎解析器
	 * 
	 * @return
	 */
	private static IFormulaParserExtend getRuleParser() {
		// Finds the extension whose className attribute names the rule-engine parser and returns
		// its instance. Any exception yields null, which callers treat as the rule engine being
		// absent.
		try {
			IExtension[] extensions = Plugin
					.getExtensions(
							"com.selnotix.kmss.sys.formula.parsers",
							"*");
			IExtension extension = Plugin
					.getExtension(
							extensions,
							"className",
							"com.selnotix.kmss.sys.rule.parser.extend.RuleFormulaParse");
			return (IFormulaParserExtend) Plugin
					.getParamValue(extension, "className");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 规则引擎公式解析器的Interpreter对象
	 * 
	 * @return
	 */
	private static Object getInterpreterDataByRuleParser() {
		// The returned object is cast to a bsh Interpreter by getFiledString4Rule.
		IFormulaParserExtend parser = getRuleParser();
		if (parser != null) {
			return parser.getInterpreterData();
		}
		return null;
	}

	/**
	 * 规则引擎公式解析器的上下文数据对象
	 * 
	 * @return
	 */
	private static Object getDataByRuleParser() {
		IFormulaParserExtend parser = getRuleParser();
		if (parser != null) {
			return parser.getRunningData();
		}
		return null;
	}

	/**
	 * 规则引擎获取字符串
	 * 
	 * @param obj
	 * @param type
	 * @param pattern
	 * @return
	 */
	private static String getFiledString4Rule(String obj, String type,
			String pattern) {
		// The variable is looked up under the whole reference string, "$" signs included. A
		// missing variable gives "", while any exception, such as a failed cast or no interpreter,
		// gives null.
		String rtnResult = "";
		try {
			Interpreter interpreter = (Interpreter) getInterpreterDataByRuleParser();
			Object tmpObj = interpreter.get(obj);
			if (tmpObj != null) {
				if ("String".equalsIgnoreCase(type)) {
					rtnResult = (String) tmpObj;
				} else if ("Date".equalsIgnoreCase(type)) {
					rtnResult = DateUtil.convertDateToString((Date) tmpObj,
							pattern == null ? DateUtil.PATTERN_DATE : pattern);
				} else if ("DateTime".equalsIgnoreCase(type)) {
					rtnResult = DateUtil
							.convertDateToString((Date) tmpObj,
									pattern == null ? DateUtil.PATTERN_DATETIME
											: pattern);
				} else if ("Time".equalsIgnoreCase(type)) {
					rtnResult = DateUtil.convertDateToString((Date) tmpObj,
							pattern == null ? ResourceUtil
									.getString("date.format.time") : pattern);
				} else if ("Long".equalsIgnoreCase(type)
						|| "Double".equalsIgnoreCase(type)
						|| "Integer".equalsIgnoreCase(type)
						|| "Float".equalsIgnoreCase(type)) {
					rtnResult = NumberUtil.roundDecimal(tmpObj, pattern);
				} else {
					rtnResult = getDisplayString(tmpObj, pattern);
				}
			}
			return rtnResult;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Model values are read through the metadata parser and other objects as bean properties. A
	 * null value gives "" and a failed read gives null. getDisplayString relies on that null to
	 * try its next property.
	 */
	private static String getFiledString(Object obj, String fieldName,
			String type, String pattern) {
		String rtnResult = "";
		try {
			Object tmpObj = null;
			if (obj instanceof IBaseModel) {
				tmpObj = getSysMetadataParser().getFieldValue((IBaseModel) obj,
						fieldName, true);
			} else {
				tmpObj = PropertyUtils.getProperty(obj, fieldName);
			}
			if (tmpObj != null) {
				// Type names match case-insensitively. "Time" uses the pattern from the resource
				// key date.format.time, and any unlisted type, such as a nested model, is rendered
				// by getDisplayString.
				if ("String".equalsIgnoreCase(type)) {
					rtnResult = (String) tmpObj;
				} else if ("Date".equalsIgnoreCase(type)) {
					rtnResult = DateUtil.convertDateToString((Date) tmpObj,
							pattern == null ? DateUtil.PATTERN_DATE : pattern);
				} else if ("DateTime".equalsIgnoreCase(type)) {
					rtnResult = DateUtil
							.convertDateToString((Date) tmpObj,
									pattern == null ? DateUtil.PATTERN_DATETIME
											: pattern);
				} else if ("Time".equalsIgnoreCase(type)) {
					rtnResult = DateUtil.convertDateToString((Date) tmpObj,
							pattern == null ? ResourceUtil
									.getString("date.format.time") : pattern);
				} else if ("Long".equalsIgnoreCase(type)
						|| "Double".equalsIgnoreCase(type)
						|| "Integer".equalsIgnoreCase(type)
						|| "Float".equalsIgnoreCase(type)) {
					rtnResult = NumberUtil.roundDecimal(tmpObj, pattern);
				} else {
					rtnResult = getDisplayString(tmpObj, pattern);
				}
			}
			return rtnResult;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the dictionary's display property when one is set. Otherwise it tries docSubject, then
	 * fdName, then String.valueOf. An empty docSubject is not null, so it stops the fallback. The
	 * mutual calls with getFiledString let nested model values render through their own display
	 * property.
	 */
	private static String getDisplayString(Object tmpObj, String pattern) {
		String rtnResult = null;
		String modelName = ModelUtil
				.getModelClassName(tmpObj);
		SysDictModel dictModel = SysDataDict.getInstance().getModel(
				modelName);
		if (dictModel != null) {
			String displayProp = dictModel.getDisplayProperty();
			if (StringUtil.isNotNull(displayProp)) {
				rtnResult = getFiledString(tmpObj, displayProp, "String",
						pattern);
			} else {
				rtnResult = getFiledString(tmpObj, "docSubject", "String",
						pattern);
				if (rtnResult == null) {
					rtnResult = getFiledString(tmpObj, "fdName", "String",
							pattern);
				}
				if (rtnResult == null) {
					rtnResult = String.valueOf(tmpObj);
				}
			}
		} else {
			rtnResult = String.valueOf(tmpObj);
		}
		return rtnResult;
	}

	/**
	 * 获取模块的明细表中对应列对应的选项索引的选项值文本
	 * 
	 * @return
	 */
	public static String getText(Object o, String index) {
		// Expects "$table.column$". A reference without a dot goes to the one-argument getText.
		// For "$fdItems.fdType$", firstProperty is "fdItems", subProperty is "fdType", and the
		// full path "fdItems.fdType" reads the column's values across all rows.
		String rtnStr = "";
		if (o instanceof String) {
			String fieldName = (String) o;
			if (fieldName.startsWith("$")) {
				int indexOf = fieldName.indexOf(".");
				SysDictModel dictModel = null;
				if (indexOf <= -1) {
					return getText(o);
				} else {
					String firstProperty = fieldName.substring(1,
							indexOf);
					String subProperty = fieldName.substring(indexOf + 1,
							fieldName.length() - 1);
					fieldName = fieldName.substring(1, fieldName.length() - 1);

					Object model = FormulaParser.getRunningData();
					String val = "";
					if (model instanceof IBaseModel) {
						IBaseModel mainModel = (IBaseModel) model;
						try {
							dictModel = getSysMetadataParser().getDictModel(
									mainModel);
							Object value = getSysMetadataParser()
									.getFieldValue(mainModel, fieldName, true);
							if (value instanceof ArrayList) {
								List<?> vals = (List<?>) value;
								Integer integer = parseInteger(index);
								int intValue = integer.intValue();
								// The index is one-based. With three rows, "3" selects the element
								// at position 2, while "0" or "4" leave val empty and the result
								// "".
								if (!(intValue > vals.size() || intValue <= 0)) {
									val = (String) vals.get(intValue - 1);
								}
							}
							if (dictModel != null && StringUtil.isNotNull(val)) {
								SysDictCommonProperty firstProp = dictModel
										.getPropertyMap().get(firstProperty);
								if (firstProp != null && (Object) firstProp instanceof SysDictExtendSubTableProperty) {
									SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) (Object) firstProp;
									SysDictExtendModel dictExtendModel = subTableProperty
											.getElementDictExtendModel();
									SysDictExtendProperty prop = null;
									if (dictExtendModel != null) {
										Map<String, SysDictCommonProperty> propertyMap = dictExtendModel
												.getPropertyMap();
										prop = (SysDictExtendProperty) propertyMap
												.get(subProperty);
									}
									// The column's property comes from the sub-table's element
									// dictionary and maps the stored value to its option text.
									rtnStr = getTextByVal(prop, val);
								}
							}
						} catch (Exception e) {
							// Every exception in this block is logged with the same
							// missing-dictionary warning and leaves the result "".
							logger.warn("对象无对应数据字典,对象信息"
									+ ModelUtil.getModelClassName(mainModel)
									+ ":" + mainModel.getFdId());
						}
					}
				}
			}
		}
		return rtnStr;
	}

	/**
	 * 精准计算两数的加减乘除结果
	 */
	public static BigDecimal bigDecimaDivision(Object o1, Object rule,
			Object o2, Object retain) {
		// An operand counts only as a BigDecimal or as an ArrayList whose first element is one.
		// Otherwise the result is null. rule defaults to "/" and retain to "2" when they are not
		// strings.
		BigDecimal value1 = null;
		BigDecimal value2 = null;
		BigDecimal result = null;
		String index = "2";
		String symbol = "/";
		if (o1 instanceof java.math.BigDecimal) {
			value1 = (BigDecimal) o1;
		} else if (o1 instanceof java.util.ArrayList) {
			java.util.List list = (java.util.ArrayList) o1;
			Object obj = list.isEmpty() ? null : list.get(0);
			if (obj instanceof java.math.BigDecimal) {
				value1 = (BigDecimal) obj;
			}
		}
		if (o2 instanceof java.math.BigDecimal) {
			value2 = (BigDecimal) o2;
		} else if (o2 instanceof java.util.ArrayList) {
			java.util.List list = (java.util.ArrayList) o2;
			Object obj = list.isEmpty() ? null : list.get(0);
			if (obj instanceof java.math.BigDecimal) {
				value2 = (BigDecimal) obj;
			}
		}

		// retain must be an integer string, because Integer.parseInt uses it as the scale for
		// every operation.
		if (retain instanceof java.lang.String) {
			index = (String) retain;
			if (StringUtil.isNotNull(index)) {
				index = index.trim();
			}
		}
		if (rule instanceof java.lang.String) {
			symbol = (String) rule;
			if (StringUtil.isNotNull(symbol)) {
				symbol = symbol.trim();
			}
		}
		if (value1 != null && value2 != null) {
			if ("/".equals(symbol)) {
				// Division by zero returns null rather than throwing. For 10 / 3 with scale 2,
				// HALF_UP gives 3.33.
				if (value2.signum() != 0) {
					result = value1.divide(value2, Integer.parseInt(index),
							BigDecimal.ROUND_HALF_UP);
				}
			} else if ("+".equals(symbol)) {
				result = value1.add(value2);
				// Sums, differences and products are rounded after they are exact, so 1.005 + 0 at
				// scale 2 gives 1.01. An unknown symbol leaves the result null.
				result = result.setScale(Integer.parseInt(index),
						BigDecimal.ROUND_HALF_UP);
			} else if ("-".equals(symbol)) {
				result = value1.subtract(value2);
				result = result.setScale(Integer.parseInt(index),
						BigDecimal.ROUND_HALF_UP);
			} else if ("*".equals(symbol)) {
				result = value1.multiply(value2);
				result = result.setScale(Integer.parseInt(index),
						BigDecimal.ROUND_HALF_UP);
			}
		}
		return result;
	}

	/**
	 * enumValues holds "text|value" pairs separated by ";", and val may hold several values
	 * separated by ";". Texts are joined in enumValues order, so "Yes|1;No|0" with val "0;1" gives
	 * "Yes;No". Pairs without exactly one "|" are skipped.
	 */
	private static String getTextByVal(SysDictCommonProperty dictProperty,
			String val) {
		String rtnStr = "";
		if (dictProperty != null && StringUtil.isNotNull(val)) {
			String enumValues = dictProperty.getEnumValues();
			String separator = ";";
			if (StringUtil.isNotNull(enumValues)) {
				String[] itemArr = enumValues.split(separator);
				List<String> valList = new ArrayList<String>();
				StringBuilder textBuilder = new StringBuilder();
				if (StringUtil.isNotNull(val)) {
					String[] valArr = val.split(separator);
					valList = ArrayUtil.convertArrayToList(valArr);
				}
				for (int i = 0; i < itemArr.length; i++) {
					String item = itemArr[i];
					String[] valAndText = item.split("\\|");
					if (valAndText.length == 2) {
						String itemVal = valAndText[1];
						String itemText = valAndText[0];
						if (valList.contains(itemVal)) {
							textBuilder.append(separator).append(itemText);
						}
					}
				}
				if (textBuilder.length() > 0) {
					// Drops the leading ";" left by appending a separator before every text.
					rtnStr = textBuilder.substring(1);
				}
			}
		}
		return rtnStr;
	}

	// 获取模块的选项值文本
	public static String getText(Object o) {
		// val is the field value formatted by toString. Unlike toString, the dictionary here comes
		// only from FormulaParser's running data. A string without "$" leaves the dictionary null
		// and returns "".
		String rtnStr = "";
		if (o instanceof String) {
			String fieldName = (String) o;
			String val = toString(o);
			SysDictModel dictModel = null;
			if (fieldName.startsWith("$")) {
				fieldName = fieldName.substring(1, fieldName.length() - 1);
				Object model = FormulaParser.getRunningData();
				if (model instanceof IBaseModel) {
					IBaseModel mainModel = (IBaseModel) model;
					try {
						dictModel = getSysMetadataParser().getDictModel(
								mainModel);
					} catch (Exception e) {
						logger.warn("对象无对应数据字典,对象信息"
								+ ModelUtil.getModelClassName(mainModel) + ":"
								+ mainModel.getFdId());
					}
				} else {
					String modelName = ModelUtil
							.getModelClassName(model);
					dictModel = SysDataDict.getInstance().getModel(modelName);
				}
			}
			if (dictModel != null && StringUtil.isNotNull(val)) {
				SysDictCommonProperty prop = dictModel.getPropertyMap().get(fieldName);
				rtnStr = getTextByVal(prop, val);
			}
		}
		return rtnStr;
	}

	/**
	 * The bean "KmssBaseDao" is looked up on the first call and reused after that.
	 */
	private static IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}

	/**
	 * The bean "sysMetadataParser" is looked up on the first call and reused after that.
	 */
	private static ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

}

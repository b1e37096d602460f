/*
 * Turns model objects, form objects and their property values into plain log values and records
 * field changes on the current operation log. convertCommon is the entry point: it checks the
 * per-thread convert context, finds the field's entry in the data dictionary, and asks isCanLog
 * whether the field may be logged. It then hands the value to convertAdd or convertUpdate. Those
 * call compare to skip unchanged values and formatDisplay/formatValue to turn dates, models and
 * lists into strings or small maps before writing to the operation object. All state is static:
 * TYPE_MAPS and the shared SysDataDict instance.
 */
package com.selnotix.kmss.sys.log.util;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.util.enums.DictLogShow;
import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.log.util.oper.UserAddOper;
import com.selnotix.kmss.sys.log.util.oper.UserUpdateOper;
import com.selnotix.kmss.sys.log.xml.model.LogConvertContext;
import com.selnotix.kmss.sys.log.xml.model.SysLogOperConfig;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.engine.internal.ForeignKeys;
import org.hibernate.engine.spi.SessionImplementor;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 解析工具类
 */
public class ParseObjUtil {

	/**
	 * Written in place of any value whose dictionary entry asks for a simple description, so the
	 * real value never reaches the log.
	 */
	public static final String PROTECTED = "[protected]";

	private static final Log logger = LogFactory.getLog(ParseObjUtil.class);

	/**
	 * Only the keys are used, as a set of class names that are turned into text with
	 * String.valueOf; every value is null. Both boxed and primitive names are listed.
	 */
	public static Map<String, String> TYPE_MAPS = new HashMap<String, String>();

	static {
		TYPE_MAPS.put("java.lang.Integer", null);
		TYPE_MAPS.put("java.lang.Double", null);
		TYPE_MAPS.put("java.lang.Float", null);
		TYPE_MAPS.put("java.lang.Long", null);
		TYPE_MAPS.put("java.lang.Short", null);
		TYPE_MAPS.put("java.lang.Byte", null);
		TYPE_MAPS.put("java.lang.Boolean", null);
		TYPE_MAPS.put("java.lang.Character", null);
		TYPE_MAPS.put("java.lang.String", null);
		TYPE_MAPS.put("java.util.Date", null);
		TYPE_MAPS.put("java.math.BigInteger", null);
		TYPE_MAPS.put("java.math.BigDecimal", null);
		TYPE_MAPS.put("java.math.Date", null);

		TYPE_MAPS.put("int", null);
		TYPE_MAPS.put("double", null);
		TYPE_MAPS.put("long", null);
		TYPE_MAPS.put("short", null);
		TYPE_MAPS.put("byte", null);
		TYPE_MAPS.put("boolean", null);
		TYPE_MAPS.put("char", null);
		TYPE_MAPS.put("float", null);
	}

	/**
	 * Returns an empty map rather than null when the object has no dictionary model, so callers
	 * can look up properties without a null check.
	 */
	public static Map<String, SysDictCommonProperty> getClassDictMap(Object obj) {
		SysDictModel dict = getModelDict(obj);
		if (dict != null) {
			return dict.getPropertyMap();
		}
		return new HashMap<String, SysDictCommonProperty>();
	}

	public static SysDictModel getModelDict(Object obj) {
		if (obj == null) {
			return null;
		}
		String className = getClassName(obj);
		return getModelDict(className);
	}

	public static SysDictModel getModelDict(String modelName) {
		return SysDataDict.getInstance().getModel(modelName);
	}

	// 获取类名
	public static String getClassName(Object obj) {
		if (obj == null) {
			return null;
		}
		String className = null;
		if (obj instanceof IExtendForm) {
			Class modelClass = ((IExtendForm) obj).getModelClass();
			if (modelClass != null) {
				className = modelClass.getName();
			}
		} else {
			className = ModelUtil.getModelClassName(obj);
		}
		return className;
	}

	/**
	 * Cuts the name at the first '$' so proxy or inner-class names map back to the base class,
	 * e.g. "a.B$$EnhancerByCGLIB$$1" gives "a.B".
	 */
	public static String getClassName(String className) {
		if (className == null) {
			return null;
		}
		int i = className.indexOf('$');
		if (i > -1) {
			className = className.substring(0, i);
		}
		return className;
	}

	/**
	 * 根据方法名获取值
	 * 
	 * @param obj
	 * @param mName
	 * @return
	 */
	public static Object getMethodValue(Object obj, String mName) {
		if (obj == null) {
			return null;
		}
		try {
			Method method = obj.getClass().getMethod(mName);
			return method.invoke(obj);
		} catch (NoSuchMethodException e) {
			logger.error("NoSuchMethod:" + mName);
		} catch (Exception e) {
			logger.error("根据方法名获取对象值出错:", e);
		}
		return null;
	}

	/**
	 * 根据字段名获取对象值
	 * 
	 * @param model
	 * @param property
	 * @return
	 */
	public static Object getValueByProperty(Object model, String property) {
		if (model == null) {
			return null;
		}
		if (PropertyUtils.isReadable(model, property)) {
			try {
				return PropertyUtils.getProperty(model, property);
			} catch (IllegalAccessException e) {
				logger.error("读取" + property + "错误:", e);
			} catch (InvocationTargetException e) {
				logger.error("读取" + property + "错误:", e);
			} catch (NoSuchMethodException e) {
				logger.error("读取" + property + "错误:", e);
			}
		}
		return null;
	}

	/**
	 * 格式化数据字典的值
	 */
	public static Object formatDisplay(Object value, SysDictCommonProperty sysD) {
		// 简单描述，则以保护值替代
		if (sysD != null && DictLogShow.SIMPLE_DES.getVal().equals(sysD.getCanLogShow())) {
			value = PROTECTED;
			return value;
		}
		if (value == null) {
			return null;
		}
		value = formatValue(value, sysD);
		return value;
	}

	/**
	 * 格式化属性值
	 * 
	 * @param value
	 * @param sysD
	 * @return
	 */
	public static Object formatValue(Object value, SysDictCommonProperty sysD) {
		if (value == null) {
			return null;
		}
		if (value instanceof String && StringUtil.isNull((String) value)) {
			return null;
		}
		// CGLIB proxy classes are caught by name before the instanceof checks; if the cast to
		// IBaseModel fails the value is dropped as null.
		if (value.getClass().getName().indexOf("$$EnhancerByCGLIB$$") != -1) {
			try {
				return formatModel((IBaseModel) value);
			} catch (Exception e) {
				return null;
			}
		}
		if (value instanceof Date || value instanceof Timestamp) {
			if (sysD != null && "Date".equals(sysD.getType())) {
				value = new SimpleDateFormat("yyyy-MM-dd").format(value);
			} else if (sysD != null && "Time".equals(sysD.getType())) {
				value = new SimpleDateFormat("HH:mm:ss").format(value);
			} else {
				value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
			}
		} else {
			if (TYPE_MAPS.containsKey(value.getClass().getName())) {
				value = String.valueOf(value);
			} else if (value instanceof IBaseModel) {
				value = formatModel((IBaseModel) value);
			} else if (value instanceof List) {
				value = formatList((List) value);
			}
		}
		return value;
	}

	/**
	 * 格式化List
	 * 
	 * @param list
	 * @return
	 */
	public static Map<String, Object> formatList(List list) {
		if (ArrayUtil.isEmpty(list)) {
			return null;
		}
		Map<String, Object> resault = new HashMap<String, Object>();
		List<String> idList = new ArrayList<String>();
		List<String> nameList = new ArrayList<String>();
		for (Object v : list) {
			if (v instanceof IBaseModel) {
				String fdId = ((IBaseModel) v).getFdId();
				String displayName = getDisplayName(v);
				idList.add(fdId);
				nameList.add(displayName);
			} else if (TYPE_MAPS.containsKey(v.getClass().getName())) {
				// Simple values go only into the name list, so in a mixed list the id and name
				// lists can differ in length and order.
				nameList.add(String.valueOf(v));
			}
		}
		if (!ArrayUtil.isEmpty(idList)) {
			resault.put("fdId", idList);
			resault.put("displayName", nameList);
			String modelName = "";
			if (!ArrayUtil.isEmpty(list)) {
				// modelName comes from the first element only, so the list is assumed to hold one
				// model type.
				modelName = ModelUtil.getModelClassName(list.get(0));
			}
			resault.put("modelName", modelName);
		} else if (!ArrayUtil.isEmpty(nameList)) {
			resault.put("displayName", nameList);
		}
		return resault;
	}

	/**
	 * 格式化模型
	 * 
	 * @param model
	 * @return
	 */
	public static Map<String, Object> formatModel(IBaseModel model) {
		if (model == null) {
			return null;
		}
		Map<String, Object> showMap = new HashMap<String, Object>();
		showMap.put("fdId", model.getFdId());
		showMap.put("displayName", getDisplayName(model));
		showMap.put("modelName", ModelUtil.getModelClassName(model));
		return showMap;
	}

	/**
	 * 是否可以记录
	 * 
	 * @return
	 */
	public static boolean isCanLog(String fieldName, SysDictModel classDict,
			SysDictCommonProperty sysD) {
		if (classDict == null) {
			// 忽略字段
			if (isIgnoreFields(fieldName)) {
				return false;
			}
			return true;
		}
		// 不需记录,则不记录该组信息
		if (DictLogShow.NOT_RECORD.getVal().equals(classDict.getCanLogShow())) {
			return false;
		}
		if (classDict != null && sysD == null) {
			// 忽略字段
			if (isIgnoreFields(fieldName)) {
				return false;
			}
			return true;
		}
		if (sysD != null && sysD.getCanLogShow() == null) {
			return sysD.isCanDisplay();
		}
		// 不需记录,则不记录该属性
		if (DictLogShow.NOT_RECORD.getVal().equals(sysD.getCanLogShow())) {
			return false;
		}
		// 简单描述、完整描述都记录
		return true;
	}

	/**
	 * 判断是否忽略字段属性
	 * 
	 * @param fieldName
	 * @return
	 */
	public static boolean isIgnoreFields(String fieldName) {
		SysLogOperConfig config = UserOperHelper.getConfig();
		if (config == null) {
			return false;
		}
		List<String> ignoreFields = config.getFdIgnoreFields();
		if ((!ArrayUtil.isEmpty(ignoreFields)) && ignoreFields.contains(fieldName)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Field[" + fieldName + "] is ignore field.");
			}
			return true;
		}
		return false;
	}

	/**
	 * 格式化时间
	 * 
	 * @param oMap
	 * @param mMap
	 */
	public static void formatDisplay(Map<String, Object> oMap, Map<String, SysDictCommonProperty> mMap) {
		for (String key : oMap.keySet()) {
			Object value = oMap.get(key);
			Date time;
			SysDictCommonProperty sysD = mMap.get(key);
			if (sysD == null) {
				continue;
			}
			if ("Date".equals(sysD.getType()) && value instanceof Long) {
				time = new Date(((Long) value).longValue());
				value = new SimpleDateFormat("yyyy-MM-dd").format(time);
			}
			if ("Time".equals(sysD.getType()) && value instanceof Long) {
				time = new Date(((Long) value).longValue());
				value = new SimpleDateFormat("HH:mm:ss").format(time);
			}
			if ("DateTime".equals(sysD.getType()) && value instanceof Long) {
				time = new Date(((Long) value).longValue());
				value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
			}
			oMap.put(key, value);
		}
	}

	/**
	 * 格式化字段显示（key）
	 * 
	 * @param oMap
	 * @param mMap
	 */
	public static void formatDisplayKey(Map<String, Object> oMap, Map<String, SysDictCommonProperty> mMap) {
		List<String> removeKeys = new ArrayList<String>();
		Map<String, Object> addMap = new HashMap<String, Object>();
		for (String key : oMap.keySet()) {
			Object value = oMap.get(key);
			SysDictCommonProperty sysD = mMap.get(key);
			if (sysD == null) {
				continue;
			}
			String resource = ResourceUtil.getString(sysD.getMessageKey());
			addMap.put(resource, value);
			removeKeys.add(key);
		}
		for (String key : removeKeys) {
			oMap.remove(key);
		}
		oMap.putAll(addMap);
	}

	/**
	 * 对象是否为空
	 * 
	 * @param obj
	 * @return
	 */
	private static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (StringUtil.isNull(obj.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * 汇聚日志
	 * 
	 * @param ctx
	 * @param tObject
	 * @param tPropertyName
	 * @param sObject
	 * @param sPropertyName
	 * @param newV
	 * @param oldV
	 */
	public static void convertCommon(ConvertorContext ctx, Object tObject, String tPropertyName, Object sObject,
			String sPropertyName, Object newV, Object oldV) {
		try {
			LogConvertContext convertContext = SysLogOperThreadLocal.getConvertContext();
			// 如果没有开启相关的记录，则不进行后面的记录
			if (convertContext == null || StringUtil.isNull(convertContext.getConvertType())) {
				return;
			}
			if (!convertContext.isConvertAllow()) {
				return;
			}
			SysDictCommonProperty dict = null;
			SysDictModel classDict = getModelDict(tObject);
			if (classDict != null) {
				dict = getFieldDict(tPropertyName, classDict);
			}
			// 不能显示，则直接忽略
			if (!isCanLog(tPropertyName, classDict, dict)) {
				return;
			}
			IUserOper oper = ctx.getLogOper();
			if ("add".equals(ctx.getLogType())) {
				convertAdd(oper, tObject, tPropertyName, newV, dict);
			} else if ("update".equals(ctx.getLogType())) {
				convertUpdate(oper, tObject, tPropertyName, newV, dict, oldV);
			}
		} catch (Exception e) {
			logger.error("记录操作日志发生错误", e);
		}
	}

	/**
	 * Falls back from a "fd" name to the "hbm" name, e.g. fdDept is looked up as hbmDept when
	 * fdDept has no entry.
	 */
	public static SysDictCommonProperty getFieldDict(String propertyName, SysDictModel classDict) {
		if (propertyName == null || classDict == null || classDict.getPropertyMap() == null) {
			return null;
		}
		SysDictCommonProperty dict = classDict.getPropertyMap().get(propertyName);
		if (dict == null && propertyName.indexOf("fd") == 0) {
			String hbmName = "hbm" + propertyName.substring(2);
			dict = classDict.getPropertyMap().get(hbmName);
		}
		return dict;
	}

	/**
	 * 更新记录
	 * 
	 * @param oper
	 * @param tObject
	 * @param tPropertyName
	 * @param newV
	 * @param dict
	 * @param oldV
	 */
	private static void convertUpdate(IUserOper oper, Object tObject, String tPropertyName, Object newV,
			SysDictCommonProperty dict, Object oldV) {
		if (oldV == null) {
			oldV = getValueByProperty(tObject, tPropertyName);
		}
		// 没有修改
		if (compare(oldV, newV, dict)) {
			return;
		}
		oldV = formatDisplay(oldV, dict);
		newV = formatDisplay(newV, dict);
		UserUpdateOper currentUpdateOper = null;
		if (oper instanceof UserUpdateOper) {
			currentUpdateOper = (UserUpdateOper) oper;
		}
		if (currentUpdateOper != null) {
			currentUpdateOper.putSimple(tPropertyName, oldV, newV);
		} else {
			// A non-update operation object is only logged as an error; the change is not
			// recorded.
			logger.error("UserUpdateOper=" + oper + ", oper=" + JSON.toJSONString(oper));
		}
	}

	/**
	 * Empty results after formatting are skipped, so empty strings, lists and maps add no entry; a
	 * protected field still logs PROTECTED because that marker is never empty.
	 */
	private static void convertAdd(IUserOper oper, Object tObject, String tPropertyName, Object newV,
			SysDictCommonProperty dict) {
		newV = formatDisplay(newV, dict);
		if (newV == null) {
			return;
		}
		if (newV instanceof String && StringUtil.isNull((String) newV)) {
			return;
		}
		if (newV instanceof List && ArrayUtil.isEmpty((List) newV)) {
			return;
		}
		if (newV instanceof Map && ((Map) newV).isEmpty()) {
			return;
		}
		UserAddOper currentAddOper = null;
		if (oper instanceof UserAddOper) {
			currentAddOper = (UserAddOper) oper;
		}
		if (currentAddOper != null) {
			currentAddOper.putSimple(tPropertyName, newV);
		} else {
			logger.error("UserAddOper=" + oper + ", oper=" + JSON.toJSONString(oper));
		}
	}

	/**
	 * 比较两个值是否相等
	 * 
	 * @param oldV
	 * @param newV
	 * @param sysD
	 * @return
	 */
	public static boolean compare(Object oldV, Object newV, SysDictCommonProperty sysD) {
		boolean isSame = false;
		// 如果对象都为空，则认为相等
		if (isNull(oldV) && isNull(newV)) {
			return true;
		} else if (newV != null) {
			if (newV.equals(oldV)) {
				isSame = true;
			}
		}
		if (newV instanceof Date || oldV instanceof Date) {
			if (newV != null && newV instanceof Date) {
				newV = ((Date) newV).getTime();
			}
			if (oldV != null && oldV instanceof Date) {
				oldV = ((Date) oldV).getTime();
			}
		} else if (newV instanceof IBaseModel || oldV instanceof IBaseModel) {
			if (newV != null && newV instanceof IBaseModel) {
				newV = ((IBaseModel) newV).getFdId();
			}
			if (oldV != null && oldV instanceof IBaseModel) {
				oldV = ((IBaseModel) oldV).getFdId();
			}
		} else if (newV instanceof List || oldV instanceof List) {
			if (newV != null && newV instanceof List) {
				newV = listHandle((List) newV);
			}
			if (oldV != null && oldV instanceof List) {
				oldV = listHandle((List) oldV);
			}
		} else if (newV instanceof Map || oldV instanceof Map) {
			if (newV != null && newV instanceof Map) {
				Map map = (Map) newV;
				if (map.containsKey("fdId")) {
					newV = map.get("fdId");
				}
			}
			if (oldV != null && oldV instanceof Map) {
				Map map = (Map) oldV;
				if (map.containsKey("fdId")) {
					oldV = map.get("fdId");
				}
			}
		}
		if (oldV != null && oldV.getClass().isArray() && newV != null && newV.getClass().isArray()) {
			// Array order is ignored, e.g. {2,1} and {1,2} both sort to ["1","2"] and count as
			// equal.
			if (Arrays.equals(toSortedStrings(oldV), toSortedStrings(newV))) {
				isSame = true;
			}
		} else {
			if (oldV instanceof String) {
				isSame = oldV.equals(newV);
			} else {
				isSame = String.valueOf(oldV).equals(String.valueOf(newV));
			}
		}
		return isSame;
	}

	/**
	 * Models give their fdId and other elements their string form. Ids are sorted so list order does not matter, e.g. ids
	 * b and a give "a;b".
	 */
	public static String listHandle(List<? extends IBaseModel> list) {
		List idsList = new ArrayList();
		for (Object v : list) {
			String fdId = v instanceof IBaseModel ? ((IBaseModel) v).getFdId() : String.valueOf(v);
			idsList.add(fdId);
		}
		Collections.sort(idsList);
		return StringUtils.join(idsList.toArray(), ";");
	}

	/**
	 * Works on any array type through reflection, including primitive arrays, by turning each
	 * element into its string form before sorting.
	 */
	private static String[] toSortedStrings(Object array) {
		int len = Array.getLength(array);
		String[] result = new String[len];
		for (int i = 0; i < len; i++) {
			result[i] = String.valueOf(Array.get(array, i));
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * Returns an empty string, never null, when the object, its dictionary, the display property
	 * or a String value is missing.
	 */
	public static String getDisplayName(Object obj) {
		String displayName = "";
		if (obj != null) {
			SysDictModel dict = getModelDict(obj);
			if (dict != null) {
				String property = dict.getDisplayProperty();
				if (property != null) {
					Object value = getValueByProperty(obj, property);
					if (value != null && value instanceof String) {
						displayName = (String) value;
					}
				}
			}
		}
		return displayName;
	}

	/**
	 * Asks Hibernate whether the object is unsaved, using the resolved entity name; a session that
	 * is not a SessionImplementor, an unresolved class, or an error all give false.
	 */
	public static boolean isTransient(Object newObj, Session session) {
		String className = getClassName(newObj);
		if (className != null && session instanceof SessionImplementor) {
			try {
				return ForeignKeys.isTransient(className, newObj, null, (SessionImplementor) session);
			} catch (Exception e) {
				logger.warn(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * 根据类名获取实例对象
	 * 
	 * @param modelName
	 * @return
	 */
	public static Object createNewInstance(String modelName) {
		modelName = getClassName(modelName);
		try {
			return ClassUtils.forName(modelName).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An explicitly given type takes precedence; otherwise the type comes from the model's
	 * dictionary entry for the field, using the same fd-to-hbm fallback as getFieldDict.
	 */
	public static String getFieldTypeViaDict(String modelName,
											 String fieldInModel, String fieldType) {
		if (StringUtil.isNotNull(fieldType)) {
			return fieldType;
		}
		if (StringUtil.isNotNull(modelName)) {
			SysDictCommonProperty property = getFieldDict(fieldInModel,
					getModelDict(modelName));
			if (property != null) {
				return property.getType();
			}
		}
		return null;
	}

	public static String getFieldTypeViaDict(String modelName,
			String fieldOfModel) {
		return getFieldTypeViaDict(modelName, fieldOfModel, null);
	}
}

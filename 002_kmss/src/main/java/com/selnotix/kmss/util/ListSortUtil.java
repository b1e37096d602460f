/*
 * Sorts a list in place by one named property, read by key from Map or JSONObject entries and from
 * other objects through a public getter found via the field name. sort wraps compare in a
 * Comparator. compare extracts both values, places nulls last, then picks how to compare them from
 * the type of the first value.
 */
package com.selnotix.kmss.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 描述:通用排序工厂
 */
public class ListSortUtil {

	/**
	 * 排序
	 * 
	 * @param list
	 * @param orderName
	 * @param isDesc
	 */
	public static void sort(List list, final String orderName,
			final boolean isDesc) {
		// Collections.sort is stable, so elements that compare equal, including two null values,
		// keep their current order.
		Collections.sort(list, new Comparator() {

			public int compare(Object obj1, Object obj2) {
				return ListSortUtil.compare(orderName, isDesc, obj1, obj2);
			}

		});

	}

	/**
	 * java 比较
	 * 
	 * @param orderName
	 * @param isDesc
	 * @param obj1
	 * @param obj2
	 * @return int 比较结果（int）
	 */
	public static int compare(final String orderName, Boolean isDesc,
			Object obj1, Object obj2) {
		Object objVal1 = null;
		Object objVal2 = null;
		if (obj1 instanceof Map) {// 表达式取值对象为Map
			objVal1 = ((Map) obj1).get(orderName);
			objVal2 = ((Map) obj2).get(orderName);

		} else if (obj1 instanceof JSONObject) {// 取值对象为 JSON对象
			objVal1 = ((Map) obj1).get(orderName);
			objVal2 = ((Map) obj2).get(orderName);
		} else { // POJO对象
			// Each class from the object's own up to just below Object is searched, and the field
			// must be found before its getter is looked up.
			Field order1 = getFieldByClasss(orderName, obj1);
			Field order2 = getFieldByClasss(orderName, obj2);
			objVal1 = getFileValue(obj1, order1.getName());
			objVal2 = getFileValue(obj2, order2.getName());
		}
		// Null values go after non-null ones in both directions, since isDesc is only applied
		// below.
		if (objVal1 == null && objVal2 != null) {
			return 1;
		} else if (objVal1 != null && objVal2 == null) {
			return -1;
		} else if (objVal1 == null && objVal2 == null) {
			return 0;
		}
		// The branch is chosen by the first value's type only. For Strings a collator for
		// Locale.CHINA orders the text, and descending order swaps the arguments.
		if (objVal1 instanceof String) {
			// 中文排序
			return isDesc
					? Collator.getInstance(Locale.CHINA).compare(objVal2,
							objVal1)
					: Collator.getInstance(Locale.CHINA).compare(objVal1,
							objVal2);
		} else if (objVal1 instanceof Integer) {
			// Both values are rebuilt through toString, so the second must also print as an
			// integer, e.g. Integer 7 against Long 12 compares 7 with 12.
			return isDesc ? Integer.valueOf(objVal2.toString()).compareTo(
					Integer.valueOf(objVal1.toString())) : Integer.valueOf(
					objVal1.toString()).compareTo(
					Integer.valueOf(objVal2.toString()));
		} else if (objVal1 instanceof Date) {
			return isDesc ? ((java.util.Date) objVal2)
					.compareTo(((java.util.Date) objVal1)) : ((java.util.Date) objVal1)
					.compareTo(((java.util.Date) objVal2));
		}
		// Other types fall back to their string forms, so numbers compare character by character,
		// e.g. 10.0 sorts before 9.0 ascending.
		return isDesc ? String.valueOf(objVal2).compareTo(
				String.valueOf(objVal1)) : String.valueOf(objVal1).compareTo(
				String.valueOf(objVal2));
	}

	/**
	 * get 方法名前缀
	 */
	private static final String methodType = "get";

	/**
	 * 通过字段的get方法取值
	 * 
	 * @param object
	 * @param name
	 * @return
	 */
	private static Object getFileValue(Object object, String name) {
		Method m;
		try {
			// The getter name is get plus the field name with its first letter raised, e.g. field
			// title gives getTitle. Any failure to find or call it yields null.
			m = object.getClass().getMethod(
					String.format("%s%s", methodType, getMethodName(name)));
			if (m == null)
				return null;
			return m.invoke(object);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 得到get 的方法名字（首字母转大写）
	 * 
	 * @param fildeName
	 * @return
	 * @throws Exception
	 */
	private static String getMethodName(String fildeName) throws Exception {
		byte[] items = fildeName.getBytes();
		// Subtracting 32 from the first byte raises a lowercase ASCII letter, e.g. 'n' (110)
		// becomes 'N' (78).
		items[0] = (byte) ((char) items[0] - 97 + 65);
		return new String(items);
	}

	/**
	 * 获取属性
	 * 
	 * @param fieldName
	 * @param object
	 * @return
	 */
	private static Field getFieldByClasss(String fieldName, Object object) {
		Field field = null;
		Class clazz = object.getClass();
		// A match in a higher class replaces an earlier one, so the field declared furthest up the
		// hierarchy is returned, or null when no class declares it.
		for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				field = clazz.getDeclaredField(fieldName);
			} catch (Exception e) {
				// 这里甚么都不能抛出去。
				// 如果这里的异常打印或者往外抛，则就不会进入
			}
		}
		return field;
	}

}

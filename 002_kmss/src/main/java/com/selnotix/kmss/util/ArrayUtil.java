package com.selnotix.kmss.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 数组及列表工具类
 */
public class ArrayUtil {

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Adds to the target every element of the source it does not hold yet, and returns the
	 * target. A null target gives a new list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List concatTwoList(List source, List target) {
		if (target == null) {
			target = new ArrayList();
		}
		if (source == null) {
			return target;
		}
		for (Object obj : source) {
			if (!target.contains(obj)) {
				target.add(obj);
			}
		}
		return target;
	}

	/**
	 * A modifiable list of the array's elements; null gives an empty list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List convertArrayToList(Object[] array) {
		List list = new ArrayList();
		if (array != null) {
			list.addAll(Arrays.asList(array));
		}
		return list;
	}

	@SuppressWarnings("rawtypes")
	public static List asList(Object[] array) {
		return convertArrayToList(array);
	}

	public static String[] toStringArray(Object[] array) {
		if (array == null) {
			return null;
		}
		String[] rtn = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			rtn[i] = array[i] == null ? null : array[i].toString();
		}
		return rtn;
	}

	/**
	 * The elements joined with the split character.
	 */
	public static String concat(Object[] array, char split) {
		if (array == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(split);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * The list without repeated elements, first occurrences kept in order.
	 */
	public static <T> List<T> unique(List<T> list) {
		if (list == null) {
			return null;
		}
		return new ArrayList<T>(new LinkedHashSet<T>(list));
	}

	/**
	 * Whether the two lists have an element in common. Null lists have none.
	 */
	public static boolean isListIntersect(List<?> list1, List<?> list2) {
		if (isEmpty(list1) || isEmpty(list2)) {
			return false;
		}
		Set<?> set = new HashSet<Object>(list2);
		for (Object obj : list1) {
			if (set.contains(obj)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isArrayIntersect(Object[] array1, Object[] array2) {
		if (array1 == null || array2 == null) {
			return false;
		}
		return isListIntersect(Arrays.asList(array1), Arrays.asList(array2));
	}

	/**
	 * Whether the lists hold the same elements, whatever their order and repetitions.
	 */
	public static boolean isListSame(List<?> list1, List<?> list2) {
		if (isEmpty(list1) || isEmpty(list2)) {
			return isEmpty(list1) && isEmpty(list2);
		}
		return new HashSet<Object>(list1).equals(new HashSet<Object>(list2));
	}

	/**
	 * Cuts the list into pieces of at most size elements, in order.
	 */
	public static <T> List<List<T>> averageAssign(List<T> list, int size) {
		List<List<T>> rtn = new ArrayList<List<T>>();
		if (list == null) {
			return rtn;
		}
		for (int i = 0; i < list.size(); i += size) {
			rtn.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
		}
		return rtn;
	}

	/**
	 * For each property of "p1:p2:..." the values of the list's elements joined with the split
	 * text, e.g. (persons, "fdId:fdName", ";") gives {"id1;id2", "Ann;Bob"}. A null value counts
	 * as "".
	 */
	public static String[] joinProperty(List<?> list, String properties, String split) {
		return joinProperty(list, properties, split, Boolean.FALSE);
	}

	/**
	 * With unique, an element whose values all equal an earlier element's is left out.
	 */
	public static String[] joinProperty(List<?> list, String properties, String split,
			Boolean unique) {
		String[] names = properties.split(":");
		StringBuilder[] sbs = new StringBuilder[names.length];
		for (int i = 0; i < names.length; i++) {
			sbs[i] = new StringBuilder();
		}
		if (list != null) {
			Set<List<String>> rows = new HashSet<List<String>>();
			boolean first = true;
			for (Object obj : list) {
				if (obj == null) {
					continue;
				}
				List<String> row = new ArrayList<String>();
				for (String name : names) {
					Object value;
					try {
						value = PropertyUtils.getProperty(obj, name);
					} catch (Exception e) {
						throw new IllegalArgumentException(name, e);
					}
					row.add(value == null ? "" : value.toString());
				}
				if (Boolean.TRUE.equals(unique) && !rows.add(row)) {
					continue;
				}
				for (int i = 0; i < names.length; i++) {
					if (!first) {
						sbs[i].append(split);
					}
					sbs[i].append(row.get(i));
				}
				first = false;
			}
		}
		String[] rtn = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			rtn[i] = sbs[i].toString();
		}
		return rtn;
	}
}

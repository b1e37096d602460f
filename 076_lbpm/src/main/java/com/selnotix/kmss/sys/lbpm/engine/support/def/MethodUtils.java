/*
 * Classifies accessor method names by their prefix alone and turns them into property names.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import java.lang.reflect.Method;

public abstract class MethodUtils {
	
	/**
	 * 布尔类型属性根方法是以is开头
	 */
	public static boolean isBooleanGetter(String method) {
		return method.startsWith("is");
	}
	
	/**
	 * 布尔类型属性根方法是以is开头
	 */
	public static boolean isBooleanGetter(Method method) {
		return isBooleanGetter(method.getName());
	}
	
	/**
	 * 获取根方法是有两种可能：get和is
	 */
	public static boolean isGetter(String method) {
		if(!method.startsWith("get") && ! method.startsWith("is")) {
			return false;
		}
		return true;
	}
	
	public static boolean isGetter(Method method) {
		return isGetter(method.getName());
	}
	
	/**
	 * 赋值发方法只有set一种可能
	 */
	public static boolean isSetter(String method) {
		return method.startsWith("set");
	}
	
	public static boolean isSetter(Method method) {
		return isSetter(method.getName());
	}
	
	/**
	 * The getter check comes first. "is" names lose two characters and "get"/"set" names lose
	 * three, and the next letter is lowercased: "isActive" gives "active", "getFdName" gives
	 * "fdName", "setX" gives "x", and any other name gives null. A bare "get" throws
	 * StringIndexOutOfBoundsException, and "issue" yields "sue".
	 */
	public static String getMethodFieldName(String method) {
		if(isGetter(method)) {
			if(isBooleanGetter(method)) {
				return new StringBuilder(method.substring(2, 3).toLowerCase()).append(method.substring(3)).toString();
			}
			return new StringBuilder(method.substring(3, 4).toLowerCase()).append(method.substring(4)).toString();
		}else if(isSetter(method)) {
			return new StringBuilder(method.substring(3, 4).toLowerCase()).append(method.substring(4)).toString();
		}
		return null;
	}
	
	/**
	 * Matches by name only against every method Object declares, protected ones such as clone
	 * included, so a method named equals with any parameters also counts.
	 */
	public static boolean isObjectMethod(String method) {
		Method[] methods = Object.class.getDeclaredMethods();
		for(Method m : methods) {
			if(method.equals(m.getName())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isObjectMethod(Method method) {
		return isObjectMethod(method.getName());
	}
}

/*
 * Shared flag and code values for the tag module: special, status and scope flags, trend codes,
 * top-list kinds and view types. Each special, status and scope flag is given as both a String and
 * an Integer with the same digit, so callers can compare against either form.
 */
package com.selnotix.kmss.sys.tag.constant;

public class Constant {

	/** 是否专有标签 */
	public final static String SYS_TAG_SPECIAL_STRING_TRUE = "1";

	/**
	 * Shares the value "0" with SYS_TAG_SPECIAL_STRING_FALSE and SYS_TAG_STRING_PRIVATE, so a bare
	 * "0" cannot tell these flags apart.
	 */
	public final static String SYS_TAG_CATEGORY_STRING_TRUE = "0";

	public final static String SYS_TAG_SPECIAL_STRING_FALSE = "0";

	public final static String SYS_TAG_STATUS_STRING_TRUE = "1";

	public final static String SYS_TAG_STATUS_STRING_FALSE = "0";

	public final static String SYS_TAG_NO_CATEGORY_ID = "15a38f51c4442416006cbac4015835a1";
	
	public final static Integer SYS_TAG_SPECIAL_INTEGER_TRUE = 1;

	public final static Integer SYS_TAG_SPECIAL_INTEGER_FALSE = 0;

	public final static Integer SYS_TAG_STATUS_INTEGER_TRUE = 1;

	public final static Integer SYS_TAG_STATUS_INTEGER_FALSE = 0;

	public final static String SYS_TAG_TREND_UP = "1";

	public final static String SYS_TAG_TREND_DOWN = "2";

	public final static String SYS_TAG_TREND_KEEP = "3";

	/**
	 * The top-list kinds reuse "1" to "3", the same values as the trend codes, so the meaning of a
	 * value depends on which field holds it.
	 */
	public final static String SYS_TAG_TOP_YESTERDAY_HOT = "1";

	public final static String SYS_TAG_TOP_WEEK_HOT = "2";

	public final static String SYS_TAG_TOP_SEARCH_HOT = "3";

	public final static String SYS_TAG_TYPE_VIEW = "view";

	public final static String SYS_TAG_TYPE_TOP = "top";

	public final static String SYS_TAG_STRING_PUBLIC = "1";

	public final static String SYS_TAG_STRING_PRIVATE = "0";

	/* 个人类型定义为2 */
	public final static String SYS_TAG_STRING_PERSON = "2";

	public final static Integer SYS_TAG_INTEGER_PUBLIC = 1;

	public final static Integer SYS_TAG_INTEGER_PRIVATE = 0;

	public final static Integer SYS_TAG_INTEGER_PERSON = 2;
}

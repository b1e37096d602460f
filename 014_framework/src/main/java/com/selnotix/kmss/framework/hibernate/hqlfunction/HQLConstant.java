/*
 * String constants naming date-part units, from day down to milliseconds.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction;

public class HQLConstant {

		/**
		 * 天
		 */
		public static final String DATE_PART_DAY = "day";
		
		/**
		 * 小时
		 */
		public static final String DATE_PART_HOUR = "hour";

		/**
		 * 分钟
		 */
		public static final String DATE_PART_MINUTE = "minute";

		/**
		 * 秒
		 */
		public static final String DATE_PART_SECOND = "second";

		/**
		 * 毫秒
		 */
		public static final String DATE_PART_MILLI = "milli";
		
		
}

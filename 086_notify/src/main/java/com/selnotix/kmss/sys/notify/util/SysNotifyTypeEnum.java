/*
 * Groups two enums whose constants each pair a lowercase string key with a small integer code: one
 * for the ways a notification is delivered, one for the time units used in notification timing.
 * Each enum's getList turns all its constants into a key-to-code map.
 */
package com.selnotix.kmss.sys.notify.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知类型定义
 */
public class SysNotifyTypeEnum {

	/**
	 * 通知方式类型
	 */
	public enum fdNotifyType {

		/**
		 * 待办（与待办待阅消息提醒模板配合）
		 */
		TODO("todo", 1),

		/**
		 * 移动端推送（与移动推送消息提醒模板配合）
		 */
		MOBILE("mobile", 2),

		/**
		 * 邮件
		 */
		EMAIL("email", 3),

		;

		private final String key;
		private final Integer value;

		private fdNotifyType(String key, Integer value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return this.key;
		}

		public Integer getValue() {
			return this.value;
		}

		public static Map<String, Integer> getList() {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (fdNotifyType obj : fdNotifyType.values()) {
				map.put(obj.getKey(), obj.getValue());
			}
			return map;
		}

	}

	/**
	 * 通知方式时间单位
	 */
	public enum fdTimeUnit {

		/**
		 * 分钟
		 */
		MINUTE("minute", 1),

		/**
		 * 小时
		 */
		HOUR("hour", 2),

		/**
		 * 天
		 */
		DAY("day", 3),

		/**
		 * 周
		 */
		WEEK("week", 4),

		;

		private final String key;
		private final Integer value;

		private fdTimeUnit(String key, Integer value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return this.key;
		}

		public Integer getValue() {
			return this.value;
		}

		/**
		 * Works like fdNotifyType.getList, giving minute=1, hour=2, day=3 and week=4.
		 */
		public static Map<String, Integer> getList() {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (fdTimeUnit obj : fdTimeUnit.values()) {
				map.put(obj.getKey(), obj.getValue());
			}
			return map;
		}

	}

}

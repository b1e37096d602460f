package com.selnotix.kmss.sys.agenda.util;

/**
 * The kinds of the calendar entries that documents are synchronised to (CommonCal.calType).
 */
public class SysAgendaTypeEnum {

	/**
	 * 日程类型
	 */
	public enum fdCalendarType {
		/** 日程: an entry with a start and a finish time */
		EVENT("event");

		private final String key;

		fdCalendarType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}

package com.selnotix.kmss.third.ftsearch.facet.domain.dateitem;

/**
 * Same periods as the string keys in DateItemStrategy, which code matches as strings.
 */
public enum DateItemEnum {
	DateItemWithinHour, // 一小时内
	DateItemWithinNHour, // n 小时内
	DateItemWithinDay, // 一天内
	DateItemWithinNDay, // n天内
	DateItemWithinMonth, // 一月内
	DateItemWithinNMonth, // n 月内
	DateItemWithinYear, // 一年内
	DateItemWithinNYear, // n 年内
	DateItemBefore// 之前
}

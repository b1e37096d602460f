/*
 * For the four single-period keys, builds a range from a point that the matching DateTimeUtils
 * "pre" method computes back from now, up to now itself, using the two-argument DateRangeEntry
 * constructor. Other keys yield null. The "before" range has no start and ends at the start of the
 * given item's range.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.support;

import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.DateItemStrategy;
import com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.DateRangeEntry;
import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;

import java.util.Date;

/**
 * 默认的实现，根据当前的时间，分别向前1小时，1天，1月，1年回转. 对于时间端的选定是从起始时间到当前时间. 时间的粒度是调用时的当前时间进行看的.
 * 
 */
public class DefaultDateItemStrategyImpl extends DateItemStrategy {

	/**
	 * 根据输入的关键字生成对应的时间段.
	 * 
	 * @param now
	 * @param item
	 * @return
	 */
	@Override
	protected DateRangeEntry doGenerate(Date now, KeyValue item) {
		if (item.getKey().equals(DateItemWithinHour)) {
			// The start is computed from now; now itself is the end of the range.
			Date day = DateTimeUtils.getPreHour(now);
			return new DateRangeEntry(day, now);
		} else if (item.getKey().equals(DateItemWithinDay)) {
			Date day = DateTimeUtils.getPreDay(now);
			return new DateRangeEntry(day, now);
		} else if (item.getKey().equals(DateItemWithinMonth)) {
			Date day = DateTimeUtils.getPreMonth(now);
			return new DateRangeEntry(day, now);
		} else if (item.getKey().equals(DateItemWithinYear)) {
			Date day = DateTimeUtils.getPreYear(now);
			return new DateRangeEntry(day, now);
		}
		// The n-variants and any unknown key give null.
		return null;
	}

	/**
	 * 生成"之前" 的时间段. 没有起始时间，截止到最后一个的起始时间.
	 * 
	 * @param now
	 * @param lastItem
	 * @return
	 */
	@Override
	protected DateRangeEntry generateBefore(Date now, KeyValue lastItem) {
		// Uses the same now as the other items, so this range ends exactly where the given item's
		// range begins.
		DateRangeEntry last = this.doGenerate(now, lastItem);

		// Open start; both flags false, so the boundary instant belongs only to the given item's
		// range.
		return new DateRangeEntry(null, last.getFrom(), false, false);
	}

}
